package com.dalrator.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CR_MESSAGE_URL: the queued forms of the app, multipart field "data" =
 * [{"formname": F, "data": {...}}]. Form "message" is a message to an item
 * (an event's sign-up, a contact message): {item_id, email, message, origin}.
 * Messages are kept per item. The answer is "1" when the form was taken, "0"
 * when not.
 */
public class Messages {
	/** One form kind; answers what the app reads ("1" taken, "0" refused ...). */
	interface Form {
		String take(StubServer.Request request, Levels.Tree tree, JSONObject data) throws Exception;
	}

	final StubServer server;
	final Map<String, Form> forms = new HashMap<String, Form>();
	private final Map<Long, List<JSONObject>> messages = new HashMap<Long, List<JSONObject>>();

	Messages(StubServer server) {
		this.server = server;
		server.messages = this;
		forms.put("message", new Form() {
			public String take(StubServer.Request request, Levels.Tree tree, JSONObject data) throws Exception {
				return message(tree, data);
			}
		});
		server.route("/zapp/message", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return receive(request);
			}
		});
	}

	private StubServer.Reply receive(StubServer.Request request) throws Exception {
		Levels.Tree tree = server.levels.tree(request);
		JSONArray sent = new JSONArray(request.form.containsKey("data") ? request.form.get("data") : "[]");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject one = sent.getJSONObject(i);
			Form form = forms.get(one.optString("formname"));
			answer.put(form == null ? "0" : form.take(request, tree, one.optJSONObject("data")));
		}
		return StubServer.Reply.text(answer.length() == 1 ? answer.getString(0) : answer.toString());
	}

	/** A message to an item of the app: kept when the item exists, the text is not empty and the e-mail, if any, is one. */
	private String message(Levels.Tree tree, JSONObject data) throws Exception {
		if (data == null || !tree.items.containsKey(data.optLong("item_id"))) {
			return "0";
		}
		String email = data.optString("email").trim();
		if (data.optString("message").trim().length() == 0 || (email.length() > 0 && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
			return "0";
		}
		JSONObject kept = new JSONObject(data.toString());
		kept.put("created", System.currentTimeMillis() / 1000);
		synchronized (messages) {
			if (!messages.containsKey(data.getLong("item_id"))) {
				messages.put(data.getLong("item_id"), new ArrayList<JSONObject>());
			}
			messages.get(data.getLong("item_id")).add(kept);
		}
		return "1";
	}

	/** The messages an item received (an event's sign-ups), oldest first. */
	public List<JSONObject> of(long itemId) {
		synchronized (messages) {
			List<JSONObject> kept = messages.get(itemId);
			return kept == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(kept);
		}
	}
}
