package com.dalrator.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The baby app (yixinbaobei): its points mall and the growth diary.
 *
 * CR_Points_Exchange: JSON {goods:[{id: the goods item, count}]} spends the
 * user's points (the profile's "point") on goods of the app's levels, at the
 * points the item asks (option9) and within its stock (option7, kept here);
 * answers {"err":0, point, info: the profile} or {"err":1..3, message}; 403
 * without a login.
 *
 * The diary is a product of the user (CR_Release_the_product makes it,
 * {"err":0,"pid":id}; CR_get_All_product lists the user's products as plain
 * product objects); its entries are ratings of that product (Ratings). These
 * two paths answer for the baby app; other apps' requests go on to the route
 * that held the path before (the merchants' products).
 */
public class BabyMall {
	static final String APP = "yixinbaobei";

	final StubServer server;
	/** Stock left of each goods item, once one was exchanged. */
	private final Map<Long, Integer> stock = new HashMap<Long, Integer>();
	/** Each user's products in the baby app. */
	private final Map<Long, List<JSONObject>> products = new HashMap<Long, List<JSONObject>>();
	private long nextProduct = 79001;

	BabyMall(StubServer server) {
		this.server = server;
		server.route("/zapp/points/exchange", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return exchange(request);
			}
		});
		final StubServer.Route otherRelease = server.routeOf("/zapp/product/release");
		server.route("/zapp/product/release", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				if (!APP.equals(request.appKey())) {
					return other(otherRelease, request);
				}
				return release(request);
			}
		});
		final StubServer.Route otherAll = server.routeOf("/zapp/product/all");
		server.route("/zapp/product/all", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				if (!APP.equals(request.appKey())) {
					return other(otherAll, request);
				}
				return productsOf(request);
			}
		});
	}

	private static StubServer.Reply other(StubServer.Route route, StubServer.Request request) throws Exception {
		return route == null ? StubServer.Reply.text(404, "{\"err\":404}") : route.handle(request);
	}

	private static StubServer.Reply notLoggedIn() {
		return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
	}

	private static StubServer.Reply refused(int err, String message) throws Exception {
		return StubServer.Reply.text(new JSONObject().put("err", err).put("message", message).toString());
	}

	// ------------------------------------------------------------ the points mall

	private int stockOf(JSONObject item) {
		Integer left = stock.get(item.optLong("item_id"));
		return left != null ? left.intValue() : item.optInt("option7", 0);
	}

	private synchronized StubServer.Reply exchange(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		Levels.Tree tree = server.levels.trees.get(request.appKey());
		JSONArray goods = new JSONObject(request.text()).optJSONArray("goods");
		if (tree == null || goods == null || goods.length() == 0) {
			return refused(1, "没有要兑换的商品");
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		int total = 0;
		for (int i = 0; i < goods.length(); i++) {
			JSONObject one = goods.getJSONObject(i);
			JSONObject item = tree.items.get(one.optLong("id"));
			int count = one.optInt("count");
			if (item == null || !"27".equals(item.optString("type")) || count < 1) {
				return refused(1, "没有这件商品");
			}
			if (count > stockOf(item)) {
				return refused(2, item.optString("title") + "库存不足");
			}
			total += count * item.optInt("option9", 0);
			items.add(item);
		}
		int points = user.optInt("point", 0);
		if (total > points) {
			return refused(3, "积分不足，还差" + (total - points) + "积分");
		}
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.get(i);
			stock.put(item.getLong("item_id"), stockOf(item) - goods.getJSONObject(i).optInt("count"));
		}
		user.put("point", String.valueOf(points - total));
		JSONObject answer = new JSONObject();
		answer.put("err", 0);
		answer.put("point", points - total);
		answer.put("info", server.users.profileOf(user).toString());
		return StubServer.Reply.text(answer.toString());
	}

	// ------------------------------------------------------------ the diary product

	/** CR_Release_the_product: multipart "requestData" {name, quantity, price, sku, ...}; answers {"err":0,"pid":id}. */
	private synchronized StubServer.Reply release(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		JSONObject data = new JSONObject(request.form.containsKey("requestData") ? request.form.get("requestData") : "{}");
		if (data.optString("name").trim().length() == 0) {
			return refused(1, "没有名称");
		}
		JSONObject product = new JSONObject();
		product.put("id", nextProduct++);
		product.put("name", data.getString("name"));
		product.put("sku", data.optString("sku"));
		product.put("description", data.optString("description"));
		product.put("quantity", data.optInt("quantity"));
		long userId = user.getLong("id");
		if (!products.containsKey(userId)) {
			products.put(userId, new ArrayList<JSONObject>());
		}
		products.get(userId).add(product);
		return StubServer.Reply.text(new JSONObject().put("err", 0).put("pid", product.getLong("id")).toString());
	}

	/** CR_get_All_product: the user's products, oldest first. */
	private synchronized StubServer.Reply productsOf(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return notLoggedIn();
		}
		List<JSONObject> mine = products.get(user.getLong("id"));
		return StubServer.Reply.text(mine == null ? "[]" : new JSONArray(mine).toString());
	}
}
