/*
 * Parses one forum topic from its JSON text, copying each known key as a string into a plain bean.
 * ForumMessage calls this for the topic matching each message's topicId.
 */
package com.dalrator.sdk.forum.objs;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumTopic {
	private String id;
	private String lastMessageDate;
	private String title;
	private String totalFollowers;
	private String totalPosts;
	private String totalStarAction;
	private String totalStars;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLastMessageDate() {
		return lastMessageDate;
	}

	public void setLastMessageDate(String lastMessageDate) {
		this.lastMessageDate = lastMessageDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTotalFollowers() {
		return totalFollowers;
	}

	public void setTotalFollowers(String totalFollowers) {
		this.totalFollowers = totalFollowers;
	}

	public String getTotalPosts() {
		return totalPosts;
	}

	public void setTotalPosts(String totalPosts) {
		this.totalPosts = totalPosts;
	}

	public String getTotalStarAction() {
		return totalStarAction;
	}

	public void setTotalStarAction(String totalStarAction) {
		this.totalStarAction = totalStarAction;
	}

	public String getTotalStars() {
		return totalStars;
	}

	public void setTotalStars(String totalStars) {
		this.totalStars = totalStars;
	}

	/**
	 * Returns null for null or empty input. Otherwise it always returns a topic, even when the
	 * text is not valid JSON, in which case every field stays null.
	 */
	public static ForumTopic getForumTopic(String forumTopicString) {
		ForumTopic forumTopic = null ;
		// The empty-string check runs before parsing, so "" yields null rather than an empty
		// topic.
		if(null != forumTopicString && !forumTopicString.equals("")) {
			forumTopic = new ForumTopic();
			
			try {
				JSONObject jb = new JSONObject(forumTopicString);
				if(jb.has("id")) {
					forumTopic.setId(jb.getString("id"));
				}
				if(jb.has("lastMessageDate")) {
					forumTopic.setLastMessageDate(jb.getString("lastMessageDate"));
				}
				if(jb.has("title")) {
					forumTopic.setTitle(jb.getString("title"));
				}
				if(jb.has("totalFollowers")) {
					forumTopic.setTotalFollowers(jb.getString("totalFollowers"));
				}
				if(jb.has("totalPosts")) {
					forumTopic.setTotalPosts(jb.getString("totalPosts"));
				}
				if(jb.has("totalStarAction")) {
					forumTopic.setTotalStarAction(jb.getString("totalStarAction"));
				}
				if(jb.has("totalStars")) {
					forumTopic.setTotalStars(jb.getString("totalStars"));
				}
			} catch (JSONException e) {
				// Fields set before the failing key are kept; the rest stay null and the caller is
				// not told.
				e.printStackTrace();
			}
		}
		return forumTopic;
	}
}
