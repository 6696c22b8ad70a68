package com.dalrator.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CR_MESSAGE_URL: the multipart field "data" holds a JSON array of
 * {formname, data}; each entry goes to the form of its name. This area keeps
 * the "message" form (contact/feedback messages) per app; other areas add
 * their forms (favorite, rating, dazibao, report, follow) with form().
 * The reply is the answer of the entry (a JSON array of answers for several).
 */
public class Messages {
	/** One form of the message endpoint: its answer to one entry's data. */
	public interface Form {
		String handle(StubServer.Request request, JSONObject data) throws Exception;
	}

	final StubServer server;
	private final Map<String, Form> forms = new HashMap<String, Form>();
	private final Map<String, List<JSONObject>> received = new HashMap<String, List<JSONObject>>();

	Messages(StubServer server) {
		this.server = server;
		server.messages = this;
		server.route("/zapp/message", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return post(request);
			}
		});
		form("message", new Form() {
			public String handle(StubServer.Request request, JSONObject data) throws Exception {
				return message(request, data);
			}
		});
	}

	public void form(String formname, Form form) {
		forms.put(formname, form);
	}

	private StubServer.Reply post(StubServer.Request request) throws Exception {
		String data = request.form.get("data");
		if (data == null || data.trim().length() == 0) {
			return StubServer.Reply.text(400, "0");
		}
		JSONArray entries = new JSONArray(data);
		List<String> answers = new ArrayList<String>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			Form form = forms.get(entry.optString("formname"));
			JSONObject fields = entry.optJSONObject("data");
			answers.add(form == null || fields == null ? "0" : form.handle(request, fields));
		}
		if (answers.size() == 1) {
			return StubServer.Reply.text(answers.get(0));
		}
		return StubServer.Reply.text(new JSONArray(answers).toString());
	}

	/** A contact or feedback message: kept when it has text ("1"), refused otherwise ("0"). */
	private String message(StubServer.Request request, JSONObject data) throws Exception {
		if (data.optString("message", "").trim().length() == 0) {
			return "0";
		}
		JSONObject kept = new JSONObject(data.toString());
		kept.put("user", request.session.userId == null ? JSONObject.NULL : request.session.userId);
		kept.put("time", System.currentTimeMillis());
		synchronized (received) {
			String app = request.appKey();
			if (!received.containsKey(app)) {
				received.put(app, new ArrayList<JSONObject>());
			}
			received.get(app).add(kept);
		}
		return "1";
	}

	/** The messages an app's users sent, oldest first. */
	public List<JSONObject> messages(String appKey) {
		synchronized (received) {
			List<JSONObject> list = received.get(appKey);
			return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
		}
	}

	public int count(String appKey) {
		return messages(appKey).size();
	}

	/** The messages an item received (an event's sign-ups), oldest first. */
	public List<JSONObject> of(long itemId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (received) {
			for (List<JSONObject> app : received.values()) {
				for (JSONObject message : app) {
					if (message.optLong("item_id") == itemId) {
						list.add(message);
					}
				}
			}
		}
		return list;
	}
}
