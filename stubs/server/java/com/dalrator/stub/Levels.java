package com.dalrator.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The level tree of every white-label app (seeded from data/apps.json and the
 * level files it names), host discovery, the level sync, app info, images and
 * the error log.
 */
class Levels {
	private static final int PAGE = 20;

	/** One app's tree: items by id, and the ids of each level's children in order. */
	static class Tree {
		final JSONObject app;
		/** The change stamp of its seed items: each app's own, so that a stamp of one app never matches another's. */
		String stamp;
		final Map<Long, JSONObject> items = new HashMap<Long, JSONObject>();
		final Map<Long, List<Long>> children = new HashMap<Long, List<Long>>();

		Tree(JSONObject app) {
			this.app = app;
		}

		List<Long> childrenOf(long id) {
			List<Long> ids = children.get(id);
			return ids == null ? new ArrayList<Long>() : ids;
		}

		/** A level changed: a new stamp on it, so clients that hold the old one sync again. */
		void touch(long levelId) throws Exception {
			JSONObject level = items.get(levelId);
			if (level != null) {
				level.put("childChangedDate", String.valueOf(System.currentTimeMillis()));
			}
		}

		/** Adds an item as the last child of a level. */
		void add(long parentId, JSONObject item) throws Exception {
			item.put("parentId", parentId);
			item.put("myOrder", childrenOf(parentId).size());
			items.put(item.getLong("item_id"), item);
			if (!children.containsKey(parentId)) {
				children.put(parentId, new ArrayList<Long>());
			}
			children.get(parentId).add(item.getLong("item_id"));
			touch(parentId);
		}
	}

	final StubServer server;
	final Map<String, Tree> trees = new HashMap<String, Tree>();
	private final String seedStamp = String.valueOf(System.currentTimeMillis() / 1000);
	private long nextId = 900000;

