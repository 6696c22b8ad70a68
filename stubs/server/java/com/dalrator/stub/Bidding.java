package com.dalrator.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logistics bidding of the wuliushijie app. A shipper posts cargo (CR_Release_the_product:
 * a product of the cloud's cargo category whose attribute sets STARTPOINT, ENDPOINT and
 * OTHERINFO hold the route and the details) and lists it (CR_products_from_Release). Audited
 * drivers find open cargo near where they are or by its route (the merchant sync, operation 7)
 * and bid (CR_bidding_product; a price above 0, one bid per driver and cargo); the shipper
 * reads the bids (CR_buyer_bids_product) and chooses one (CR_Confirm_product), then makes the
 * order (CR_New_Goods_OrderNumber_Zhifubao): the chosen price and the insurance if taken.
 * The order's states (CR_Get_New_Orders for the shipper, CR_Order_allocation for the driver,
 * CR_yangche_Update_Order_state): waiting for payment (200) until paid (220); the driver starts
 * the transit (shipping 15) once it is paid; the shipper confirms the unloading (service 30,
 * done); the driver uploads the receipt (CR_post_Order_Img) and closes it (shipping 14).
 * Also: where a user's phone is (CR_Post_Location), the drivers near a place
 * (CR_search_driver_nearBy) and the referrer a user gives in an audit (CR_recommended).
 *
 * Nothing here takes money: an order is paid only when the payment provider says so
 * ({@link #paid(String)}, its notice to the server), which the app's stand-ins never do.
 */
public class Bidding {
	public static final String APP = "wuliushijie";
	static final int CATEGORY = 901, INSURANCE_CATEGORY = 902;
	static final int NOT_PAID = 200, PAID = 220, IN_TRANSIT = 15, UNLOADED = 14, DONE = 30;
	/** Cargo whose loading point is this near (km) is "near by". */
	static final double NEAR_KM = 100;
	static final int PAGE = 10;

	final StubServer server;
	/** The cloud: the cargo category and its attribute sets, sent with the app info. */
	final JSONObject cloud;
	private final List<JSONObject> cargo = new ArrayList<JSONObject>();
	private final List<JSONObject> bids = new ArrayList<JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** The audited drivers (user ids). */
	private final List<Long> drivers = new ArrayList<Long>();
	private int nextId = 700001;

	Bidding(StubServer server) throws Exception {
		this.server = server;
		server.bidding = this;
		cloud = cloud();
		JSONArray seeds = new JSONArray(Data.read(server.dataDir, "wuliushijie_drivers.json"));
		for (int i = 0; i < seeds.length(); i++) {
			JSONObject seed = seeds.getJSONObject(i);
			JSONObject user = server.users.userOfPhone(seed.getString("phone"));
			if (user != null) {
				JSONObject live = server.users.byId(user.getLong("id"));
				live.put("userType", "driver");
				live.put("carNumber", seed.optString("carNumber"));
				live.put("carType", seed.optString("carType"));
				live.put("latitude", seed.optDouble("latitude"));
				live.put("longitude", seed.optDouble("longitude"));
				drivers.add(user.getLong("id"));
			}
		}
		final StubServer.Route info = server.routeOf("/zapp/appinfo");
		app("/zapp/appinfo", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				StubServer.Reply reply = info.handle(request);
				if (reply.status != 200 || !APP.equals(request.query.get("appkey"))) {
					return reply;
				}
				return StubServer.Reply.text(new JSONObject(new String(reply.body, "UTF-8")).put("ayfoCloud", cloud.toString()).toString());
			}
		});
		app("/zapp/product/release", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return release(request);
			}
		});
		server.route("/zapp/product/mine", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return mine(request);
			}
		});
		server.route("/zapp/bid", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return bid(request);
			}
		});
		server.route("/zapp/bid/buyer", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return bidsOf(request);
			}
		});
		server.route("/zapp/bid/confirm", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return confirm(request);
			}
		});
		server.route("/zapp/bid/products", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return myBids(request);
			}
		});
		server.route("/zapp/order/image", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return receipt(request);
			}
		});
		server.route("/zapp/driver/nearby", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return driversNear(request);
			}
		});
		app("/zapp/location", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return location(request);
			}
		});
		server.route("/zapp/recommended", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return referrer(request);
			}
		});
		app("/zapp/order/new", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return newOrder(request);
			}
		});
		app("/zapp/order/incoming", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return ordersOf(request, false);
			}
		});
		app("/zapp/order/allocation", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return allocation(request);
			}
		});
		app("/zapp/order/state/update", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return updateState(request);
			}
		});
	}

	private void app(String path, StubServer.Route route) {
		server.appRoute(APP, path, route);
	}

	private static StubServer.Reply error(int status, int err, String message) throws Exception {
		return StubServer.Reply.text(status, new JSONObject().put("err", err).put("msg", message).toString());
	}

	private static StubServer.Reply notLoggedIn() {
		return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
	}

	private static boolean isDriver(JSONObject user) {
		return "driver".equals(user.optString("userType"));
	}

	/** The cargo category, the insurance category and the attribute sets of a cargo. */
	private static JSONObject cloud() throws Exception {
		JSONArray categories = new JSONArray();
		categories.put(new JSONObject().put("id", CATEGORY).put("shortDescription", "货源"));
		categories.put(new JSONObject().put("id", INSURANCE_CATEGORY).put("shortDescription", "保险"));
		String[][] address = { { "LAT", "纬度" }, { "LON", "经度" }, { "NAME", "联系人" }, { "PHONE", "电话" },
				{ "STREET", "地址" }, { "STREET2", "详细地址" }, { "OBJECT", "省市区" } };
		String[][] other = { { "CARTYPE", "车型" }, { "MESSAGE", "留言" }, { "VOLUME", "体积" }, { "USETIME", "用车时间" },
				{ "GOODSVALUE", "货物价值" }, { "MILEAGE", "里程" } };
		JSONArray sets = new JSONArray();
		sets.put(attributeSet(11, "STARTPOINT", address, 1100));
		sets.put(attributeSet(12, "ENDPOINT", address, 1200));
		sets.put(attributeSet(13, "OTHERINFO", other, 1300));
		return new JSONObject().put("categories", categories).put("attributeSet", sets);
	}

	private static JSONObject attributeSet(int setId, String name, String[][] codes, int firstId) throws Exception {
		JSONObject pool = new JSONObject();
		for (int i = 0; i < codes.length; i++) {
			pool.put(codes[i][0], new JSONObject().put("id", firstId + i + 1).put("code", codes[i][0]).put("label", codes[i][1]));
		}
		return new JSONObject().put("head", new JSONObject().put("setid", setId).put("name", name)).put("pool", pool);
	}

	/** The code of an attribute id and the name of its set, from the cloud; null when unknown. */
	private String[] attribute(long setId, String attrId) throws Exception {
		JSONArray sets = cloud.getJSONArray("attributeSet");
		for (int i = 0; i < sets.length(); i++) {
			JSONObject set = sets.getJSONObject(i);
			if (set.getJSONObject("head").getLong("setid") != setId) {
				continue;
			}
			JSONObject pool = set.getJSONObject("pool");
			for (java.util.Iterator<?> codes = pool.keys(); codes.hasNext();) {
				JSONObject attr = pool.getJSONObject((String) codes.next());
				if (String.valueOf(attr.getLong("id")).equals(attrId)) {
					return new String[] { set.getJSONObject("head").getString("name"), attr.getString("code") };
				}
			}
		}
		return null;
	}

	/** A value of a cargo's attribute set, by its code ("" when missing). */
	private String valueOf(JSONObject item, String setName, String code) throws Exception {
		JSONArray sets = item.getJSONArray("attrList");
		for (int i = 0; i < sets.length(); i++) {
			JSONObject set = sets.getJSONObject(i);
			JSONObject attrs = set.optJSONObject("attr");
			for (java.util.Iterator<?> ids = attrs == null ? new ArrayList<String>().iterator() : attrs.keys(); ids.hasNext();) {
				String id = (String) ids.next();
				String[] known = attribute(set.optLong("attrSetId"), id);
				if (known != null && known[0].equals(setName) && known[1].equals(code)) {
					return attrs.optString(id);
				}
			}
		}
		return "";
	}

	// ------------------------------------------------------------ cargo

	/**
	 * CR_Release_the_product: multipart "requestData" {categoryId, name, weight (kg),
	 * startDate, latitude, longitude (the loading point), city, region, metaKeywords,
	 * attrList: [{attrSetId, attr: {attrId: value}}], insuranceName, insuranceFee}.
	 * The loading and unloading streets must be given. Answers {"err":0,"id":..}.
	 */
	private synchronized StubServer.Reply release(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject data = new JSONObject(request.form.containsKey("requestData") ? request.form.get("requestData") : "{}");
		if (data.optInt("categoryId") != CATEGORY || data.optJSONArray("attrList") == null) {
			return error(400, 1, "不是货源");
		}
		JSONObject item = new JSONObject();
		item.put("attrList", data.getJSONArray("attrList"));
		if (valueOf(item, "STARTPOINT", "STREET").length() == 0 || valueOf(item, "ENDPOINT", "STREET").length() == 0) {
			return error(400, 2, "请填写装货和卸货地址");
		}
		item.put("id", nextId++);
		item.put("shipper", user.getLong("id"));
		item.put("name", data.optString("name", "货物"));
		item.put("weight", data.optDouble("weight", 0));
		item.put("newFrom", String.valueOf(data.optLong("startDate", System.currentTimeMillis() / 1000)));
		item.put("latitude", data.optDouble("latitude", 0));
		item.put("longitude", data.optDouble("longitude", 0));
		item.put("city", data.optString("city"));
		item.put("metaKeywords", data.optString("metaKeywords"));
		item.put("insuranceName", data.optString("insuranceName", "保险费"));
		item.put("insuranceFee", Math.round(data.optDouble("insuranceFee", 0) * 100) / 100.0);
		item.put("insuranceId", nextId++);
		cargo.add(item);
		return StubServer.Reply.text(new JSONObject().put("err", 0).put("id", item.getInt("id")).toString());
	}

	/** A cargo as MerchantsProduct reads it: its attribute sets, and the insurance as its up-sell. */
	private JSONObject productShape(JSONObject item) throws Exception {
		JSONObject product = new JSONObject();
		product.put("id", item.getInt("id"));
		product.put("name", item.getString("name"));
		product.put("sku", "WL" + item.getInt("id"));
		product.put("weight", item.getDouble("weight"));
		product.put("weightUnit", "kg");
		product.put("newFrom", item.getString("newFrom"));
		product.put("cloudCategory", new JSONObject().put("id", CATEGORY).put("name", "货源"));
		product.put("pricing", new JSONObject().put("default", new JSONObject().put("price", 0).toString()).toString());
		JSONArray sets = new JSONArray();
		JSONArray sent = item.getJSONArray("attrList");
		for (int i = 0; i < sent.length(); i++) {
			JSONObject set = sent.getJSONObject(i);
			JSONObject attrs = set.optJSONObject("attr");
			JSONObject attributes = new JSONObject();
			String setName = "";
			for (java.util.Iterator<?> ids = attrs == null ? new ArrayList<String>().iterator() : attrs.keys(); ids.hasNext();) {
				String id = (String) ids.next();
				String[] known = attribute(set.optLong("attrSetId"), id);
				if (known != null) {
					setName = known[0];
					attributes.put(id, new JSONObject().put("attrId", id).put("label", known[1]).put("value", attrs.optString(id)));
				}
			}
			sets.put(new JSONObject().put("attrSetId", String.valueOf(set.optLong("attrSetId"))).put("attrSetName", setName)
					.put("quantity", 1).put("attributes", attributes.toString()));
		}
		product.put("inventory", new JSONObject().put("other", sets.toString()).toString());
		JSONObject insurance = new JSONObject();
		insurance.put("id", item.getInt("insuranceId"));
		insurance.put("name", item.getString("insuranceName"));
		insurance.put("cloudCategory", new JSONObject().put("id", INSURANCE_CATEGORY).put("name", "保险"));
		insurance.put("pricing", new JSONObject().put("default", new JSONObject().put("price", item.getDouble("insuranceFee")).toString()).toString());
		product.put("upSellsProductSet", new JSONArray().put(insurance).toString());
		return product;
	}

	private JSONObject cargo(long id) {
		for (JSONObject item : cargo) {
			if (item.optLong("id") == id) {
				return item;
			}
		}
		return null;
	}

	/** Cargo still open to bids: no bid chosen yet. */
	private boolean open(JSONObject item) {
		return !item.has("chosen");
	}

	/** CR_products_from_Release ?page=: the user's cargo, newest first, as a JSON array of products. */
	private synchronized StubServer.Reply mine(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = cargo.size() - 1; i >= 0; i--) {
			if (cargo.get(i).getLong("shipper") == user.getLong("id")) {
				found.add(cargo.get(i));
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject item : page(found, request.query.get("page"))) {
			list.put(productShape(item));
		}
		return StubServer.Reply.text(list.toString());
	}

	private static List<JSONObject> page(List<JSONObject> all, String page) {
		int number = 1;
		try {
			number = Math.max(1, Integer.parseInt(page));
		} catch (Exception e) {
			number = 1;
		}
		int from = Math.min(all.size(), (number - 1) * PAGE);
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/**
	 * The merchant sync, operation 7, for this app: parentId a cargo id and no filter, that
	 * cargo; filter the tag of all cargo, the open cargo loaded within NEAR_KM of where the
	 * asking user last was (CR_Post_Location; all open cargo for a user of no known place); filter "起点:A-终点:B", the open cargo whose
	 * route keywords hold both. Answers {"options": "----wl----{product}----wl----..."}.
	 */
	synchronized StubServer.Reply cargoSync(StubServer.Request request, JSONObject ask) throws Exception {
		String filter = ask.optString("filter", "");
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (filter.length() == 0) {
			JSONObject item = cargo(ask.optLong("parentId"));
			if (item != null) {
				found.add(item);
			}
		} else if (filter.equals("物流世界货源")) {
			JSONObject user = server.users.user(request);
			boolean placed = user != null && user.has("latitude");
			double lat = placed ? user.getDouble("latitude") : 0, lon = placed ? user.getDouble("longitude") : 0;
			for (int i = cargo.size() - 1; i >= 0; i--) {
				JSONObject item = cargo.get(i);
				if (open(item) && (!placed || km(lat, lon, item.getDouble("latitude"), item.getDouble("longitude")) <= NEAR_KM)) {
					found.add(item);
				}
			}
			found = page(found, ask.optString("page"));
		} else {
			int end = filter.indexOf("-终点:");
			String start = end < 0 ? filter : filter.substring(0, end);
			String to = end < 0 ? "" : filter.substring(end + 1);
			for (int i = cargo.size() - 1; i >= 0; i--) {
				JSONObject item = cargo.get(i);
				for (String keywords : item.getString("metaKeywords").split(";")) {
					if (open(item) && keywords.contains(start + "-") && keywords.endsWith(to)) {
						found.add(item);
						break;
					}
				}
			}
		}
		// each product follows the tag, and the tag closes the list (MerStringOperator stops at the last one)
		StringBuilder options = new StringBuilder();
		for (JSONObject item : found) {
			options.append("----wl----").append(productShape(item).toString());
		}
		if (options.length() > 0) {
			options.append("----wl----");
		}
		return StubServer.Reply.text(new JSONObject().put("options", options.toString()).toString());
	}

	/** The distance in km between two places. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ------------------------------------------------------------ bids

	/**
	 * CR_bidding_product {op:"add", title, message, price, pid, nbMinutes}: an audited driver
	 * bids on open cargo (a new bid of his replaces his old one). 400 err 1 for a price not
	 * above 0, err 2 for cargo that is not open, 403 err 3 for a user who is not a driver.
	 */
	private synchronized StubServer.Reply bid(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject ask = new JSONObject(request.text());
		if (!isDriver(user)) {
			return error(403, 3, "请在通过车主认证后参与竞价");
		}
		if (!(ask.optDouble("price", 0) > 0)) {
			return error(400, 1, "报价必须大于0");
		}
		JSONObject item = cargo(ask.optLong("pid"));
		if (item == null || !open(item) || !"add".equals(ask.optString("op"))) {
			return error(400, 2, "该货源已不能竞价");
		}
		JSONObject bid = bidOf(item.getLong("id"), user.getLong("id"));
		if (bid == null) {
			bid = new JSONObject();
			bid.put("bidId", nextId++);
			bid.put("pid", item.getLong("id"));
			bid.put("driver", user.getLong("id"));
			bids.add(bid);
		}
		long now = System.currentTimeMillis() / 1000;
		bid.put("price", Math.round(ask.getDouble("price") * 100) / 100.0);
		bid.put("title", ask.optString("title"));
		bid.put("message", ask.optString("message"));
		bid.put("start", now);
		bid.put("expired", now + 60 * ask.optLong("nbMinutes", 7200));
		bid.put("deal", 0);
		bid.put("dealDate", 0);
		return StubServer.Reply.text(new JSONObject().put("err", 0).put("bidId", bid.getLong("bidId")).toString());
	}

	private JSONObject bidOf(long pid, long driver) {
		for (JSONObject bid : bids) {
			if (bid.optLong("pid") == pid && bid.optLong("driver") == driver) {
				return bid;
			}
		}
		return null;
	}

	/** A user as the bids and orders show him: the profile, his id as imageId, busy while he carries an order. */
	private JSONObject person(long id) throws Exception {
		JSONObject user = server.users.byId(id);
		JSONObject profile = server.users.profileOf(user);
		profile.put("imageId", String.valueOf(id));
		boolean busy = false;
		for (JSONObject order : orders) {
			busy |= order.getLong("driver") == id && order.getInt("serviceStatus") != DONE;
		}
		profile.put("busy", busy);
		// the insurance rate (of the goods' value) by member level
		profile.put("huiyuan", new JSONObject().put("金卡会员", "0.003").put("银卡会员", "0.002").put("other", "0.001"));
		return profile;
	}

	private JSONObject bidShape(JSONObject bid) throws Exception {
		JSONObject shown = new JSONObject();
		for (String key : new String[] { "bidId", "deal", "dealDate", "expired", "start", "message", "price", "title" }) {
			shown.put(key, bid.get(key));
		}
		shown.put("seller", person(bid.getLong("driver")).toString());
		return shown;
	}

	/** CR_buyer_bids_product ?pid=: the bids on the user's cargo, lowest price first. */
	private synchronized StubServer.Reply bidsOf(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject item = cargo(Long.parseLong(request.query.containsKey("pid") ? request.query.get("pid") : "0"));
		if (item == null || item.getLong("shipper") != user.getLong("id")) {
			return error(404, 1, "没有这个货源");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject bid : bids) {
			if (bid.getLong("pid") == item.getLong("id")) {
				int at = 0;
				while (at < found.size() && found.get(at).getDouble("price") <= bid.getDouble("price")) {
					at++;
				}
				found.add(at, bid);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject bid : found) {
			list.put(bidShape(bid));
		}
		return StubServer.Reply.text(list.toString());
	}

	/** CR_Confirm_product ?pid=&sid=: the shipper chooses the bid of driver sid; the cargo closes to bids. */
	private synchronized StubServer.Reply confirm(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject item = cargo(Long.parseLong(request.query.containsKey("pid") ? request.query.get("pid") : "0"));
		if (item == null || item.getLong("shipper") != user.getLong("id")) {
			return error(404, 1, "没有这个货源");
		}
		JSONObject bid = bidOf(item.getLong("id"), Long.parseLong(request.query.containsKey("sid") ? request.query.get("sid") : "0"));
		if (bid == null) {
			return error(400, 2, "没有这个报价");
		}
		if (item.has("chosen") && item.getLong("chosen") != bid.getLong("bidId")) {
			return error(400, 3, "已选了别的车主");
		}
		item.put("chosen", bid.getLong("bidId"));
		bid.put("deal", 1);
		bid.put("dealDate", System.currentTimeMillis() / 1000);
		return StubServer.Reply.text(new JSONObject().put("err", 0).toString());
	}

	/** CR_bid_products ?page=: the cargo the driver bid on, newest bid first, with his bid. */
	private synchronized StubServer.Reply myBids(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = bids.size() - 1; i >= 0; i--) {
			if (bids.get(i).getLong("driver") == user.getLong("id")) {
				found.add(bids.get(i));
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject bid : page(found, request.query.get("page"))) {
			JSONObject item = cargo(bid.getLong("pid"));
			list.put(new JSONObject().put("productName", item.getString("name")).put("pid", item.getLong("id"))
					.put("bid", bidShape(bid).toString()).put("productInfo", productShape(item)));
		}
		return StubServer.Reply.text(list.toString());
	}

	// ------------------------------------------------------------ orders

	private JSONObject order(String number) throws Exception {
		for (JSONObject order : orders) {
			if (order.getString("number").equals(number)) {
				return order;
			}
		}
		return null;
	}

	/** An order by its number (a copy), or null. */
	public synchronized JSONObject orderOf(String number) throws Exception {
		JSONObject order = order(number);
		return order == null ? null : new JSONObject(order.toString());
	}

	/** The number of the order made for a cargo, or null. */
	public synchronized String orderNumberOf(String cargoName) throws Exception {
		for (JSONObject order : orders) {
			JSONObject item = cargo(order.getLong("pid"));
			if (item.getString("name").equals(cargoName)) {
				return order.getString("number");
			}
		}
		return null;
	}

	/** The payment provider's notice that an order was paid. */
	public synchronized boolean paid(String number) throws Exception {
		JSONObject order = order(number);
		if (order == null || order.getInt("paymentStatus") != NOT_PAID) {
			return false;
		}
		order.put("paymentStatus", PAID);
		order.put("paymentDate", String.valueOf(System.currentTimeMillis() / 1000));
		return true;
	}

	/**
	 * CR_New_Goods_OrderNumber_Zhifubao for this app: an OrderSubmitItem whose cart holds the
	 * shipper's cargo (whose bid was chosen) and perhaps its insurance. The sum is the chosen
	 * price and the insurance fee. Answers {"orderNumber": ..}; 400 when no bid was chosen or
	 * the cargo already has its order.
	 */
	private synchronized StubServer.Reply newOrder(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject ask = new JSONObject(request.text());
		JSONArray items = ask.optJSONObject("cart") == null ? null : ask.getJSONObject("cart").optJSONArray("items");
		JSONObject item = null;
		boolean insured = false;
		for (int i = 0; items != null && i < items.length(); i++) {
			long pid = items.getJSONObject(i).optLong("pid");
			for (JSONObject one : cargo) {
				if (one.getLong("id") == pid) {
					item = one;
				}
				insured |= one.getLong("insuranceId") == pid;
			}
		}
		if (item == null || item.getLong("shipper") != user.getLong("id") || !item.has("chosen")) {
			return error(400, 1, "请先选择车主");
		}
		for (JSONObject order : orders) {
			if (order.getLong("pid") == item.getLong("id")) {
				return error(400, 2, "订单已经提交过了");
			}
		}
		JSONObject bid = null;
		for (JSONObject one : bids) {
			if (one.getLong("bidId") == item.getLong("chosen")) {
				bid = one;
			}
		}
		JSONObject order = new JSONObject();
		long now = System.currentTimeMillis() / 1000;
		order.put("id", nextId++);
		order.put("number", "WL" + now + order.getInt("id"));
		order.put("pid", item.getLong("id"));
		order.put("shipper", user.getLong("id"));
		order.put("driver", bid.getLong("driver"));
		order.put("price", bid.getDouble("price"));
		order.put("insurance", insured ? item.getDouble("insuranceFee") : 0);
		order.put("total", Math.round((order.getDouble("price") + order.getDouble("insurance")) * 100) / 100.0);
		order.put("addresses", ask.optJSONArray("addresses") == null ? new JSONArray() : ask.getJSONArray("addresses"));
		order.put("options", ask.optJSONObject("options") == null ? new JSONObject() : ask.getJSONObject("options"));
		order.put("comment", ask.optString("comment"));
		order.put("created", now);
		order.put("paymentStatus", NOT_PAID);
		order.put("shippingStatus", 0);
		order.put("serviceStatus", 0);
		order.put("images", new JSONArray());
		order.put("dropComment", "");
		orders.add(order);
		return StubServer.Reply.text(new JSONObject().put("orderNumber", order.getString("number")).toString());
	}

	/** An order as OrderResponseItem reads it. */
	private JSONObject orderShape(JSONObject order) throws Exception {
		JSONObject item = new JSONObject();
		item.put("id", order.getInt("id"));
		item.put("orderSerialNumber", order.getString("number"));
		item.put("invoiceNumber", order.getString("number"));
		item.put("orderDate", String.valueOf(order.getLong("created")));
		item.put("orderStatus", 1);
		item.put("paymentStatus", order.getInt("paymentStatus"));
		item.put("paymentMode", "1");
		item.put("shippingStatus", order.getInt("shippingStatus"));
		item.put("serviceStatus", order.getInt("serviceStatus"));
		item.put("subTotal", order.getDouble("total"));
		item.put("shipping", 0);
		item.put("totalDue", order.getDouble("total"));
		item.put("buyerComment", order.optString("comment"));
		item.put("addressJson", order.getJSONArray("addresses").toString());
		item.put("options", order.getJSONObject("options").toString());
		item.put("sellers", new JSONObject().put(String.valueOf(order.getLong("driver")), person(order.getLong("driver")).toString()));
		JSONArray opinions = new JSONArray();
		if (server.ratings != null) {
			for (JSONObject rating : server.ratings.of("user", order.getLong("driver"))) {
				if (new JSONObject(rating.getString("visitor")).optString("socialId").equals(String.valueOf(order.getLong("shipper")))
						&& rating.getLong("timestamp") >= order.getLong("created")) {
					opinions.put(new JSONObject().put("userId", String.valueOf(order.getLong("shipper")))
							.put("ratedUserId", String.valueOf(order.getLong("driver"))));
				}
			}
		}
		item.put("opinions", opinions.toString());
		return item;
	}

	/** The user's orders (as the shipper, or as the driver), newest first, as {number: order}. */
	private synchronized StubServer.Reply ordersOf(StubServer.Request request, boolean driver) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject answer = new JSONObject();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject order = orders.get(i);
			if (order.getLong(driver ? "driver" : "shipper") == user.getLong("id")) {
				answer.put(order.getString("number"), orderShape(order));
			}
		}
		return StubServer.Reply.text(answer.toString());
	}

	/**
	 * CR_Order_allocation: "tasks", the driver's orders; "checkStatus" {orderNumber}, where an
	 * order stands for one of its two parties: the receipt's pictures and comment and the other
	 * party (relatedUser).
	 */
	private synchronized StubServer.Reply allocation(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject ask = new JSONObject(request.text());
		if ("tasks".equals(ask.optString("operation"))) {
			return ordersOf(request, true);
		}
		JSONObject order = order(ask.optString("orderNumber"));
		long id = user.getLong("id");
		if (!"checkStatus".equals(ask.optString("operation")) || order == null
				|| (order.getLong("driver") != id && order.getLong("shipper") != id)) {
			return error(400, 1, "订单不存在");
		}
		JSONObject state = new JSONObject();
		if (order.getJSONArray("images").length() > 0) {
			state.put("images", order.getJSONArray("images").toString());
		}
		state.put("dropComment", order.getString("dropComment"));
		state.put("shippingStatus", String.valueOf(order.getInt("shippingStatus")));
		state.put("pathStep", "2");
		state.put("relatedUser", person(order.getLong(order.getLong("driver") == id ? "shipper" : "driver")).toString());
		return StubServer.Reply.text(state.toString());
	}

	/**
	 * CR_yangche_Update_Order_state {operation, order, shipmentStatus}: the driver's
	 * "shipmentStep" 15 (start of transit: the order is paid) and 14 (unloaded: in transit and
	 * the receipt uploaded); the shipper's "service" (the unloading confirmed: in transit or
	 * unloaded), which makes the order done. Answers {"err":0}, or err 1 with the reason.
	 */
	private synchronized StubServer.Reply updateState(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject ask = new JSONObject(request.text());
		JSONObject order = order(ask.optString("order"));
		if (order == null) {
			return error(400, 1, "订单不存在");
		}
		long id = user.getLong("id");
		String operation = ask.optString("operation");
		int shipping = order.getInt("shippingStatus");
		String refused = null;
		if ("shipmentStep".equals(operation) && order.getLong("driver") == id) {
			int next = ask.optInt("shipmentStatus");
			if (next == IN_TRANSIT && shipping == 0) {
				refused = order.getInt("paymentStatus") == NOT_PAID ? "货主还未支付" : null;
			} else if (next == UNLOADED && shipping == IN_TRANSIT) {
				refused = order.getJSONArray("images").length() == 0 ? "请先上传回单" : null;
			} else {
				refused = "订单当前状态不能这样操作";
			}
			if (refused == null) {
				order.put("shippingStatus", next);
			}
		} else if ("service".equals(operation) && order.getLong("shipper") == id) {
			refused = shipping == IN_TRANSIT || shipping == UNLOADED ? null : "车主还未开始运输";
			if (refused == null) {
				order.put("serviceStatus", DONE);
			}
		} else {
			refused = "订单当前状态不能这样操作";
		}
		return StubServer.Reply.text(refused == null ? new JSONObject().put("err", 0).toString()
				: new JSONObject().put("err", 1).put("msg", refused).toString());
	}

	/** CR_post_Order_Img: multipart "requestData" {comment, orderNumber} and the receipt's pictures, by the driver in transit. */
	private synchronized StubServer.Reply receipt(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject data = new JSONObject(request.form.containsKey("requestData") ? request.form.get("requestData") : "{}");
		JSONObject order = order(data.optString("orderNumber"));
		if (order == null || order.getLong("driver") != user.getLong("id") || order.getInt("shippingStatus") != IN_TRANSIT) {
			return StubServer.Reply.text(new JSONObject().put("err", 1).put("msg", "订单当前状态不能上传回单").toString());
		}
		if (request.fileParts.isEmpty()) {
			return StubServer.Reply.text(new JSONObject().put("err", 2).put("msg", "请上传回单").toString());
		}
		order.put("images", server.pictures.keep(request.fileParts));
		order.put("dropComment", data.optString("comment"));
		return StubServer.Reply.text(new JSONObject().put("err", 0).toString());
	}

	// ------------------------------------------------------------ places, drivers, referrers

	/** CR_search_driver_nearBy {latitude, longitude, radius (m), page}: the drivers there, nearest first. */
	private synchronized StubServer.Reply driversNear(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		double lat = ask.optDouble("latitude", 0), lon = ask.optDouble("longitude", 0);
		double radius = ask.has("radius") ? ask.optDouble("radius") / 1000 : NEAR_KM;
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<Double> distances = new ArrayList<Double>();
		for (long id : drivers) {
			JSONObject user = server.users.byId(id);
			if (user == null || !isDriver(user) || !user.has("latitude")) {
				continue;
			}
			double km = km(lat, lon, user.getDouble("latitude"), user.getDouble("longitude"));
			if (km <= radius) {
				int at = 0;
				while (at < distances.size() && distances.get(at) <= km) {
					at++;
				}
				distances.add(at, km);
				found.add(at, new JSONObject().put("user", person(id).toString()).put("latitude", user.getDouble("latitude"))
						.put("longitude", user.getDouble("longitude")));
			}
		}
		JSONArray poi = new JSONArray();
		for (JSONObject driver : page(found, ask.optString("page"))) {
			poi.put(driver);
		}
		return StubServer.Reply.text(new JSONObject().put("poi", poi).toString());
	}

	/** CR_Post_Location {ssid, latitude, longitude, appkey}: where the user's phone is now. */
	private synchronized StubServer.Reply location(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject ask = new JSONObject(request.text());
		user.put("latitude", ask.getDouble("latitude"));
		user.put("longitude", ask.getDouble("longitude"));
		return StubServer.Reply.text(new JSONObject().put("err", 0).toString());
	}

	/** CR_recommended {fromFriend}: the phone of the user who recommended the asking one. */
	private synchronized StubServer.Reply referrer(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		String phone = new JSONObject(request.text()).optString("fromFriend");
		if (!phone.matches("1[0-9]{10}")) {
			return error(400, 1, "推荐人手机号不正确");
		}
		user.put("fromFriend", phone);
		return StubServer.Reply.text(new JSONObject().put("err", 0).toString());
	}
}
