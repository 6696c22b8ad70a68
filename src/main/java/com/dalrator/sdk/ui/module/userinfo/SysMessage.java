package com.dalrator.sdk.ui.module.userinfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message the user sent to the app (feedback), with the answer the app gave
 * ("review", empty while unanswered), as read from CR_Read_Reviews.
 */
public class SysMessage {
	public String id = "";
	public String message = "";
	public String review = "";
	public String created = "";

	/** Reads the answer of CR_Read_Reviews: a JSON array of messages, or an object holding it under "messages". */
	public static List getSysMessagelist(String json) {
		List list = new ArrayList();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array;
			String trimmed = json.trim();
			if (trimmed.startsWith("[")) {
				array = new JSONArray(trimmed);
			} else {
				JSONObject object = new JSONObject(trimmed);
				array = object.optJSONArray("messages");
				if (array == null) {
					return list;
				}
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o == null) {
					continue;
				}
				SysMessage m = new SysMessage();
				m.id = getString(o, "id");
				m.message = getString(o, "message");
				m.review = getString(o, "review");
				m.created = getString(o, "created");
				list.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static String getString(JSONObject o, String key) {
		if (!o.has(key) || o.isNull(key)) {
			return "";
		}
		return o.optString(key, "");
	}
}
