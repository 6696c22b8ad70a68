package com.dalrator.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What users keep and say about an app's items: favorites (the "favorite"
 * form of CR_MESSAGE_URL, read back through CR_UserInfo_ALL_URL "favorite"),
 * the message board (the "dazibao" form: a post, with its pictures, becomes an
 * item of the board's level, listed first; its author may delete it), reports (the "report"
 * form) and shares by e-mail or SMS (CR_Share_URL).
 *
 * The seed posts of a board (items of type 18/24 in the levels) name their
 * author by phone ("author"); they are given the author's profile
 * ("socialUser") as the posts users write are.
 */
public class Community {
	final StubServer server;
	/** Each user's favorites: favorite id to item id, in the order they were added. */
	private final Map<Long, Map<Long, Long>> favorites = new LinkedHashMap<Long, Map<Long, Long>>();
	private long nextFavorite = 1;
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private final List<JSONObject> shares = new ArrayList<JSONObject>();

	Community(StubServer server) throws Exception {
		this.server = server;
		server.community = this;
		for (Levels.Tree tree : server.levels.trees.values()) {
			for (JSONObject item : tree.items.values()) {
				if (item.has("author")) {
					JSONObject author = server.users.userOfPhone((String) item.remove("author"));
					if (author != null) {
						item.put("socialUser", server.users.profileOf(author).toString());
					}
				}
			}
		}
		server.messages.form("favorite", new Messages.Form() {
			public String handle(StubServer.Request request, JSONObject data) throws Exception {
				return favorite(request, data);
			}
		});
		server.messages.form("dazibao", new Messages.Form() {
			public String handle(StubServer.Request request, JSONObject data) throws Exception {
				return dazibao(request, data);
			}
		});
		server.messages.form("report", new Messages.Form() {
			public String handle(StubServer.Request request, JSONObject data) throws Exception {
				return report(request, data);
			}
		});
		server.route("/zapp/share", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return share(request);
			}
		});
	}

	// ------------------------------------------------------------ favorites

	/**
	 * The "favorite" form {item_id, favorite_id, action 1 add / 2 delete}: an
	 * add answers the favorite's id (the one it has when the item is a
	 * favorite already); a delete answers the id it removed, or "null" when
	 * the user has no such favorite. "0" without a logged-in user or an item.
	 */
	private String favorite(StubServer.Request request, JSONObject data) throws Exception {
		JSONObject user = server.users.user(request);
		Levels.Tree tree = server.levels.trees.get(request.appKey());
		long itemId = data.optLong("item_id");
		if (user == null || tree == null || !tree.items.containsKey(itemId)) {
			return "0";
		}
		synchronized (this) {
			Map<Long, Long> mine = favorites.get(user.getLong("id"));
			if (mine == null) {
				mine = new LinkedHashMap<Long, Long>();
				favorites.put(user.getLong("id"), mine);
			}
			if ("1".equals(data.optString("action"))) {
				for (Map.Entry<Long, Long> kept : mine.entrySet()) {
					if (kept.getValue() == itemId) {
						return String.valueOf(kept.getKey());
					}
				}
				long id = nextFavorite++;
				mine.put(id, itemId);
				return String.valueOf(id);
			}
			if ("2".equals(data.optString("action"))) {
				long id = data.optLong("favorite_id");
				Long kept = mine.get(id);
				if (kept == null || kept != itemId) {
					return "null";
				}
				mine.remove(id);
				return String.valueOf(id);
			}
			return "0";
		}
	}

	/** The items a user favorited in the app of the request, oldest first. */
	synchronized List<JSONObject> favoriteItems(StubServer.Request request, long userId) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		Levels.Tree tree = server.levels.trees.get(request.appKey());
		Map<Long, Long> mine = favorites.get(userId);
		if (tree != null && mine != null) {
			for (Long itemId : mine.values()) {
				if (tree.items.containsKey(itemId)) {
					items.add(server.levels.served(tree.items.get(itemId)));
				}
			}
		}
		return items;
	}

	/** The item ids the user of the phone number has favorited, oldest first. */
	public List<Long> favoritesOf(String phone) {
		Long userId = null;
		try {
			JSONObject user = server.users.userOfPhone(phone);
			userId = user == null ? null : user.getLong("id");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		synchronized (this) {
			Map<Long, Long> mine = favorites.get(userId);
			return mine == null ? new ArrayList<Long>() : new ArrayList<Long>(mine.values());
		}
	}

	// ------------------------------------------------------------ the message board

	/**
	 * The "dazibao" form. {item_id: the board, action "post", message} with the
	 * request's pictures adds a post under the board (a text or a picture is
	 * needed) and answers its item id; {item_id: the post, action "delete"}
	 * removes a post of the user's own and answers [[its id]]. "0" for
	 * anything else, and without a logged-in user.
	 */
	private String dazibao(StubServer.Request request, JSONObject data) throws Exception {
		JSONObject user = server.users.user(request);
		Levels.Tree tree = server.levels.trees.get(request.appKey());
		if (user == null || tree == null) {
			return "0";
		}
		JSONObject profile = server.users.profileOf(user);
		long itemId = data.optLong("item_id");
		synchronized (tree) {
			JSONObject item = tree.items.get(itemId);
			if (item == null) {
				return "0";
			}
			if ("post".equals(data.optString("action")) && isBoard(item)) {
				String message = data.optString("message").trim();
				if (message.length() == 0 && request.fileParts.isEmpty()) {
					return "0";
				}
				long id = server.levels.newId();
				JSONObject post = new JSONObject();
				post.put("item_id", id);
				post.put("type", item.getString("type"));
				post.put("title", "");
				post.put("subtitle", message);
				post.put("socialUser", profile.toString());
				String now = String.valueOf(System.currentTimeMillis() / 1000);
				post.put("timestamp", now);
				post.put("childChangedDate", now);
				post.put("spotLayout", 2);
				if (!request.fileParts.isEmpty()) {
					JSONObject first = server.pictures.keepForItem(id, request.fileParts).getJSONObject(0);
					post.put("screen_dpi", first.getInt("width") + "x" + first.getInt("height"));
				}
				tree.add(itemId, post);
				// a board lists its newest post first
				List<Long> ids = tree.childrenOf(itemId);
				ids.remove(Long.valueOf(id));
				ids.add(0, id);
				for (int i = 0; i < ids.size(); i++) {
					tree.items.get(ids.get(i)).put("myOrder", i);
				}
				return String.valueOf(id);
			}
			if ("delete".equals(data.optString("action")) && !isBoard(item) && isBoard(tree.items.get(item.optLong("parentId")))
					&& profile.getString("socialId").equals(authorOf(item))) {
				long boardId = item.getLong("parentId");
				tree.items.remove(itemId);
				tree.childrenOf(boardId).remove(Long.valueOf(itemId));
				tree.touch(boardId);
				return new JSONArray().put(new JSONArray().put(itemId)).toString();
			}
			return "0";
		}
	}

	private static boolean isBoard(JSONObject level) {
		String type = level == null ? "" : level.optString("type");
		return (type.equals("18") || type.equals("24")) && level.optString("socialUser").length() == 0;
	}

	private static String authorOf(JSONObject post) {
		try {
			return new JSONObject(post.optString("socialUser", "{}")).optString("socialId");
		} catch (Exception e) {
			return "";
		}
	}

	/** The posts of a board, newest first. */
	public List<JSONObject> postsOf(String appKey, long boardId) throws Exception {
		Levels.Tree tree = server.levels.trees.get(appKey);
		List<JSONObject> posts = new ArrayList<JSONObject>();
		synchronized (tree) {
			for (Long id : tree.childrenOf(boardId)) {
				posts.add(new JSONObject(tree.items.get(id).toString()));
			}
		}
		return posts;
	}

	/** How many pictures a board post has. */
	public int picturesOf(long postId) {
		return server.pictures.countOf(postId);
	}

	// ------------------------------------------------------------ reports

	/** The "report" form {item_id, type}: kept; answers how many reports the item has, "0" for an unknown item. */
	private String report(StubServer.Request request, JSONObject data) throws Exception {
		JSONObject user = server.users.user(request);
		Levels.Tree tree = server.levels.trees.get(request.appKey());
		long itemId = data.optLong("item_id");
		if (tree == null || !tree.items.containsKey(itemId)) {
			return "0";
		}
		synchronized (this) {
			JSONObject report = new JSONObject();
			report.put("item_id", itemId);
			report.put("type", data.optInt("type"));
			report.put("user", user == null ? JSONObject.NULL : user.get("id"));
			report.put("time", System.currentTimeMillis());
			reports.add(report);
			return String.valueOf(reportsOf(itemId).size());
		}
	}

	/** The reports an item received, oldest first. */
	public synchronized List<JSONObject> reportsOf(long itemId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject report : reports) {
			if (report.optLong("item_id") == itemId) {
				found.add(report);
			}
		}
		return found;
	}

	// ------------------------------------------------------------ shares

	/**
	 * CR_Share_URL, a JSON array [{formname "email", data {name, toEmail,
	 * fromEmail, message, latitude, longitude}}] or [{formname "sms", data
	 * {name, fromPhone, toPhone, ...}}]: each share is kept (to be sent on);
	 * the answer is [number of shares kept]. HTTP 400 when a share has no
	 * sender's name or a bad address or number.
	 */
	private StubServer.Reply share(StubServer.Request request) throws Exception {
		JSONArray asked = new JSONArray(request.text());
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (int i = 0; i < asked.length(); i++) {
			JSONObject entry = asked.getJSONObject(i);
			JSONObject data = entry.optJSONObject("data");
			String way = entry.optString("formname");
			boolean good = data != null && data.optString("name").trim().length() > 0
					&& (way.equals("email") ? isEmail(data.optString("toEmail")) && isEmail(data.optString("fromEmail"))
							: way.equals("sms") && data.optString("toPhone").matches("\\+?[0-9 -]{5,}"));
			if (!good) {
				return StubServer.Reply.text(400, new JSONObject().put("err", 400).put("message", "bad share " + entry).toString());
			}
			JSONObject share = new JSONObject(data.toString());
			share.put("formname", way);
			share.put("appKey", request.appKey());
			share.put("time", System.currentTimeMillis());
			kept.add(share);
		}
		synchronized (this) {
			shares.addAll(kept);
		}
		return StubServer.Reply.text(new JSONArray().put(kept.size()).toString());
	}

	private static boolean isEmail(String address) {
		return address != null && address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/** The shares an app's users sent by e-mail ("email") or SMS ("sms"), oldest first. */
	public synchronized List<JSONObject> sharesOf(String appKey, String way) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Iterator<JSONObject> it = shares.iterator(); it.hasNext();) {
			JSONObject share = it.next();
			if (way.equals(share.optString("formname")) && String.valueOf(appKey).equals(share.optString("appKey"))) {
				found.add(share);
			}
		}
		return found;
	}
}
