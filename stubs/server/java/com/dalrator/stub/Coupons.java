package com.dalrator.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Coupons (CR_Get_YOUhuiquan_URL). A coupon is a type-31 item of an app's level
 * tree: option3/option4 the time it can be used (seconds), option5 the prefix of
 * its codes, option6 how many are left, option7 how many one user may claim,
 * option0 how many were claimed, options {"value": money off, "products": the
 * products it is good for, [{id, name, sku}]; id 0 is the shop's own goods, which
 * carry no catalogue product id}.
 *
 * A logged-in user claims pieces of it (collectCoupon), each with its own code;
 * myCoupons lists the user's coupons, useCoupon spends a piece at a shop, and an
 * order spends the code it was given ({@link #spend}). The user's unspent and
 * spent codes are also part of the profile ({@link #ofUser}), where the order
 * confirmation chooses one.
 */
public class Coupons {
	/** One code a user claimed. */
	static class Piece {
		final String code;
		final String appKey;
		final long couponId;
		boolean used;

		Piece(String code, String appKey, long couponId) {
			this.code = code;
			this.appKey = appKey;
			this.couponId = couponId;
		}
	}

	final StubServer server;
	/** Each user's pieces, by code, in the order claimed. */
	private final Map<Long, Map<String, Piece>> pieces = new LinkedHashMap<Long, Map<String, Piece>>();
	private long nextCode = 1001;

	Coupons(StubServer server) {
		this.server = server;
		server.coupons = this;
		server.route("/zapp/coupon", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return coupon(request);
			}
		});
	}

	private StubServer.Reply coupon(StubServer.Request request) throws Exception {
		// the user first: the profile (Users) asks this area while it holds the users
		JSONObject user = server.users.user(request);
		if (user == null) {
			return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
		}
		synchronized (this) {
			return coupon(request, user);
		}
	}

	private StubServer.Reply coupon(StubServer.Request request, JSONObject user) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		String operation = ask.optString("operation");
		if ("collectCoupon".equals(operation)) {
			return StubServer.Reply.text(collect(request, user.getLong("id"), ask.optLong("couponId"), ask.optInt("number", 1)).toString());
		}
		if ("myCoupons".equals(operation)) {
			return StubServer.Reply.text(mine(request, user.getLong("id")).toString());
		}
		if ("useCoupon".equals(operation)) {
			return StubServer.Reply.text(use(request, user.getLong("id"), ask.optString("couponKey")).toString());
		}
		return StubServer.Reply.text(400, "{\"err\":400}");
	}

	/** The coupon item of the asking app with this id, or null. */
	private JSONObject couponItem(String appKey, long id) {
		Levels.Tree tree = server.levels.trees.get(appKey);
		JSONObject item = tree == null ? null : tree.items.get(id);
		return item != null && "31".equals(item.optString("type")) ? item : null;
	}

	private List<Piece> piecesOf(long userId, String appKey, long couponId) {
		List<Piece> found = new ArrayList<Piece>();
		Map<String, Piece> mine = pieces.get(userId);
		if (mine != null) {
			for (Piece piece : mine.values()) {
				if (piece.appKey.equals(appKey) && (couponId == 0 || piece.couponId == couponId)) {
					found.add(piece);
				}
			}
		}
		return found;
	}

	/**
	 * collectCoupon {couponId, number}: result "ok"; 1 no such coupon; 2 the user
	 * has claimed as many as one may (option7); 3 none left (option6).
	 */
	private JSONObject collect(StubServer.Request request, long userId, long couponId, int number) throws Exception {
		JSONObject item = couponItem(request.appKey(), couponId);
		if (item == null) {
			return new JSONObject().put("result", 1);
		}
		int limit = number(item, "option7", Integer.MAX_VALUE);
		int left = number(item, "option6", 0);
		if (piecesOf(userId, request.appKey(), couponId).size() + number > limit) {
			return new JSONObject().put("result", 2);
		}
		if (left < number) {
			return new JSONObject().put("result", 3);
		}
		if (!pieces.containsKey(userId)) {
			pieces.put(userId, new LinkedHashMap<String, Piece>());
		}
		for (int i = 0; i < number; i++) {
			String code = item.optString("option5", "C" + couponId) + "-" + (nextCode++);
			pieces.get(userId).put(code, new Piece(code, request.appKey(), couponId));
		}
		item.put("option6", String.valueOf(left - number));
		item.put("option0", String.valueOf(number(item, "option0", 0) + number));
		server.levels.trees.get(request.appKey()).touch(item.getLong("parentId"));
		return new JSONObject().put("result", "ok");
	}

	/** myCoupons: each coupon the user claimed, with how many and how many are spent, and a code not spent yet. */
	private JSONArray mine(StubServer.Request request, long userId) throws Exception {
		Map<Long, JSONObject> coupons = new LinkedHashMap<Long, JSONObject>();
		for (Piece piece : piecesOf(userId, request.appKey(), 0)) {
			JSONObject item = couponItem(piece.appKey, piece.couponId);
			if (item == null) {
				continue;
			}
			JSONObject coupon = coupons.get(piece.couponId);
			if (coupon == null) {
				coupon = new JSONObject();
				coupon.put("id", piece.couponId);
				coupon.put("parentId", item.getLong("parentId"));
				coupon.put("title", item.optString("title"));
				coupon.put("subtitle", item.optString("subtitle"));
				coupon.put("description", item.optString("description"));
				coupon.put("modifdatetime", item.optString("timestamp"));
				for (String option : new String[] { "option3", "option4", "option5", "option6", "option7", "option8", "option9" }) {
					coupon.put(option, item.optString(option));
				}
				coupon.put("number", 0);
				coupon.put("usedNumber", 0);
				coupons.put(piece.couponId, coupon);
			}
			coupon.put("number", coupon.getInt("number") + 1);
			if (piece.used) {
				coupon.put("usedNumber", coupon.getInt("usedNumber") + 1);
			} else if (!coupon.has("couponKey")) {
				coupon.put("couponKey", piece.code);
			}
		}
		JSONArray answer = new JSONArray();
		for (JSONObject coupon : coupons.values()) {
			answer.put(coupon);
		}
		return answer;
	}

	/** useCoupon {couponKey}: result "ok"; 1 no such code; 2 spent; 3 not yet good; 4 expired. */
	private JSONObject use(StubServer.Request request, long userId, String code) throws Exception {
		int problem = problem(userId, request.appKey(), code);
		if (problem != 0) {
			return new JSONObject().put("result", problem);
		}
		pieces.get(userId).get(code).used = true;
		return new JSONObject().put("result", "ok");
	}

	private int problem(long userId, String appKey, String code) {
		Map<String, Piece> mine = pieces.get(userId);
		Piece piece = mine == null ? null : mine.get(code);
		JSONObject item = piece == null || !piece.appKey.equals(appKey) ? null : couponItem(appKey, piece.couponId);
		if (item == null) {
			return 1;
		}
		if (piece.used) {
			return 2;
		}
		long now = System.currentTimeMillis() / 1000;
		if (now < number(item, "option3", 0)) {
			return 3;
		}
		if (now > number(item, "option4", Integer.MAX_VALUE)) {
			return 4;
		}
		return 0;
	}

	/** The money off of the user's good code (then spent by an order), or -1 when it cannot be used. */
	synchronized double spend(long userId, String appKey, String code) throws Exception {
		if (problem(userId, appKey, code) != 0) {
			return -1;
		}
		Piece piece = pieces.get(userId).get(code);
		piece.used = true;
		return value(couponItem(appKey, piece.couponId));
	}

	/** A cancelled order gives its codes back. */
	synchronized void giveBack(long userId, JSONArray codes) {
		Map<String, Piece> mine = pieces.get(userId);
		for (int i = 0; mine != null && i < codes.length(); i++) {
			Piece piece = mine.get(codes.optString(i));
			if (piece != null) {
				piece.used = false;
			}
		}
	}

	/**
	 * The "coupon" of the user's profile: list {code: {id, code, value, after,
	 * before, status 0 unspent / 1 spent, name, htmlPageUID}}, products {coupon
	 * id: [products]} and images {}.
	 */
	synchronized JSONObject ofUser(long userId, String appKey) throws Exception {
		JSONObject list = new JSONObject();
		JSONObject products = new JSONObject();
		for (Piece piece : piecesOf(userId, appKey, 0)) {
			JSONObject item = couponItem(appKey, piece.couponId);
			if (item == null) {
				continue;
			}
			JSONObject code = new JSONObject();
			code.put("id", piece.couponId);
			code.put("code", piece.code);
			code.put("value", value(item));
			code.put("after", item.optString("option3", "0"));
			code.put("before", item.optString("option4", "0"));
			code.put("status", piece.used ? 1 : 0);
			code.put("name", item.optString("title"));
			// its cms page (/zapp/cms/h5?uid=) is the coupon item's description
			code.put("htmlPageUID", item.optString("description").length() > 0 ? String.valueOf(piece.couponId) : "");
			list.put(piece.code, code);
			products.put(String.valueOf(piece.couponId), options(item).optJSONArray("products") == null ? new JSONArray()
					: options(item).getJSONArray("products"));
		}
		return new JSONObject().put("list", list).put("products", products).put("images", new JSONObject());
	}

	private static JSONObject options(JSONObject item) throws Exception {
		String options = item.optString("options", "{}");
		return new JSONObject(options.startsWith("{") ? options : "{}");
	}

	private static double value(JSONObject item) throws Exception {
		return options(item).optDouble("value", 0);
	}

	private static int number(JSONObject item, String key, int none) {
		try {
			return Integer.parseInt(item.optString(key).trim());
		} catch (Exception e) {
			return none;
		}
	}
}
