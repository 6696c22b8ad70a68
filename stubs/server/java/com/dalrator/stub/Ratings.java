package com.dalrator.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ratings with comments and pictures.
 *
 * CR_Rate_Product / CR_Rate_Merchants / CR_Rate_UserInfo: multipart
 * "requestData" {operation "write", id 0, product|booth|userId: what is rated,
 * priceRating, qualityRating, message?} and the pictures ("images",
 * "images[]"); answers {"err":0,"pageData":{info, rows}} with the first page.
 * A rating needs a logged-in user (else 403) and stars from 1 to 5 (else
 * err 1). CR_Get_Rates ?page=&type=0 product|1 booth&pid= and
 * CR_Rate_UserInfo_Context ?op=read&zapp=&id= read them back, newest first:
 * {"info":{currentPage, pageSize, totalPages, totalRows},"rows":[{id, images,
 * message, modifyTime, priceRating, qualityRating, reply, status, timestamp,
 * visitor}]}.
 *
 * The "rating" form of CR_MESSAGE_URL (stars and a comment on an item, no
 * pictures): {item_id, rating, evaluation} answers [[the item's ratings]],
 * {item_id, rating_id, action 2} deletes one of the user's own and answers
 * [[its id]]; "0" when refused.
 */
public class Ratings {
	static final int PAGE = 10;

	final StubServer server;
	/** Rows by what they rate ("product:ID", "booth:ID", "user:ID", "item:ID"), oldest first. */
	private final Map<String, List<JSONObject>> rows = new HashMap<String, List<JSONObject>>();
	private long nextId = 1;

	Ratings(StubServer server) {
		this.server = server;
		server.ratings = this;
		write("/zapp/rate/product", "product", "product");
		write("/zapp/rate/merchant", "booth", "booth");
		write("/zapp/rate/user", "user", "userId");
		server.route("/zapp/rates", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				String kind = "1".equals(request.query.get("type")) ? "booth" : "product";
				return StubServer.Reply.text(page(kind + ":" + request.query.get("pid"), pageOf(request)).toString());
			}
		});
		server.route("/zapp/rate/user/context", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return StubServer.Reply.text(page("user:" + request.query.get("id"), pageOf(request)).toString());
			}
		});
		server.messages.form("rating", new Messages.Form() {
			public String handle(StubServer.Request request, JSONObject data) throws Exception {
				return itemRating(request, data);
			}
		});
	}

	private static int pageOf(StubServer.Request request) {
		try {
			return Math.max(1, Integer.parseInt(request.query.get("page")));
		} catch (Exception e) {
			return 1;
		}
	}

	private void write(String path, final String kind, final String idName) {
		server.route(path, new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return rate(request, kind, idName);
			}
		});
	}

	private StubServer.Reply rate(StubServer.Request request, String kind, String idName) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
		}
		JSONObject data = new JSONObject(request.form.containsKey("requestData") ? request.form.get("requestData") : "{}");
		double stars = data.optDouble("qualityRating", 0);
		String rated = data.optString(idName);
		if (!"write".equals(data.optString("operation")) || stars < 1 || stars > 5 || rated.length() == 0) {
			return StubServer.Reply.text(new JSONObject().put("err", 1).put("message", "no stars or nothing rated").toString());
		}
		JSONObject row = new JSONObject();
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		row.put("images", server.pictures.keep(request.fileParts));
		row.put("message", data.optString("message"));
		row.put("modifyTime", now);
		row.put("timestamp", now);
		row.put("priceRating", data.optDouble("priceRating", stars));
		row.put("qualityRating", stars);
		row.put("reply", "");
		row.put("status", 1);
		row.put("visitor", server.users.profileOf(user).toString());
		String key = kind + ":" + rated;
		add(key, row);
		return StubServer.Reply.text(new JSONObject().put("err", 0).put("pageData", page(key, 1)).toString());
	}

	private synchronized void add(String key, JSONObject row) throws Exception {
		row.put("id", String.valueOf(nextId++));
		if (!rows.containsKey(key)) {
			rows.put(key, new ArrayList<JSONObject>());
		}
		rows.get(key).add(row);
	}

	/** One page of the ratings of what the key names, newest first. */
	private synchronized JSONObject page(String key, int page) throws Exception {
		List<JSONObject> all = rows.containsKey(key) ? rows.get(key) : new ArrayList<JSONObject>();
		JSONArray shown = new JSONArray();
		for (int i = all.size() - 1 - (page - 1) * PAGE; i >= 0 && shown.length() < PAGE; i--) {
			shown.put(all.get(i));
		}
		JSONObject info = new JSONObject();
		info.put("currentPage", page);
		info.put("pageSize", PAGE);
		info.put("totalPages", (all.size() + PAGE - 1) / PAGE);
		info.put("totalRows", all.size());
		return new JSONObject().put("info", info).put("rows", shown);
	}

	/** The ratings of a product, booth ("booth"), user or item, newest first. */
	public synchronized List<JSONObject> of(String kind, long id) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<JSONObject> all = rows.get(kind + ":" + id);
		for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
			found.add(all.get(i));
		}
		return found;
	}

	/** The "rating" form of an item: add a rating (stars 0 to 5 and a comment), or delete one of the user's own. */
	private String itemRating(StubServer.Request request, JSONObject data) throws Exception {
		JSONObject user = server.users.user(request);
		Levels.Tree tree = server.levels.trees.get(request.appKey());
		long itemId = data.optLong("item_id");
		if (user == null || tree == null || !tree.items.containsKey(itemId)) {
			return "0";
		}
		String socialUser = server.users.profileOf(user).toString();
		String key = "item:" + itemId;
		if (data.optInt("action") == 2) {
			synchronized (this) {
				List<JSONObject> all = rows.get(key);
				for (int i = 0; all != null && i < all.size(); i++) {
					if (all.get(i).optString("rating_id").equals(data.optString("rating_id"))
							&& all.get(i).optString("socialUser").equals(socialUser)) {
						all.remove(i);
						return new JSONArray().put(new JSONArray().put(data.optLong("rating_id"))).toString();
					}
				}
				return "0";
			}
		}
		double stars = data.optDouble("rating", -1);
		String evaluation = data.optString("evaluation").trim();
		if (stars < 0 || stars > 5 || evaluation.length() == 0) {
			return "0";
		}
		JSONObject rating = new JSONObject();
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		rating.put("item_id", itemId);
		rating.put("rating", (int) Math.round(stars));
		rating.put("created", now);
		rating.put("modified", now);
		rating.put("description", "");
		rating.put("evaluation", evaluation);
		rating.put("socialUser", socialUser);
		synchronized (this) {
			rating.put("rating_id", nextId);
			add(key, rating);
			return new JSONArray().put(new JSONArray(rows.get(key).toString())).toString();
		}
	}
}
