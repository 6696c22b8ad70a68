package com.dalrator.stub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The item search (CR_Search_URL, body of Req_Search: type "item", id, keywords):
 * the items of the asking app's tree below the level "id" (the whole tree when
 * the id is not one of its levels) whose title or subtitle holds every word of
 * the keywords, as a JSON array of items like the level sync's. A merchant
 * search (Req_MerchantsSearch, with "assetKind", or the install shops' "tagSet") goes to the merchants area.
 */
class Search {
	final StubServer server;

	Search(StubServer server) {
		this.server = server;
		server.route("/zapp/search", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return search(request);
			}
		});
	}

	private StubServer.Reply search(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		if (ask.has("assetKind") || ask.has("tagSet")) {
			return server.merchantSearch == null ? StubServer.Reply.text("") : server.merchantSearch.handle(request);
		}
		Levels.Tree tree = server.levels.tree(request);
		long root = ask.optLong("id", 0);
		if (!tree.items.containsKey(root)) {
			root = 0;
		}
		String keywords = ask.optString("keywords", "").trim();
		JSONArray answer = new JSONArray();
		if (keywords.length() > 0) {
			collect(tree, root, keywords.split("\\s+"), answer);
		}
		return StubServer.Reply.text(answer.toString());
	}

	private void collect(Levels.Tree tree, long levelId, String[] words, JSONArray answer) {
		List<Long> ids = tree.childrenOf(levelId);
		for (Long id : ids) {
			JSONObject item = tree.items.get(id);
			if (matches(item.optString("title", "") + " " + item.optString("subtitle", ""), words)) {
				answer.put(item);
			}
			collect(tree, id, words, answer);
		}
	}

	private static boolean matches(String text, String[] words) {
		String lower = text.toLowerCase();
		for (String word : words) {
			if (!lower.contains(word.toLowerCase())) {
				return false;
			}
		}
		return true;
	}
}
