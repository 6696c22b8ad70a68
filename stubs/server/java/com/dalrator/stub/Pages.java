package com.dalrator.stub;

import org.json.JSONObject;

/**
 * The web pages of the items: an item's options.url "/zapp/page?id=N" (made
 * absolute when the item is served) is the page of item N, its title and its
 * description; "/zapp/cms/h5?uid=N" is the description alone (HtmlDescModule
 * wraps it in its own page), of item N or of the merchant whose htmlPageUID is N.
 */
class Pages {
	final StubServer server;

	Pages(StubServer server) {
		this.server = server;
		server.route("/zapp/page", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return page(request);
			}
		});
		server.route("/zapp/cms/h5", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return description(request);
			}
		});
	}

	/** The item of any app's tree that has the id, or null. */
	private JSONObject item(String id) {
		if (id == null || !id.matches("[0-9]+")) {
			return null;
		}
		for (Levels.Tree tree : server.levels.trees.values()) {
			JSONObject item = tree.items.get(Long.valueOf(id));
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private StubServer.Reply page(StubServer.Request request) throws Exception {
		JSONObject item = item(request.query.get("id"));
		if (item == null || item.optString("description").length() == 0) {
			return html(404, "<html><head><meta charset=\"utf-8\"><title>404</title></head><body><p>页面不存在</p></body></html>");
		}
		return html(200, "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
				+ "<title>" + item.optString("title") + "</title></head><body>" + item.getString("description") + "</body></html>");
	}

	private StubServer.Reply description(StubServer.Request request) throws Exception {
		JSONObject item = item(request.query.get("uid"));
		if (item == null) {
			item = server.merchants.withPage(request.query.get("uid"));
		}
		if (item == null || item.optString("description").length() == 0) {
			return html(404, "");
		}
		return html(200, item.getString("description"));
	}

	private static StubServer.Reply html(int status, String html) throws Exception {
		return new StubServer.Reply(status, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
	}
}
