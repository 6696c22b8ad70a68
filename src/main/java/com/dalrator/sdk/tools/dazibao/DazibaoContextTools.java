/*
 * Keeps a queue of upload items as one JSON array string under a single shared-preferences key,
 * and replays that queue later. saveSingleDazibaoToDb appends one item by reading, extending and
 * rewriting the whole array. sendRequestWithLastDazibao reads the array back into items, empties
 * the key, and starts one SendLastDazibaoTask per item; a failed task appends its item again. The
 * preferences object lives in the static SpotLiveEngine.userInfo, which getDazibaoFromDb creates
 * on first use.
 */
package com.dalrator.sdk.tools.dazibao;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DazibaoContextTools {

	private static final String TAG = "DazibaoContextTools";

	/**
	 * Preference key under which the whole JSON array is stored; the other three constants are the
	 * field names inside each array element.
	 */
	private static final String dazibaoContextDoMain = "dazibaoContextDoMain";
	private static final String jsonArrayStringKey = "jsonArrayStringKey";
	private static final String imgPathKey = "imagePathKey";
	private static final String uploadUrlKey = "uploadUrlKey";

	public static String makeDazibaoContextItemsJsonStr(List items) {
		// An empty list yields null rather than "[]". Each element must be a DazibaoContextItem,
		// or the cast below throws.
		if (items.size() == 0) {
			return null;
		}
		JSONArray jsonArray2 = new JSONArray();
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {
			DazibaoContextItem item = (DazibaoContextItem) iterator.next();
			jsonArray2.put(makeJsonWithDazibaoContextItem(item));
		}
		return jsonArray2.toString();
	}

	private static JSONObject makeJsonWithDazibaoContextItem(
			DazibaoContextItem item) {
		JSONObject jsonObject = new JSONObject();
		try {
			String imgPathString = item.getImageFilePath();
			// The image key is written only for a non-empty path, so readers must treat it as
			// optional, as getDazibaoContextItemListFromJsonArray does with has().
			if (imgPathString != null && !imgPathString.equals("")) {
				jsonObject.put(imgPathKey, imgPathString);
			}
			// With org.json, putting a null value removes the key, so a null URL or payload leaves
			// that key out of the object.
			jsonObject.put(uploadUrlKey, item.getUploadUrl());
			jsonObject.put(jsonArrayStringKey, item.getJsonArrayString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private static List getDazibaoContextItemListFromJsonArray(String jsonArray) {
		List list = new ArrayList();
		try {
			JSONArray jsonArray2 = new JSONArray(jsonArray);
			int length = jsonArray2.length();
			JSONObject jsonObject;

			for (int i = 0; i < length; ++i) {

				jsonObject = (JSONObject) jsonArray2.opt(i);
				DazibaoContextItem item = new DazibaoContextItem();
				if (jsonObject.has(imgPathKey)) {
					item.setImageFilePath(jsonObject.getString(imgPathKey));
				}
				// getString throws JSONException when a required key is absent. The catch then
				// ends the loop, so the list holds only the items that came before the bad
				// element.
				item.setJsonArrayString(jsonObject
						.getString(jsonArrayStringKey));
				item.setUploadUrl(jsonObject.getString(uploadUrlKey));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d(TAG, "getDazibaoContextItemListFromJsonArray -->"
					+ e.getMessage());
		}
		return list;
	}

	public static void saveSingleDazibaoToDb(DazibaoContextItem item,
			Context context) {
		JSONArray jsonArray;
		try {
			// Reading first also creates SpotLiveEngine.userInfo if it is null, which the edit()
			// call below relies on.
			String jsonStr = getDazibaoFromDb(context);
			if (jsonStr == null || jsonStr.equals("")) {
				jsonArray = new JSONArray();
			} else {
				jsonArray = new JSONArray(jsonStr);
			}
			jsonArray.put(makeJsonWithDazibaoContextItem(item));
			// commit() writes synchronously, so the appended array is stored before this method
			// returns.
			SpotLiveEngine.userInfo.edit()
					.putString(dazibaoContextDoMain, jsonArray.toString())
					.commit();
			AyLog.d(TAG, "保存item成功");
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d(TAG, "e --> " + e.getMessage());
		}
	}

	private static void clearDazibaoContext() {
		// Relies on userInfo already being set; its only caller reaches this after
		// getDazibaoFromDb.
		SpotLiveEngine.userInfo.edit().putString(dazibaoContextDoMain, "")
				.commit();
	}

	private static String getDazibaoFromDb(Context context) {
		if (null == SpotLiveEngine.userInfo) {
			SpotLiveEngine.userInfo = context.getSharedPreferences("next_ui",
					Context.MODE_PRIVATE);
		}
		// An unset key reads as the empty string, which callers treat as no queued items.
		String result = SpotLiveEngine.userInfo.getString(dazibaoContextDoMain,
				"");
		AyLog.d(TAG, "getDazibaoFromDb " + "  result = " + result);
		return result;
	}

	private static List getDazibaoContextItemListFromDb(Context context) {
		List list = new ArrayList();
		String jsonArrayString = getDazibaoFromDb(context);
		list = getDazibaoContextItemListFromJsonArray(jsonArrayString);
		return list;
	}

	public static void sendRequestWithLastDazibao(Context context) {
		List list = getDazibaoContextItemListFromDb(context);
		int size = list.size();
		AyLog.d(TAG, "sendRequestWithLastDazibao " + "  size = " + size);
		if (size == 0) {
			return;
		} else {
			// The store is emptied before any task starts. Items that fail and are re-saved by
			// SendLastDazibaoTask then build a fresh queue, instead of being wiped or appended
			// after the old entries.
			clearDazibaoContext();
			for (int i = 0; i < size; i++) {
				DazibaoContextItem item = (DazibaoContextItem) list.get(i);
				new SendLastDazibaoTask(item, context).execute();
			}
		}
	}

}
