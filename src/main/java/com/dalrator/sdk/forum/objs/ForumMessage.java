/*
 * Turns a forum JSON response into a list of ForumMessage beans, one per entry of its "messages"
 * array. Each bean copies the entry's optional fields through its setters. It is then linked to a
 * ForumTopic and a UserInfo looked up by id in the response's top-level "topics" and "user" maps.
 * Callers get only the list, and parse errors never escape: the list simply holds whatever was
 * built before the failure.
 */
package com.dalrator.sdk.forum.objs;

import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.merchants.MerchantsImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumMessage {
	private long commentedMessageId;
	private String created;
	private long id;
	/**
	 * Raw list filled from MerchantsImage.getMerchantsImages with the "images" string; stays null
	 * when the entry has no "images" key.
	 */
	private List images;
	private String message;
	private String modified;
	/**
	 * Kept as the string read from JSON rather than a number, so callers must parse it themselves
	 * if they need arithmetic.
	 */
	private String nbComments;
	/**
	 * Set to 0 by the parser when the key is absent, so a parsed message never carries a stale
	 * value here.
	 */
	private int tagged;
	
	private int awarded;
	public int getTagged() {
		return tagged;
	}

	public void setTagged(int tagged) {
		this.tagged = tagged;
	}

	public int getAwarded() {
		return awarded;
	}

	public void setAwarded(int awarded) {
		this.awarded = awarded;
	}

	public long getCommentedMessageId() {
		return commentedMessageId;
	}

	public void setCommentedMessageId(long commentedMessageId) {
		this.commentedMessageId = commentedMessageId;
	}

	private String timestamp;
	private String title;
	private long topicId;
	private String topicTitle;
	
	private String totalStars;
	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public List getImages() {
		return images;
	}

	public void setImages(List images) {
		this.images = images;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getNbComments() {
		return nbComments;
	}

	public void setNbComments(String nbComments) {
		this.nbComments = nbComments;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public String getTotalStars() {
		return totalStars;
	}

	public void setTotalStars(String totalStars) {
		this.totalStars = totalStars;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Holds the user key of the message, which the parser also uses to look up the full UserInfo
	 * in the top-level "user" map.
	 */
	private String user;
	
	private ForumTopic topic;

	/**
	 * Returns an empty list when the text is not a JSON object or lacks "messages". A
	 * JSONException part way through, such as a non-numeric "topicId" or "tagged", ends the loop
	 * and returns the messages already added.
	 */
	public static List getForumMessages(String jsonResult) {
		List forumMessages = new ArrayList();
		ForumMessage forumMessage = null;
		JSONObject jb = null;
		JSONArray ja;
		try {
			jb = new JSONObject(jsonResult);
			if (!jb.has("messages"))
				return forumMessages;
			ja = jb.getJSONArray("messages");
			JSONObject jsonForumMessage = null;
			for (int i = 0, len = ja.length(); i < len; i++) {
				jsonForumMessage = ja.getJSONObject(i);
				forumMessage = new ForumMessage();
				
				if (jsonForumMessage.has("commentedMessageId")) {
					try {
						// Wrapped in its own try so a value that cannot be read as a long leaves
						// the field at 0 and parsing continues with the next key; "id" below is
						// handled the same way.
						forumMessage.setCommentedMessageId(jsonForumMessage.getLong("commentedMessageId"));
					} catch (Exception e) {
					}
				}
				if (jsonForumMessage.has("created")) {
					forumMessage.setCreated(jsonForumMessage.getString("created"));
				}
				if (jsonForumMessage.has("id")) {
					try {
						forumMessage.setId(jsonForumMessage.getLong("id"));
					} catch (Exception e) {
					}
				}
				if (jsonForumMessage.has("tagged")) {
					forumMessage.setTagged(jsonForumMessage.getInt("tagged"));
				} else {
					forumMessage.setTagged(0);
				}
				
				if (jsonForumMessage.has("awarded")) {
					forumMessage.setAwarded(jsonForumMessage.getInt("awarded"));
				} else {
					forumMessage.setAwarded(0);
				}
				
				// The value is read as a string and handed on whole, so the images arrive as
				// nested JSON text rather than an array.
				if (jsonForumMessage.has("images")) {
					forumMessage.setImages(MerchantsImage.getMerchantsImages(jsonForumMessage.getString("images")));
				}
				if (jsonForumMessage.has("message")) {
					forumMessage.setMessage(jsonForumMessage.getString("message"));
				}
				if (jsonForumMessage.has("modified")) {
					forumMessage.setModified(jsonForumMessage.getString("modified"));
				}
				if (jsonForumMessage.has("nbComments")) {
					forumMessage.setNbComments(jsonForumMessage.getString("nbComments"));
				}
				if (jsonForumMessage.has("timestamp")) {
					forumMessage.setTimestamp(jsonForumMessage.getString("timestamp"));
				}
				if (jsonForumMessage.has("title")) {
					forumMessage.setTitle(jsonForumMessage.getString("title"));
				}
				if (jsonForumMessage.has("topicId")) {
					// Unlike "id", this read is not wrapped, so a bad value here aborts the whole
					// remaining loop through the outer catch.
					forumMessage.setTopicId(jsonForumMessage.getLong("topicId"));
				}
				if (jsonForumMessage.has("topicTitle")) {
					forumMessage.setTopicTitle(jsonForumMessage.getString("topicTitle"));
				}
				if (jsonForumMessage.has("totalStars")) {
					forumMessage.setTotalStars(jsonForumMessage.getString("totalStars"));
				}
				if (jsonForumMessage.has("user")) {
					forumMessage.setUser(jsonForumMessage.getString("user"));
				}
				
				
				// The topics map is stored as JSON text and is re-parsed for every message. Its
				// keys are decimal topic ids, so a message with topicId 42 is matched against key
				// "42", and one with no topicId against key "0".
				if (jb.has("topics")) {
					JSONObject forumTopics = new JSONObject(jb.getString("topics"));
					String topicId = forumMessage.getTopicId() + "";
					if (forumTopics.has(topicId)) {
						ForumTopic forumTopic = ForumTopic.getForumTopic(forumTopics.getString(topicId));
						forumMessage.setTopic(forumTopic);
					}
				}
				
				// Same lookup as topics, but keyed by the message's "user" string. When no
				// matching key exists, userInfo stays null.
				if (jb.has("user")) {
					JSONObject users = new JSONObject(jb.getString("user"));
					String id = forumMessage.getUser();
					if(users.has(id)) {
						UserInfo user = UserInfo.getUserInfo(users.getString(id));
						forumMessage.setUserInfo(user);
					}
				}
				
				if (null != forumMessage) {
					forumMessages.add(forumMessage);
				}
			}

		} catch (JSONException e) {
			// The exception is only printed; the method still returns normally with a possibly
			// partial list.
			e.printStackTrace();
		}

		return forumMessages;
	}

	public ForumTopic getTopic() {
		return topic;
	}

	public void setTopic(ForumTopic topic) {
		this.topic = topic;
	}
	
	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
}