	Levels(StubServer server) throws Exception {
		this.server = server;
		JSONArray apps = new JSONArray(Data.read(server.dataDir, "apps.json"));
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			Tree tree = new Tree(app);
			tree.stamp = String.valueOf(Long.parseLong(seedStamp) - i);
			Object levels = app.get("levels");
			JSONObject home = levels instanceof JSONObject ? new JSONObject(levels.toString())
					: new JSONObject(Data.read(server.dataDir, levels.toString()));
			seed(tree, home, 0, 0);
			trees.put(app.getString("appKey"), tree);
		}
		server.levels = this;
		server.route("/pop.php", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return hostLocation(request);
			}
		});
		server.route("/zapp/isupdate", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return sync(request);
			}
		});
		server.route("/zapp/appinfo", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return appInfo(request);
			}
		});
		server.route("/zapp/image", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return image(request);
			}
		});
		server.route("/zapp/htmlstyle", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return htmlStyle(request);
			}
		});
		server.route("/zapp/errlog", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return StubServer.Reply.text(request.form.containsKey("error") ? "1" : "0");
			}
		});
	}

	/** Flattens a seed level (with its "children") into the tree. */
	private void seed(Tree tree, JSONObject item, long parentId, int order) throws Exception {
		JSONArray kids = (JSONArray) item.remove("children");
		if (!item.has("item_id")) {
			item.put("item_id", nextId++);
		}
		long id = item.getLong("item_id");
		item.put("parentId", parentId);
		item.put("myOrder", order);
		item.put("timestamp", tree.stamp);
		item.put("childChangedDate", tree.stamp);
		if (!item.has("spotLayout")) {
			item.put("spotLayout", Long.parseLong(item.optString("option1", "2").length() == 0 ? "2" : item.optString("option1", "2")));
		}
		if (item.has("options") && !(item.get("options") instanceof String)) {
			item.put("options", item.get("options").toString());
		}
		if (item.has("tapImg") && !(item.get("tapImg") instanceof String)) {
			item.put("tapImg", item.get("tapImg").toString());
		}
		tree.items.put(id, item);
		List<Long> ids = new ArrayList<Long>();
		tree.children.put(id, ids);
		if (kids != null) {
			for (int i = 0; i < kids.length(); i++) {
				JSONObject kid = kids.getJSONObject(i);
				seed(tree, kid, id, i);
				ids.add(kid.getLong("item_id"));
			}
		}
	}

	Tree tree(StubServer.Request request) {
		Tree tree = trees.get(request.appKey());
		if (tree == null) {
			throw new IllegalArgumentException("no app " + request.appKey());
		}
		return tree;
	}

	synchronized long newId() {
		return nextId++;
	}

	/** Host discovery: where this device is, and the API host (this server). */
	private StubServer.Reply hostLocation(StubServer.Request request) throws Exception {
		JSONObject location = new JSONObject();
		boolean china = !"intl".equals(request.query.get("region"));
		location.put("country", china ? "CN" : "US");
		location.put("region", china ? "Shanghai" : "California");
		location.put("city", china ? "Shanghai" : "San Francisco");
		location.put("host", server.base);
		return StubServer.Reply.text(location.toString());
	}

	/** The level sync: operation 1 (a level, with deepness levels below it) and 3 (the next page). */
	private StubServer.Reply sync(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		int operation = ask.optInt("operation", 1);
		if (operation > 3) {
			return server.merchants(request, ask);
		}
		Tree tree = tree(request);
		long parentId = Long.parseLong(ask.getString("parentId"));
		JSONObject level = tree.items.get(parentId);
		JSONArray answer = new JSONArray();
		if (level == null) {
			return StubServer.Reply.text(answer.toString());
		}
		String since = ask.optString("modifdatetime", "1");
		// unchanged since the client's stamp: nothing to send, unless it asks for descendants it may not hold (deepness)
		if (operation == 1 && ask.optInt("deepness", 0) == 0 && !since.equals("0") && !since.equals("1") && since.equals(level.getString("childChangedDate"))) {
			return StubServer.Reply.text(answer.toString());
		}
		List<Long> ids = childrenOfCategory(tree, parentId, ask.optString("category", "0"));
		int from = 0;
		if (operation == 3) {
			from = ids.indexOf(ask.optLong("offsetId", 0)) + 1;
		} else {
			answer.put(served(level));
		}
		int to = ask.optBoolean("dumpAll", false) ? ids.size() : Math.min(ids.size(), from + ask.optInt("size", PAGE));
		// a macro level (useAsMacro 1/3/4) comes with its descendants, three levels deep
		int deepness = ask.optInt("deepness", 0);
		if (!ask.optString("useAsMacro", "0").equals("0")) {
			deepness = Math.max(deepness, 3);
		}
		for (int i = from; i < to; i++) {
			addWithDescendants(tree, ids.get(i), deepness - 1, answer);
		}
		if (ask.optInt("embedTapImg", 0) != 1) {
			answer = withoutTapImg(answer);
		}
		return StubServer.Reply.text(answer.toString());
	}

	/** The slide and background images (tapImg) go only to a client that asks for them (embedTapImg 1). */
	private static JSONArray withoutTapImg(JSONArray items) throws Exception {
		JSONArray plain = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = new JSONObject(items.getJSONObject(i).toString());
			item.remove("tapImg");
			plain.put(item);
		}
		return plain;
	}

	private List<Long> childrenOfCategory(Tree tree, long parentId, String category) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		for (Long id : tree.childrenOf(parentId)) {
			if (category.equals("0") || category.equals(tree.items.get(id).getString("type"))) {
				ids.add(id);
			}
		}
		return ids;
	}

	private void addWithDescendants(Tree tree, long id, int depth, JSONArray answer) throws Exception {
		answer.put(served(tree.items.get(id)));
		if (depth > 0) {
			for (Long child : tree.childrenOf(id)) {
				addWithDescendants(tree, child, depth - 1, answer);
			}
		}
	}

	/** An item as sent: a relative options.url ("/zapp/page?id=...") made absolute on this server. */
	JSONObject served(JSONObject item) throws Exception {
		if (!item.has("options") || !item.getString("options").startsWith("{")) {
			return item;
		}
		JSONObject options = new JSONObject(item.getString("options"));
		if (!options.optString("url").startsWith("/")) {
			return item;
		}
		options.put("url", server.base + options.getString("url"));
		return new JSONObject(item.toString()).put("options", options.toString());
	}

	/** App info for GetGuodutu_URL + app key: the app's name, id, change stamp (and countries); a confirmed switch (switching true) is kept for the user. */
	private StubServer.Reply appInfo(StubServer.Request request) throws Exception {
		Tree tree = trees.get(request.query.get("appkey"));
		if (tree == null) {
			return StubServer.Reply.text(404, "{\"update\":\"" + server.base + "/zapp/download\"}");
		}
		if (request.body.length > 0 && new JSONObject(request.text()).optBoolean("switching")) {
			server.users.switched(request, tree.app.getString("appKey"));
		}
		JSONObject info = new JSONObject(tree.app.toString());
		info.remove("levels");
		info.put("secretKey", tree.app.getString("appKey"));
		info.put("modify_time", seedStamp);
		return StubServer.Reply.text(info.toString());
	}

	/** A square picture, its colour taken from what it shows. */
	private StubServer.Reply image(StubServer.Request request) throws Exception {
		JSONObject ask = request.body.length > 0 ? new JSONObject(request.text()) : new JSONObject();
		String key = ask.optString("type", request.query.get("type")) + ask.optString("id", request.query.get("id"));
		byte[] uploaded = "avatar".equals(request.query.get("type")) ? server.users.picture(request.query.get("id"))
				: server.pictures.find(ask.optString("type", request.query.get("type")), ask.optString("id", request.query.get("id")));
		if (uploaded != null) {
			return new StubServer.Reply(200, "image/png", uploaded);
		}
		BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
		g.fillRect(0, 0, 64, 64);
		g.setColor(Color.WHITE);
		g.fillOval(16, 16, 32, 32);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		return new StubServer.Reply(200, "image/png", png.toByteArray());
	}

	/** The html style: its stamp (type 2), or the style itself (type 1). */
	private StubServer.Reply htmlStyle(StubServer.Request request) throws Exception {
		if ("2".equals(request.query.get("type"))) {
			return StubServer.Reply.text(new JSONObject().put("timestamp", seedStamp).toString());
		}
		return StubServer.Reply.text(Data.read(server.dataDir, "htmlstyle.txt"));
	}
}
