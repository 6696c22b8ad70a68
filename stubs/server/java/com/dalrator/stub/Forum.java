package com.dalrator.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The forums (seeded from data/forum.json; a forum level's subtitle is its
 * forum id): threads under topics, and the replies to each thread.
 *
 * CR_Forum_post, multipart "requestData" with the pictures ("images",
 * "images[]"): {type "post", forumId, topic?, title, message} starts a thread
 * (under the topic of that title, made when new); {type "comment", forumId,
 * messageId, title, message} replies to the thread messageId. A title and a
 * message are needed (HTTP 400 {"err":400}) and a logged-in user (HTTP 403);
 * the answer is {"err":0,"id":the new message's id}.
 *
 * CR_Forum_toViewMessage {appkey, ssid, forumId, page, commentedId?}: the
 * forum's threads, newest first, or the replies to the thread commentedId,
 * oldest first, PAGE a page: {"messages":[{id, forumId, topicId, topicTitle,
 * title, message, images, created, modified, timestamp, user, nbComments,
 * totalStars, commentedMessageId}], "topics":{id: topic}, "user":{id: profile}}.
 */
public class Forum {
	static final int PAGE = 10;

	final StubServer server;
	/** Every message (threads and replies) by id, in the order written. */
	private final Map<Long, JSONObject> messages = new LinkedHashMap<Long, JSONObject>();
	/** The topics of the forums by id: {id, forumId, title, lastMessageDate, totalPosts, ...}. */
	private final Map<Long, JSONObject> topics = new LinkedHashMap<Long, JSONObject>();
	private long nextId = 1;

	Forum(StubServer server) throws Exception {
		this.server = server;
		server.forum = this;
		JSONArray forums = new JSONArray(Data.read(server.dataDir, "forum.json"));
		for (int i = 0; i < forums.length(); i++) {
			JSONObject forum = forums.getJSONObject(i);
			JSONArray threads = forum.getJSONArray("messages");
			for (int t = 0; t < threads.length(); t++) {
				JSONObject seed = threads.getJSONObject(t);
				JSONObject thread = add(forum.getLong("forumId"), seed.optString("topic"), 0, seed.getString("title"),
						seed.getString("message"), server.users.userOfPhone(seed.getString("author")), new ArrayList<byte[]>());
				JSONArray replies = seed.optJSONArray("comments");
				for (int c = 0; replies != null && c < replies.length(); c++) {
					JSONObject reply = replies.getJSONObject(c);
					add(forum.getLong("forumId"), null, thread.getLong("id"), "", reply.getString("message"),
							server.users.userOfPhone(reply.getString("author")), new ArrayList<byte[]>());
				}
			}
		}
		server.route("/zapp/forum/post", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return post(request);
			}
		});
		server.route("/zapp/forum/view", new StubServer.Route() {
			public StubServer.Reply handle(StubServer.Request request) throws Exception {
				return view(request);
			}
		});
	}

	private JSONObject topicOf(long forumId, String title) throws Exception {
		for (JSONObject topic : topics.values()) {
			if (topic.getLong("forumId") == forumId && topic.getString("title").equals(title)) {
				return topic;
			}
		}
		JSONObject topic = new JSONObject();
		topic.put("id", String.valueOf(nextId++));
		topic.put("forumId", forumId);
		topic.put("title", title);
		topic.put("totalFollowers", "0");
		topic.put("totalPosts", "0");
		topic.put("totalStars", "0");
		topic.put("totalStarAction", "0");
		topics.put(topic.getLong("id"), topic);
		return topic;
	}

	/** A new thread (commented 0, under the topic of that title) or a reply to the thread commented. */
	private synchronized JSONObject add(long forumId, String topicTitle, long commented, String title, String text,
			JSONObject author, List<byte[]> pictures) throws Exception {
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject message = new JSONObject();
		message.put("id", nextId++);
		message.put("forumId", forumId);
		message.put("commentedMessageId", commented);
		message.put("title", title);
		message.put("message", text);
		message.put("images", server.pictures.keep(pictures));
		message.put("created", now);
		message.put("modified", now);
		message.put("timestamp", now);
		message.put("user", author.getString("id"));
		message.put("nbComments", "0");
		message.put("totalStars", "0");
		if (commented == 0) {
			JSONObject topic = topicOf(forumId, topicTitle == null || topicTitle.length() == 0 ? "综合讨论" : topicTitle);
			topic.put("lastMessageDate", now);
			topic.put("totalPosts", String.valueOf(Integer.parseInt(topic.getString("totalPosts")) + 1));
			message.put("topicId", topic.getLong("id"));
			message.put("topicTitle", topic.getString("title"));
		} else {
			JSONObject thread = messages.get(commented);
			thread.put("nbComments", String.valueOf(Integer.parseInt(thread.getString("nbComments")) + 1));
			message.put("topicId", thread.getLong("topicId"));
			message.put("topicTitle", thread.getString("topicTitle"));
		}
		messages.put(message.getLong("id"), message);
		return message;
	}

	private StubServer.Reply post(StubServer.Request request) throws Exception {
		JSONObject user = server.users.user(request);
		if (user == null) {
			return StubServer.Reply.text(403, "{\"errcode\":\"1\"}");
		}
		JSONObject data = new JSONObject(request.form.containsKey("requestData") ? request.form.get("requestData") : "{}");
		String title = data.optString("title").trim();
		String text = data.optString("message").trim();
		if (title.length() == 0 || text.length() == 0) {
			return StubServer.Reply.text(400, new JSONObject().put("err", 400).put("message", "a title and a message are needed").toString());
		}
		JSONObject written;
		if ("comment".equals(data.optString("type"))) {
			JSONObject thread;
			synchronized (this) {
				thread = messages.get(data.optLong("messageId"));
			}
			if (thread == null || thread.getLong("commentedMessageId") != 0) {
				return StubServer.Reply.text(404, new JSONObject().put("err", 404).put("message", "no such thread").toString());
			}
			written = add(thread.getLong("forumId"), null, thread.getLong("id"), title, text, user, request.fileParts);
		} else if ("post".equals(data.optString("type")) && forumExists(request, data.optLong("forumId"))) {
			written = add(data.getLong("forumId"), data.optString("topic"), 0, title, text, user, request.fileParts);
		} else {
			return StubServer.Reply.text(404, new JSONObject().put("err", 404).put("message", "no such forum").toString());
		}
		return StubServer.Reply.text(new JSONObject().put("err", 0).put("id", written.getLong("id")).toString());
	}

	/** A forum is a forum level (type 28) of the asking app whose subtitle is its id. */
	private boolean forumExists(StubServer.Request request, long forumId) throws Exception {
		Levels.Tree tree = server.levels.trees.get(request.appKey());
		for (JSONObject item : tree == null ? new ArrayList<JSONObject>() : tree.items.values()) {
			if ("28".equals(item.optString("type")) && String.valueOf(forumId).equals(item.optString("subtitle"))) {
				return true;
			}
		}
		return false;
	}

	private StubServer.Reply view(StubServer.Request request) throws Exception {
		JSONObject ask = new JSONObject(request.text());
		long forumId = ask.optLong("forumId");
		long commented = ask.optLong("commentedId", 0);
		int page = Math.max(1, ask.optInt("page", 1));
		JSONArray shown = new JSONArray();
		JSONObject shownTopics = new JSONObject();
		List<String> authorIds = new ArrayList<String>();
		synchronized (this) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject message : messages.values()) {
				if (commented == 0 ? message.getLong("forumId") == forumId && message.getLong("commentedMessageId") == 0
						: message.getLong("commentedMessageId") == commented) {
					all.add(message);
				}
			}
			for (int i = (page - 1) * PAGE; i < all.size() && shown.length() < PAGE; i++) {
				JSONObject message = all.get(commented == 0 ? all.size() - 1 - i : i);
				shown.put(message);
				JSONObject topic = topics.get(message.getLong("topicId"));
				shownTopics.put(topic.getString("id"), topic);
				if (!authorIds.contains(message.getString("user"))) {
					authorIds.add(message.getString("user"));
				}
			}
		}
		JSONObject authors = new JSONObject();
		for (String id : authorIds) {
			authors.put(id, server.users.profileOf(server.users.byId(Long.parseLong(id))).toString());
		}
		return StubServer.Reply.text(new JSONObject().put("messages", shown).put("topics", shownTopics.toString())
				.put("user", authors.toString()).toString());
	}

	/** The replies to a thread, oldest first (copies). */
	public synchronized List<JSONObject> repliesTo(long threadId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject message : messages.values()) {
			if (message.getLong("commentedMessageId") == threadId) {
				found.add(new JSONObject(message.toString()));
			}
		}
		return found;
	}

	/** The threads of a forum, oldest first (copies). */
	public synchronized List<JSONObject> threadsOf(long forumId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject message : messages.values()) {
			if (message.getLong("forumId") == forumId && message.getLong("commentedMessageId") == 0) {
				found.add(new JSONObject(message.toString()));
			}
		}
		return found;
	}
}
