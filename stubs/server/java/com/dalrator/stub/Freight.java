package com.dalrator.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Freight and ride orders (the shunfengche app): the orders themselves are the new orders
 * of Orders (CR_New_Goods_OrderNumber_Zhifubao / _Cash, with their route and options); this area
 * keeps what happens to them after that:
 * <ul>
 * <li>the fare, worked out again from the route (great-circle legs between the addresses, as the
 * app's route stand-in measures them) and the car type's seed pricing: start price (settlementFee)
 * for the first qtyAbove km, then groupPrice per km;</li>
 * <li>drivers (users of type "driver") going on and off duty with their collection entries
 * (CR_collection_write_value / _read_value: 司机状态 › 是否接单 1/0) and their positions
 * (CR_Post_Location, which customers post too; "?op=read" gives an order's two positions);</li>
 * <li>dispatch: an order no driver has yet goes to the nearest on-duty driver with a position
 * (from its pickup address); it is looked at whenever a driver goes on duty or moves and whenever
 * an order or the drivers' tasks are read; a driver who refuses is not asked again;</li>
 * <li>CR_Order_allocation: tasks (the driver's orders), checkStatus (the other party, the
 * shipping log), dealStatus (accept / refuse);</li>
 * <li>CR_yangche_Update_Order_state: discard (the customer, while no driver has the order),
 * shipmentStep (the driver's steps, 14 delivered), service (the customer confirms it done);</li>
 * <li>CR_Cash_Notify: cash paid (buyer) and cash received (assignee) on a cash order.</li>
 * </ul>
 * An order's states: created (no driver: supportDate 0), allocated (supportDate set, the driver in
 * supportUser), started (shippingStatus 24 to 28), done (delivered 14, then serviceStatus 30),
 * cancelled (the shop status 10 of Orders). They are kept on the order under "shape", which
 * Orders sends with the order. These paths are shared: the asks of apps other than APPS go on to
 * the area that answered the path before.
 */
public class Freight {
	/** The apps whose new orders are freight orders, dispatched to their drivers. */
	static final String[] APPS = { "shunfengche" };
	static final int DELIVERED = 14, COMPLETE = 30;
	static final int CASH_ORDER = 100, CASH_DRIVER_OK = 101, CASH_USER_OK = 110, CASH_ALL_OK = 111;
	private static final double EARTH_RADIUS_METRES = 6371000.79;

	final StubServer server;
	/** The last position of each user: {latitude, longitude, appKey, time}. */
	private final Map<Long, JSONObject> positions = new HashMap<Long, JSONObject>();
	/** Each user's collection entries, by collection / index / label. */
	private final Map<Long, Map<String, JSONObject>> collections = new HashMap<Long, Map<String, JSONObject>>();
	/** The car types' pricing by product id: {base, baseKm, perKm}. */
	private final Map<Integer, double[]> fares = new HashMap<Integer, double[]>();

	Freight(StubServer server) throws Exception {
		this.server = server;
		server.freight = this;
		for (String app : APPS) {
			readFares(app);
		}
		share("/zapp/location", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return "read".equals(request.query.get("op")) ? positionsOf(request) : postPosition(request);
			}
		});
		share("/zapp/collection/write", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return writeCollection(request);
			}
		});
		share("/zapp/collection/read", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return readCollection(request);
			}
		});
		share("/zapp/order/allocation", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return allocation(request);
			}
		});
		share("/zapp/order/state/update", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return updateState(request);
			}
		});
		share("/zapp/order/cashnotify", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return cashNotify(request);
			}
		});
	}

	/** A path other areas may answer too: the asks of other apps go on to the route that was there before. */
	private void share(String path, final StubServer.Route mine) {
		final StubServer.Route before = server.routeOf(path);
		server.route(path, new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return before != null && !isFreightApp(request.appKey()) ? before.handle(request) : mine.handle(request);
			}
		});
	}

	// ------------------------------------------------------------ fares

	/** The car types of an app's seed levels: options of merchant categories ("----tag----{json}..."). */
	private void readFares(String appKey) throws Exception {
		Levels.Tree tree = server.levels.trees.get(appKey);
		if (tree == null) {
			return;
		}
		for (JSONObject item : tree.items.values()) {
			String options = item.optString("options");
			if (!options.startsWith("----")) {
				continue;
			}
			String tag = options.substring(0, options.indexOf("----", 4) + 4);
			for (String part : options.split(java.util.regex.Pattern.quote(tag))) {
				if (part.trim().startsWith("{")) {
					readProducts(new JSONObject(part).optJSONArray("products"));
				}
			}
		}
	}

	private void readProducts(JSONArray products) throws Exception {
		for (int i = 0; products != null && i < products.length(); i++) {
			JSONObject product = products.getJSONObject(i);
			JSONObject pricing = product.optJSONObject("pricing");
			JSONArray groups = pricing == null ? null : pricing.optJSONArray("groupPricing");
			if (groups != null && groups.length() > 0) {
				JSONObject group = groups.getJSONObject(0);
				fares.put(product.getInt("id"), new double[] { pricing.getJSONObject("default").optDouble("settlementFee", 0),
						group.optDouble("qtyAbove", 0), group.optDouble("groupPrice", 0) });
			}
			readProducts(product.optJSONArray("relatedProductSet"));
		}
	}

	/** The length of the route in whole km (legs rounded to metres, as the app's route stand-in does). */
	static long routeKm(JSONArray addresses) throws Exception {
		long metres = 0;
		for (int i = 1; i < addresses.length(); i++) {
			JSONObject a = addresses.getJSONObject(i - 1), b = addresses.getJSONObject(i);
			metres += Math.round(distance(a.optDouble("latitude", 0), a.optDouble("longitude", 0),
					b.optDouble("latitude", 0), b.optDouble("longitude", 0)));
		}
		return Math.round(metres / 1000.0);
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dLat = p2 - p1, dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	// ------------------------------------------------------------ the orders

	private static boolean isFreightApp(String appKey) {
		for (String app : APPS) {
			if (app.equals(appKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The freight state of an order, made when it is first looked at: a cash order is marked so
	 * (cashTraded 100), and its total is the fare of its route and car type.
	 */
	private JSONObject shape(JSONObject order) throws Exception {
		JSONObject shape = order.optJSONObject("shape");
		if (shape != null) {
			return shape;
		}
		shape = new JSONObject();
		shape.put("cashTraded", order.getInt("payment") == Orders.CASH ? CASH_ORDER : 0);
		shape.put("supportDate", 0);
		shape.put("shippingStatus", 0);
		shape.put("serviceStatus", 0);
		order.put("shape", shape);
		order.put("shippingLog", new JSONArray());
		order.put("refusedBy", new JSONArray());
		JSONArray addresses = order.optJSONArray("addressJson");
		long km = addresses == null ? 0 : routeKm(addresses);
		JSONArray lines = order.getJSONArray("lines");
		double total = 0;
		boolean priced = false;
		for (int i = 0; i < lines.length(); i++) {
			double[] fare = fares.get(lines.getJSONObject(i).optInt("pid"));
			if (fare != null) {
				total += fare[0] + Math.max(0, km - fare[1]) * fare[2];
				priced = true;
			}
		}
		if (priced) {
			order.put("distanceKm", km);
			order.put("subTotal", Math.round(total * 100) / 100.0);
			order.put("total", Math.round((total + order.optDouble("shipping", 0)) * 100) / 100.0);
		}
		return shape;
	}

	private static boolean cancelled(JSONObject order) {
		return order.optInt("status") == Orders.CANCELLED;
	}

	private static long driverOf(JSONObject order) {
		return order.optLong("driverId", 0);
	}

	/** Gives each waiting order of the apps to the nearest on-duty driver with a known position. */
	private void dispatch() throws Exception {
		for (String app : APPS) {
			for (JSONObject order : server.orders.ofApp(app)) {
				JSONObject shape = shape(order);
				if (cancelled(order) || driverOf(order) != 0) {
					continue;
				}
				JSONArray addresses = order.optJSONArray("addressJson");
				JSONObject pickup = addresses == null || addresses.length() == 0 ? null : addresses.getJSONObject(0);
				double lat = pickup == null ? 0 : pickup.optDouble("latitude", 0);
				double lon = pickup == null ? 0 : pickup.optDouble("longitude", 0);
				long nearest = 0;
				double best = Double.MAX_VALUE;
				for (Map.Entry<Long, JSONObject> position : positions.entrySet()) {
					long userId = position.getKey().longValue();
					if (!app.equals(position.getValue().optString("appKey")) || !onDuty(userId) || refused(order, userId)
							|| userId == order.getLong("userId")) {
						continue;
					}
					double metres = distance(lat, lon, position.getValue().getDouble("latitude"), position.getValue().getDouble("longitude"));
					if (metres < best) {
						best = metres;
						nearest = userId;
					}
				}
				if (nearest != 0) {
					order.put("driverId", nearest);
					shape.put("supportDate", System.currentTimeMillis() / 1000);
				}
			}
		}
	}

	private static boolean refused(JSONObject order, long userId) throws Exception {
		JSONArray refusedBy = order.getJSONArray("refusedBy");
		for (int i = 0; i < refusedBy.length(); i++) {
			if (refusedBy.getLong(i) == userId) {
				return true;
			}
		}
		return false;
	}

	private boolean isDriver(JSONObject user) {
		return user != null && "driver".equals(user.optString("userType"));
	}

	/** A driver whose 司机状态 › 是否接单 entry is 1. */
	private boolean onDuty(long userId) {
		JSONObject user = server.users.byId(userId);
		Map<String, JSONObject> entries = collections.get(Long.valueOf(userId));
		JSONObject duty = entries == null ? null : entries.get("司机状态/0/是否接单");
		return isDriver(user) && duty != null && duty.optInt("status") == 1;
	}

	private static StubServer.Reply notLoggedIn() {
		return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
	}

	private static StubServer.Reply err(int err, String msg) throws Exception {
		JSONObject answer = new JSONObject().put("err", err);
		if (msg != null) {
			answer.put("msg", msg);
		}
		return StubServer.Reply.text(answer.toString());
	}

	// ------------------------------------------------------------ positions

	/** CR_Post_Location {ssid, latitude, longitude, appkey}: the user's position now. */
	private StubServer.Reply postPosition(StubServer.Request request) throws Exception {
		synchronized (server.orders) {
			JSONObject user = server.users.user(request);
			if (user == null) {
				return notLoggedIn();
			}
			JSONObject ask = new JSONObject(request.text());
			JSONObject position = new JSONObject();
			position.put("latitude", Double.parseDouble(ask.getString("latitude")));
			position.put("longitude", Double.parseDouble(ask.getString("longitude")));
			position.put("appKey", ask.optString("appkey", request.appKey()));
			position.put("time", System.currentTimeMillis() / 1000);
			positions.put(Long.valueOf(user.getLong("id")), position);
			dispatch();
			return err(0, null);
		}
	}

	/** The last position a user posted, or null. */
	JSONObject positionOf(long userId) {
		synchronized (server.orders) {
			return positions.get(Long.valueOf(userId));
		}
	}

	/**
	 * CR_Post_Location?op=read {orderNumber, userId, transporterId}: {"transporter": the driver's
	 * last position or "[]", "user": the customer's, else the pickup address}; only for the order's
	 * customer and driver.
	 */
	private StubServer.Reply positionsOf(StubServer.Request request) throws Exception {
		synchronized (server.orders) {
			JSONObject user = server.users.user(request);
			if (user == null) {
				return notLoggedIn();
			}
			JSONObject order = server.orders.order(new JSONObject(request.text()).optString("orderNumber"));
			long userId = user.getLong("id");
			if (order == null || (order.getLong("userId") != userId && driverOf(order) != userId)) {
				return StubServer.Reply.text(404, new JSONObject().put("err", 1).put("msg", "订单不存在").toString());
			}
			JSONObject answer = new JSONObject();
			JSONObject driver = positions.get(Long.valueOf(driverOf(order)));
			answer.put("transporter", driver == null ? (Object) "[]" : place(driver));
			JSONObject customer = positions.get(Long.valueOf(order.getLong("userId")));
			JSONArray addresses = order.optJSONArray("addressJson");
			if (customer == null && addresses != null && addresses.length() > 0) {
				customer = addresses.getJSONObject(0);
			}
			answer.put("user", customer == null ? (Object) "[]" : place(customer));
			return StubServer.Reply.text(answer.toString());
		}
	}

	private static JSONObject place(JSONObject position) throws Exception {
		return new JSONObject().put("latitude", position.optDouble("latitude")).put("longitude", position.optDouble("longitude"));
	}

	// ------------------------------------------------------------ collections

	/** CR_collection_write_value: [{collection, collectionIndex, label, operation, status, type, value}]. */
	private StubServer.Reply writeCollection(StubServer.Request request) throws Exception {
		synchronized (server.orders) {
			JSONObject user = server.users.user(request);
			if (user == null) {
				return StubServer.Reply.text(403, new JSONObject().put("operation", "write").put("errcode", 1).toString());
			}
			JSONArray entries = new JSONArray(request.text());
			Long userId = Long.valueOf(user.getLong("id"));
			if (!collections.containsKey(userId)) {
				collections.put(userId, new HashMap<String, JSONObject>());
			}
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = new JSONObject(entries.getJSONObject(i).toString());
				entry.remove("operation");
				entry.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				collections.get(userId).put(entry.optString("collection") + "/" + entry.optInt("collectionIndex") + "/"
						+ entry.optString("label"), entry);
			}
			dispatch();
			return StubServer.Reply.text(new JSONObject().put("operation", "write").put("errcode", 0).toString());
		}
	}

	/** CR_collection_read_value: the user's entries, with their timestamps. */
	private StubServer.Reply readCollection(StubServer.Request request) throws Exception {
		synchronized (server.orders) {
			JSONObject user = server.users.user(request);
			if (user == null) {
				return StubServer.Reply.text(403, new JSONObject().put("operation", "read").put("errcode", 1).toString());
			}
			JSONArray answer = new JSONArray();
			Map<String, JSONObject> entries = collections.get(Long.valueOf(user.getLong("id")));
			if (entries != null) {
				for (JSONObject entry : entries.values()) {
					answer.put(entry);
				}
			}
			return StubServer.Reply.text(answer.toString());
		}
	}

	// ------------------------------------------------------------ allocation

	/** CR_Order_allocation {orderNumber?, operation: tasks / checkStatus / dealStatus, status?, isDriver}. */
	private StubServer.Reply allocation(StubServer.Request request) throws Exception {
		synchronized (server.orders) {
			JSONObject user = server.users.user(request);
			if (user == null) {
				return notLoggedIn();
			}
			long userId = user.getLong("id");
			JSONObject ask = new JSONObject(request.text());
			String operation = ask.optString("operation");
			dispatch();
			if ("tasks".equals(operation)) {
				JSONObject answer = new JSONObject();
				for (String app : APPS) {
					for (JSONObject order : server.orders.ofApp(app)) {
						if (driverOf(order) == userId && !cancelled(order)) {
							answer.put(order.getString("number"), Orders.newShape(order));
						}
					}
				}
				return StubServer.Reply.text(answer.toString());
			}
			JSONObject order = server.orders.order(ask.optString("orderNumber"));
			if (order == null || (order.getLong("userId") != userId && driverOf(order) != userId)) {
				return err(1, "订单不存在");
			}
			JSONObject shape = shape(order);
			if ("checkStatus".equals(operation)) {
				return StubServer.Reply.text(status(order, shape, userId).toString());
			}
			if ("dealStatus".equals(operation) && driverOf(order) == userId) {
				if ("refuse".equals(ask.optString("status")) && shape.optInt("shippingStatus") == 0) {
					order.getJSONArray("refusedBy").put(userId);
					order.remove("driverId");
					shape.put("supportDate", 0);
					shape.remove("supportDealStatus");
					dispatch();
					return err(0, null);
				}
				if ("accept".equals(ask.optString("status"))) {
					shape.put("supportDealStatus", 1);
					return err(0, null);
				}
			}
			return err(1, "订单当前状态不能这样操作");
		}
	}

	/** An order's state as SuyunOrderCurrentState reads it, with the other party's profile. */
	private JSONObject status(JSONObject order, JSONObject shape, long userId) throws Exception {
		JSONObject state = new JSONObject();
		long driverId = driverOf(order);
		state.put("supportDate", String.valueOf(shape.optLong("supportDate")));
		state.put("supportUser", driverId == 0 ? "" : String.valueOf(driverId));
		state.put("deviceUser", String.valueOf(order.getLong("userId")));
		state.put("supportDealStatus", shape.optInt("supportDealStatus"));
		state.put("shippingStatus", String.valueOf(shape.optInt("shippingStatus")));
		state.put("pathStep", String.valueOf(shape.optInt("pathStep")));
		state.put("shippingLog", order.getJSONArray("shippingLog").toString());
		state.put("stepHistoric", "[]");
		state.put("images", "[]");
		long other = userId == driverId ? order.getLong("userId") : driverId;
		JSONObject otherUser = other == 0 ? null : server.users.byId(other);
		if (otherUser != null) {
			state.put("relatedUser", server.users.profileOf(otherUser).toString());
		}
		return state;
	}

	// ------------------------------------------------------------ states

	/**
	 * CR_yangche_Update_Order_state {operation, order, shipmentStatus?, pathStep?, inTransit?}:
	 * discard, shipmentStep, service. {"err":0}, else err 1 with the reason.
	 */
	private StubServer.Reply updateState(StubServer.Request request) throws Exception {
		synchronized (server.orders) {
			JSONObject user = server.users.user(request);
			if (user == null) {
				return notLoggedIn();
			}
			long userId = user.getLong("id");
			JSONObject ask = new JSONObject(request.text());
			String operation = ask.optString("operation");
			JSONObject order = server.orders.order(ask.optString("order"));
			if (order == null || cancelled(order) || (order.getLong("userId") != userId && driverOf(order) != userId)) {
				return err(1, "订单不存在");
			}
			JSONObject shape = shape(order);
			boolean customer = order.getLong("userId") == userId;
			if ("discard".equals(operation) && customer) {
				if (driverOf(order) != 0) {
					return err(1, "司机已接单, 不能取消订单");
				}
				order.put("status", Orders.CANCELLED);
				return err(0, null);
			}
			if ("shipmentStep".equals(operation) && driverOf(order) == userId) {
				int step = ask.optInt("shipmentStatus");
				JSONObject log = new JSONObject();
				log.put("shipmentStatus", step);
				log.put("pathStep", ask.optInt("pathStep"));
				log.put("checkinDate", String.valueOf(System.currentTimeMillis() / 1000));
				order.getJSONArray("shippingLog").put(log);
				shape.put("shippingStatus", step);
				shape.put("pathStep", ask.optInt("pathStep"));
				return err(0, null);
			}
			if ("service".equals(operation) && customer) {
				if (shape.optInt("shippingStatus") != DELIVERED) {
					return err(1, "司机尚未送达");
				}
				shape.put("serviceStatus", COMPLETE);
				return err(0, null);
			}
			return err(1, "订单当前状态不能这样操作");
		}
	}

	/** CR_Cash_Notify {who: buyer / assignee, order}: cash paid by the customer, received by the driver. */
	private StubServer.Reply cashNotify(StubServer.Request request) throws Exception {
		synchronized (server.orders) {
			JSONObject user = server.users.user(request);
			if (user == null) {
				return notLoggedIn();
			}
			long userId = user.getLong("id");
			JSONObject ask = new JSONObject(request.text());
			JSONObject order = server.orders.order(ask.optString("order"));
			if (order == null || cancelled(order)) {
				return err(1, "订单不存在");
			}
			JSONObject shape = shape(order);
			int cash = shape.optInt("cashTraded");
			if (cash < CASH_ORDER) {
				return err(1, "不是现金订单");
			}
			boolean buyer = "buyer".equals(ask.optString("who")) && order.getLong("userId") == userId;
			boolean driver = "assignee".equals(ask.optString("who")) && driverOf(order) == userId;
			if (!buyer && !driver) {
				return err(1, "订单当前状态不能这样操作");
			}
			boolean userOk = buyer || cash == CASH_USER_OK || cash == CASH_ALL_OK;
			boolean driverOk = driver || cash == CASH_DRIVER_OK || cash == CASH_ALL_OK;
			shape.put("cashTraded", userOk && driverOk ? CASH_ALL_OK : userOk ? CASH_USER_OK : CASH_DRIVER_OK);
			return err(0, null);
		}
	}

	/** A new order of Orders: a freight app's order gets its fare and state and is dispatched at once. */
	void adopt(JSONObject order) throws Exception {
		synchronized (server.orders) {
			if (isFreightApp(order.optString("appKey"))) {
				shape(order);
				dispatch();
			}
		}
	}

	/** The freight orders of an app a test looks at: number → order (a copy). */
	public List<JSONObject> ordersOf(String appKey) throws Exception {
		synchronized (server.orders) {
			dispatch();
			List<JSONObject> copies = new ArrayList<JSONObject>();
			for (JSONObject order : server.orders.ofApp(appKey)) {
				copies.add(new JSONObject(order.toString()));
			}
			return copies;
		}
	}
}
