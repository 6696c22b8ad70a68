/*
 * Follow and unfollow for items. The two send methods wrap an item id and action code in a
 * one-element JSON array under formname "follow" and start an UploadFollowJsonToServer task with
 * the callback. A local Following table in SpotLiveEngine.followingDao records which item ids are
 * followed. The lookup by item id backs hasFollowed, the icon choice and deletion, and
 * saveFollowingToDb fills the table from a list of ids.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UserInfo_all;
import com.dalrator.sdk.ormdb.entities.CoreData.Following;
import com.dalrator.sdk.ormdb.entities.CoreData.FollowingDao;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.task.GetUserInfoTask;
import com.dalrator.sdk.ui.module.task.UploadFollowJsonToServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DalratorFollowAdapter {

	/**
	 * Action codes are sent as "action" in the request and are also passed to the upload task
	 * together with the item id.
	 */
	public static final int action_cancel_follow = 0;
	public static final int action_follow = 1;

	public static final String following_status_yes = "followed";
	public static final String following_status_no = "unfollowed";

	public static void sendCancelFollowRequest(Long itemId, Context context,
			UserInfoInterface userinfoInterface) {
		JSONObject content = new JSONObject();
		JSONObject requset = new JSONObject();
		JSONArray push_data = new JSONArray();

		// For item 42 the array becomes [{"formname":"follow","data":{"item_id":42,"action":0}}].
		try {
			content.put("item_id", itemId);
			content.put("action", action_cancel_follow);
			requset.put("formname", "follow");
			requset.put("data", content);
			push_data.put(requset);
			AyLog.d("Following", "unfollow请求--->" + push_data.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		new UploadFollowJsonToServer(null, push_data,
				DalratorConfSetting.CR_MESSAGE_URL, context, userinfoInterface,
				action_cancel_follow, itemId).execute();
	}

	public static void sendFollowRequest(Long itemId, Context context,
			UserInfoInterface userinfoInterface) {
		JSONObject content = new JSONObject();
		JSONObject requset = new JSONObject();
		JSONArray push_data = new JSONArray();

		try {
			content.put("item_id", itemId);
			content.put("action", action_follow);
			requset.put("formname", "follow");
			requset.put("data", content);
			push_data.put(requset);
			AyLog.d("Following", "follow请求--->" + push_data.toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		new UploadFollowJsonToServer(null, push_data,
				DalratorConfSetting.CR_MESSAGE_URL, context, userinfoInterface,
				action_follow, itemId).execute();

	}

	public static void getFollowingList(Context context,
			UserInfoInterface userinfoInterface) {
		Req_UserInfo_all request = new Req_UserInfo_all("following", 0, 1);
		GetUserInfoTask getUserInfoTask = new GetUserInfoTask(request, context,
				userinfoInterface);
		getUserInfoTask.execute();
	}

	/**
	 * Returns the first row whose item id equals mItemId, or null when none match; the methods
	 * below read that null as "not followed".
	 */
	public static Following getFollowingFromItemId(Long mItemId) {
		List<Following> followings = SpotLiveEngine.followingDao
				.queryBuilder()
				.where(FollowingDao.Properties.ItemId.eq(mItemId),
						FollowingDao.Properties.ItemId.eq(mItemId)).build()
				.list();

		Following returnFollowing = null;
		int size = followings.size();
		if (size > 0) {
			returnFollowing = followings.get(0);
		}

		return returnFollowing;
	}

	public static void saveFollowingToDb(List<Long> followingIdList,
			boolean needDelete) {
		// A null or empty list returns before anything is deleted, so the table is never cleared
		// without rows to put back.
		if (followingIdList == null) {
			return;
		}

		int size = followingIdList.size();
		if (size == 0) {
			return;
		}

		if (needDelete) {
			// With needDelete the whole table is cleared first so it mirrors the list; without it
			// the new rows are added alongside the existing ones.
			SpotLiveEngine.followingDao.deleteAll();
		}

		for (int i = 0; i < size; i++) {
			Following following = new Following();
			following.setItemId(followingIdList.get(i));
			following.setStatus(following_status_yes);
			SpotLiveEngine.followingDao.insert(following);
		}
	}

	public static void deleteFollowingFromItemId(Long itemId) {
		Following following = getFollowingFromItemId(itemId);
		// Only the first matching row is removed.
		if (following != null) {
			SpotLiveEngine.followingDao.delete(following);
		}
	}

	public static int getFollowingImgResouse(Long itemId) {
		Following following = getFollowingFromItemId(itemId);
		// Not followed maps to the following_icon drawable and followed to follow, both looked up
		// by name through ResourceRegistry.
		if (following == null) {
			return ResourceRegistry.getResourceId("R.drawable.following_icon");
		}

		return ResourceRegistry.getResourceId("R.drawable.follow");
	}

	public static boolean hasFollowed(Long itemId) {
		Following following = getFollowingFromItemId(itemId);
		return following != null;
	}

}
