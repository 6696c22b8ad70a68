package com.dalrator.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's orders, one store for every way the app makes or reads them:
 * CR_Shopping_Order (submitOrder, a cash-on-delivery order of the shop; the order
 * list; cancelOrder, verifyOrder, returnOrder, noticeConsignment),
 * CR_New_Goods_OrderNumber_Zhifubao and _Cash (a new order of products, its coupon
 * codes spent), CR_Get_New_Orders (the same orders in the new-order shape) and
 * CR_yangche_Order_state (whether an order is paid).
 *
 * An order's state is the shop's: 1 not paid, 2 paid, 3 shipped, 4 received,
 * 5 return asked for, 10 cancelled. Nothing here pays an order: the payment
 * plug-ins of the app never take money, so orders stay "not paid" until cancelled.
 */
public class Orders {
	static final int NOT_PAID = 1, PAID = 2, SHIPPED = 3, RECEIVED = 4, RETURN_ASKED = 5, CANCELLED = 10;
	static final int ALIPAY = 1, CASH = 3;

	final StubServer server;
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private int nextId = 1;

	Orders(StubServer server) {
		this.server = server;
		server.orders = this;
		server.route("/zapp/order", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return shopOrder(request);
			}
		});
		server.route("/zapp/order/new", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return newOrder(request, ALIPAY);
			}
		});
		server.route("/zapp/order/new/cash", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return newOrder(request, CASH);
			}
		});
		server.route("/zapp/order/incoming", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return newOrders(request);
			}
		});
		server.route("/zapp/order/state", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return paymentState(request);
			}
		});
	}

	/** The name of the goods a pid stands for: a merchant's product, else a goods item of the app's levels; 商品 when it names nothing. */
	private String goodsName(String appKey, int pid) throws Exception {
		if (pid == 0) {
			return "商品";
		}
		String name = server.merchants.productName(appKey, pid);
		Levels.Tree tree = server.levels.trees.get(appKey);
		if (name == null && tree != null && tree.items.containsKey((long) pid)) {
			name = tree.items.get((long) pid).optString("title");
		}
		return name != null ? name : "商品 " + pid;
	}

	private static StubServer.Reply notLoggedIn() {
		return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
	}

	/** The orders of a user in an app, newest first (cancelled ones are no longer shown). */
	public synchronized List<JSONObject> ordersOf(long userId, String appKey) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject order = orders.get(i);
			if (order.optLong("userId") == userId && appKey.equals(order.optString("appKey"))
					&& order.optInt("status") != CANCELLED) {
				found.add(order);
			}
		}
		return found;
	}

	/** Every order of an app, oldest first, whatever its state. */
	public synchronized List<JSONObject> ofApp(String appKey) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : orders) {
			if (appKey.equals(order.optString("appKey"))) {
				found.add(order);
			}
		}
		return found;
	}

	/** An order by its number, whatever its state. */
	public synchronized JSONObject order(String number) {
		for (JSONObject order : orders) {
			if (order.optString("number").equals(number)) {
				return order;
			}
		}
		return null;
	}

	private JSONObject newRecord(long userId, String appKey, int payment) throws Exception {
		JSONObject order = new JSONObject();
		int id = nextId++;
		long now = System.currentTimeMillis() / 1000;
		order.put("id", id);
		order.put("number", "MM" + now + String.format("%04d", id));
		order.put("userId", userId);
		order.put("appKey", appKey);
		order.put("created", now);
		order.put("payment", payment);
		order.put("status", NOT_PAID);
		order.put("coupons", new JSONArray());
		orders.add(order);
		return order;
	}

	private static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}

	// ------------------------------------------------------------ CR_Shopping_Order

	private synchronized StubServer.Reply shopOrder(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject ask = new JSONObject(request.text());
		String operation = ask.optString("operation");
		long userId = user.getLong("id");
		if ("submitOrder".equals(operation)) {
			return submit(request, userId, ask);
		}
		if ("orderList".equals(operation)) {
			JSONArray list = new JSONArray();
			for (JSONObject order : ordersOf(userId, request.appKey())) {
				list.put(shopShape(order));
			}
			return StubServer.Reply.text(list.toString());
		}
		JSONObject order = order(ask.optString("orderKey"));
		if (order == null || order.getLong("userId") != userId) {
			return StubServer.Reply.text(new JSONObject().put("result", "fail").put("msg", "订单不存在").toString());
		}
		int status = order.getInt("status");
		int next = -1;
		if ("cancelOrder".equals(operation) && status == NOT_PAID) {
			next = CANCELLED;
			server.coupons.giveBack(userId, order.getJSONArray("coupons"));
		} else if ("verifyOrder".equals(operation) && status == SHIPPED) {
			next = RECEIVED;
		} else if ("returnOrder".equals(operation) && (status == PAID || status == RECEIVED)) {
			next = RETURN_ASKED;
		} else if ("noticeConsignment".equals(operation) && status == PAID) {
			order.put("reminded", order.optInt("reminded") + 1);
			next = status;
		}
		if (next < 0) {
			return StubServer.Reply.text(new JSONObject().put("result", "fail").put("msg", "订单当前状态不能这样操作").toString());
		}
		order.put("status", next);
		return StubServer.Reply.text(new JSONObject().put("result", "ok").toString());
	}

	/**
	 * submitOrder: {payment, consignee, phone, address, deliveryAt, invoiceType,
	 * invoiceTitle, comment, totalMoney, detail: [{itemId, parentId, pid, number,
	 * goodsKey, goodsName, price, rate, options}]}. The sum is the lines' prices
	 * times their numbers and the postage the app added (totalMoney minus the
	 * lines, never below 0). Answers {"result":"ok","orderSN":number}.
	 */
	private StubServer.Reply submit(StubServer.Request request, long userId, JSONObject ask) throws Exception {
		JSONArray detail = ask.optJSONArray("detail");
		if (detail == null || detail.length() == 0) {
			return StubServer.Reply.text(new JSONObject().put("result", "fail").put("msg", "没有商品").toString());
		}
		if (ask.optString("consignee").length() == 0 || ask.optString("phone").length() == 0
				|| ask.optString("address").length() == 0) {
			return StubServer.Reply.text(new JSONObject().put("result", "fail").put("msg", "请填写收货人、电话和地址").toString());
		}
		double goods = 0;
		JSONArray lines = new JSONArray();
		for (int i = 0; i < detail.length(); i++) {
			JSONObject in = detail.getJSONObject(i);
			JSONObject line = new JSONObject();
			line.put("itemId", in.optString("itemId"));
			line.put("parentId", in.optLong("parentId"));
			line.put("pid", in.optInt("pid"));
			line.put("number", in.optInt("number"));
			line.put("goodsKey", in.optString("goodsKey"));
			line.put("goodsName", in.optString("goodsName"));
			line.put("price", in.optDouble("price", 0));
			line.put("rate", in.optString("rate"));
			line.put("options", in.optString("options", "{}"));
			goods += in.optDouble("price", 0) * in.optInt("number");
			lines.put(line);
		}
		JSONObject order = newRecord(userId, request.appKey(), ask.optInt("payment", CASH));
		order.put("lines", lines);
		order.put("subTotal", money(goods));
		order.put("shipping", money(Math.max(0, ask.optDouble("totalMoney", goods) - goods)));
		order.put("total", money(goods + order.getDouble("shipping")));
		order.put("consignee", ask.optString("consignee"));
		order.put("phone", ask.optString("phone"));
		order.put("address", ask.optString("address"));
		order.put("deliveryAt", ask.optInt("deliveryAt", 3));
		order.put("invoiceType", ask.optInt("invoiceType"));
		order.put("invoiceTitle", ask.optString("invoiceTitle"));
		order.put("comment", ask.optString("comment"));
		return StubServer.Reply.text(new JSONObject().put("result", "ok").put("orderSN", order.getString("number")).toString());
	}

	/** An order as ShopOrder reads it, its lines as Goods.getGoodsListFromJson does. */
	private static JSONObject shopShape(JSONObject order) throws Exception {
		JSONObject shop = new JSONObject();
		shop.put("id", order.getInt("id"));
		shop.put("orderKey", order.getString("number"));
		shop.put("totalMoney", order.getDouble("total"));
		shop.put("orderStatus", order.getInt("status"));
		shop.put("express", order.optString("express", "null"));
		shop.put("yundanNum", order.optString("yundanNum", "null"));
		shop.put("createTime", String.valueOf(order.getLong("created")));
		shop.put("phone", order.optString("phone"));
		shop.put("payment", order.getInt("payment"));
		shop.put("address", order.optString("address"));
		shop.put("deliveryAt", order.optInt("deliveryAt", 3));
		shop.put("invoiceType", order.optInt("invoiceType"));
		shop.put("invoiceTitle", order.optString("invoiceTitle"));
		shop.put("consignee", order.optString("consignee"));
		shop.put("tradeNo", order.getString("number"));
		shop.put("detail", order.getJSONArray("lines").toString());
		return shop;
	}

	// ------------------------------------------------------------ new orders

	/**
	 * CR_New_Goods_OrderNumber_Zhifubao / _Cash: an OrderSubmitItem {addresses:
	 * [{street, lastname, phone, placeType}], cart: {items: [{pid, price, quantity,
	 * shippingFee, subTotal, type, valueSetId}], coupons: [codes]}, comment,
	 * paymentMode, selectedBooth}. The sum is worked out here: the items, their
	 * postage, less the coupons (each code must be the user's, unspent and in its
	 * time; it is spent). Answers {"orderNumber": number}; 400 {"err":..} when a
	 * coupon cannot be used or there is nothing to buy.
	 */
	private synchronized StubServer.Reply newOrder(StubServer.Request request, int payment) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		long userId = user.getLong("id");
		JSONObject ask = new JSONObject(request.text());
		JSONObject cart = ask.optJSONObject("cart");
		JSONArray items = cart == null ? null : cart.optJSONArray("items");
		if (items == null || items.length() == 0) {
			return StubServer.Reply.text(400, new JSONObject().put("err", 1).put("msg", "没有商品").toString());
		}
		double goods = 0;
		double shipping = 0;
		JSONArray lines = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject line = new JSONObject();
			line.put("pid", item.optInt("pid"));
			line.put("number", item.optInt("quantity"));
			line.put("price", item.optDouble("price", 0));
			line.put("shippingFee", item.optDouble("shippingFee", 0));
			line.put("type", item.optString("type", "0"));
			line.put("goodsName", goodsName(request.appKey(), item.optInt("pid")));
			goods += item.optDouble("price", 0) * item.optInt("quantity");
			shipping += item.optDouble("shippingFee", 0);
			lines.put(line);
		}
		JSONArray codes = cart.optJSONArray("coupons") == null ? new JSONArray() : cart.getJSONArray("coupons");
		double off = 0;
		for (int i = 0; i < codes.length(); i++) {
			double value = server.coupons.spend(userId, request.appKey(), codes.getString(i));
			if (value < 0) {
				server.coupons.giveBack(userId, codes);
				return StubServer.Reply.text(400, new JSONObject().put("err", 2).put("msg", "优惠券不能使用").toString());
			}
			off += value;
		}
		JSONObject order = newRecord(userId, request.appKey(), payment);
		JSONArray addresses = ask.optJSONArray("addresses");
		JSONObject to = addresses == null || addresses.length() == 0 ? new JSONObject() : addresses.getJSONObject(0);
		order.put("lines", lines);
		order.put("subTotal", money(goods));
		order.put("shipping", money(shipping));
		order.put("off", money(off));
		order.put("total", money(Math.max(0, goods + shipping - off)));
		order.put("coupons", codes);
		order.put("consignee", to.optString("lastname"));
		order.put("phone", to.optString("phone"));
		order.put("address", to.optString("street"));
		order.put("comment", ask.optString("comment"));
		// the whole route and the order's options, as a freight order (Freight) reads and shows them
		order.put("addressJson", addresses == null ? new JSONArray() : addresses);
		order.put("options", ask.has("options") ? ask.get("options").toString() : "{}");
		if (server.freight != null) {
			server.freight.adopt(order);
		}
		// an install order: the shop chosen to fit the goods (selectedBooth)
		order.put("booth", ask.optInt("selectedBooth") > 0 ? Merchants.booth(server, request.appKey(), String.valueOf(ask.getInt("selectedBooth"))) : null);
		return StubServer.Reply.text(new JSONObject().put("orderNumber", order.getString("number")).toString());
	}

	/** CR_Get_New_Orders {operation:"search"}: {number: order} in OrderResponseItem's shape. */
	private synchronized StubServer.Reply newOrders(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject answer = new JSONObject();
		for (JSONObject order : ordersOf(user.getLong("id"), request.appKey())) {
			answer.put(order.getString("number"), newShape(order));
		}
		return StubServer.Reply.text(answer.toString());
	}

	static JSONObject newShape(JSONObject order) throws Exception {
		int status = order.getInt("status");
		JSONObject item = new JSONObject();
		item.put("id", order.getInt("id"));
		item.put("orderSerialNumber", order.getString("number"));
		item.put("invoiceNumber", order.getString("number"));
		item.put("orderDate", String.valueOf(order.getLong("created")));
		item.put("orderStatus", status);
		item.put("paymentStatus", status == NOT_PAID ? 200 : 220);
		item.put("paymentMode", String.valueOf(order.getInt("payment")));
		item.put("shippingStatus", status == SHIPPED ? 15 : 0);
		item.put("serviceStatus", status == RECEIVED ? 30 : 0);
		item.put("subTotal", order.getDouble("subTotal"));
		item.put("shipping", order.getDouble("shipping"));
		item.put("totalDue", order.getDouble("total"));
		item.put("buyerComment", order.optString("comment"));
		if (order.has("booth")) {
			item.put("supportOptions", new JSONObject().put("booth", order.getJSONObject("booth").toString()).toString());
		}
		JSONArray products = new JSONArray();
		JSONArray lines = order.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			String imageId = line.optString("itemId", "").length() > 0 ? line.optString("itemId") : String.valueOf(line.optInt("pid"));
			JSONObject product = new JSONObject();
			product.put("id", line.optInt("pid"));
			product.put("name", line.optString("goodsName"));
			product.put("image", new JSONObject().put("id", imageId).put("ts", String.valueOf(order.getLong("created"))));
			JSONObject bought = new JSONObject();
			bought.put("pid", line.optInt("pid"));
			bought.put("price", line.optDouble("price", 0));
			bought.put("quantity", line.optInt("number"));
			bought.put("shippingFee", line.optDouble("shippingFee", 0));
			bought.put("subTotal", money(line.optDouble("price", 0) * line.optInt("number")));
			products.put(new JSONObject().put("product", product.toString()).put("order", bought.toString()));
		}
		item.put("itemsJson", products.toString());
		item.put("addressJson", order.has("addressJson") ? order.getJSONArray("addressJson").toString() : "[]");
		item.put("options", order.optString("options", "{}"));
		// what another area keeps on the order in this shape (Freight: driver, shipping and cash states)
		JSONObject shape = order.optJSONObject("shape");
		for (java.util.Iterator<?> keys = shape == null ? null : shape.keys(); keys != null && keys.hasNext();) {
			String key = (String) keys.next();
			item.put(key, shape.get(key));
		}
		return item;
	}

	/** CR_yangche_Order_state {orderNumber}: {"paymentStatus": 200 not paid / 220 paid}. */
	private synchronized StubServer.Reply paymentState(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject order = order(new JSONObject(request.text()).optString("orderNumber"));
		if (order == null || order.getLong("userId") != user.getLong("id")) {
			return StubServer.Reply.text(new JSONObject().put("err", 1).put("msg", "订单不存在").toString());
		}
		return StubServer.Reply.text(new JSONObject().put("paymentStatus", order.getInt("status") == NOT_PAID ? 200 : 220).toString());
	}
}
