/*
 * Keeps server-sent ratings in the local database and builds and sends rating and delete-rating
 * requests. saveRatingsJson parses a JSON array of ratings. For each entry it looks up a stored
 * row by item id and rating id through getRatingsFromRatingId, then inserts a new row or copies
 * the fields onto the stored one. All reads and writes go through the shared
 * SpotLiveEngine.ratingsDao. The send methods first check login: without it they open
 * LoginUiActivity, and otherwise they wrap the payload as a one-element array of {formname, data}
 * and hand it to MousekeTools.sendToServer.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.handler.DalratorRatings;
import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.sdk.ormdb.entities.CoreData.RatingsDao;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingTools {

	// 解析评论数据并写入数据库（已存在则更新）
	public static void saveRatingsJson(String responseData, Long itemId) {
		// One try surrounds the whole loop, so the first exception (bad JSON, a non-object
		// element, a missing required key) stops the remaining entries, while entries already
		// written stay in the database.
		try {
			JSONArray jsonArray = new JSONArray(responseData);
			int simpleLength = jsonArray.length();
			for (int i = 0; i < simpleLength; i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				Ratings ratings = new Ratings();
				// Optional keys: when a key is absent, the matching Ratings field is never set on
				// the new object.
				if (object.has("created")) {
					String simpleValue = object.getString("created");
					simpleValue = simpleValue == "null"? "0":simpleValue;
					ratings.setCreatedTime(simpleValue);
				}
				if (object.has("description")) {
					String simpleValue = object.getString("description");
					simpleValue = simpleValue == "null"? "":simpleValue;
					ratings.setDescription(simpleValue);
				}
				if (object.has("evaluation")) {
					String simpleValue = object.getString("evaluation");
					simpleValue = simpleValue == "null"? "":simpleValue;
					ratings.setEvaluation(simpleValue);
				}
				if (object.has("modified")) {
					String simpleValue = object.getString("modified");
					simpleValue = simpleValue == "null"? "0":simpleValue;
					ratings.setModifiedTime(simpleValue);
				}
				if (object.has("socialUser")) {
					ratings.setSocialUser(object.getString("socialUser"));
				}
				// item_id, rating and rating_id are required; getLong/getInt throw JSONException
				// when they are missing, which ends the batch.
				Long rating_itemId = object.getLong("item_id");
				ratings.setItemId(rating_itemId);
				ratings.setRating(object.getInt("rating"));
				Long rating_rating_id = object.getLong("rating_id");
				ratings.setRatingId(rating_rating_id);
				
				// The upsert key is the (item_id, rating_id) pair read from each entry, so the
				// same rating sent twice updates one row instead of adding a second.
				Ratings ratingsItem = getRatingsFromRatingId(rating_itemId,rating_rating_id);
				if (ratingsItem == null) {
					SpotLiveEngine.ratingsDao.insert(ratings);
					AyLog.d("Rating","insert成功");
				} else {
					// The stored entity is reused so its database identity is kept and only its
					// fields change.
					updateRatingItem(ratingsItem, ratings);
					AyLog.d("Rating","update成功");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			AyLog.d("Rating","Exception:"+e.getMessage());
		}
	}
	
	/**
	 * Copies every field, including ones the JSON entry lacked, from the parsed object onto the
	 * stored entity before updating it.
	 */
	private static void updateRatingItem(Ratings ratingsItem,Ratings ratingsnew) {
		ratingsItem.setCreatedTime(ratingsnew.getCreatedTime());
		ratingsItem.setDescription(ratingsnew.getDescription());
		ratingsItem.setEvaluation(ratingsnew.getEvaluation());
		ratingsItem.setItemId(ratingsnew.getItemId());
		ratingsItem.setModifiedTime(ratingsnew.getModifiedTime());
		ratingsItem.setRating(ratingsnew.getRating());
		ratingsItem.setRatingId(ratingsnew.getRatingId());
		ratingsItem.setSocialUser(ratingsnew.getSocialUser());
		SpotLiveEngine.ratingsDao.update(ratingsItem);
	}
	
	// 通过item_id和评论id,查找Ratings
	public static Ratings getRatingsFromRatingId(Long itemId,Long ratingId) {
		List<Ratings> list = SpotLiveEngine.ratingsDao.queryBuilder().where(
				RatingsDao.Properties.ItemId.eq(itemId),RatingsDao.Properties.ratingId.eq(ratingId)).list();
		// An empty result gives null; if duplicates exist, only the first row is returned.
		return list.size() == 0 ? null: list.get(0);
	}
	
	// 通过边接口item_id，查找数据库中最大的modified
	public static String getMaxTimeFromRatings(Long itemId) {
		// Starting at 0 means an item with no stored ratings yields "0"; for modified times "120",
		// "300", "45" the result is "300".
		int maxTime = 0;
		List<Ratings> ratingsList = getRatingsFromItemId(itemId);
		for (Ratings ratings : ratingsList) {
			// parseInt throws NumberFormatException for a null, non-numeric or out-of-int-range
			// modified time, and nothing here catches it.
			int simpleMaxTime = Integer.parseInt(ratings.getModifiedTime());
			maxTime = simpleMaxTime > maxTime ? simpleMaxTime : maxTime;
		} 
		return maxTime+"";
	}
	
	// 通过item_id，查找数据库中的所有数据
	public static List getRatingsFromItemId(Long itemId) {
		// Rows come back in ascending Id order.
		List<Ratings> ratingsList = SpotLiveEngine.ratingsDao.queryBuilder()
				.where(RatingsDao.Properties.ItemId.eq(itemId), RatingsDao.Properties.ItemId.eq(itemId))
				.orderAsc(RatingsDao.Properties.Id) 
				.build().list(); 
		AyLog.d("RatingTools", "ratings:"+ratingsList.size());
		return ratingsList;
	}

	public static void sendRatingRequest(DalratorRatings dalratorRatings, final RatingListener ratingListener, Context context) {
		// When not logged in, only the login screen is opened and nothing is sent, so the caller
		// has to resend after login.
		if (!DalratorLoginAdapter.hasLogin()) {
			Intent intent = new Intent();
			intent.setClass(context, LoginUiActivity.class);
			context.startActivity(intent);
		} else {
			String result = makeRatingJson(dalratorRatings).toString();
			AyLog.d("RatingTools", "result:"+result);
			AyLog.d("RatingTools", "itemId:"+dalratorRatings.getItemId());
			// The JSON text, item id, the tag "send_rating" and the listener are packaged by
			// saveRatingJson, and sendToServer sends the result.
			MousekeTools.sendToServer(MousekeTools.saveRatingJson(result, 1, dalratorRatings.getItemId() , "send_rating", ratingListener));
		}
	}

	public static void sendDeleteRatingRequest(Long itemId, Long ratingId, final RatingListener ratingListener, Context context) {
		if (!DalratorLoginAdapter.hasLogin()) {
			Intent intent = new Intent();
			intent.setClass(context, LoginUiActivity.class);
			context.startActivity(intent);
		} else {
			String result = makeDeleteRatingJson(itemId, ratingId).toString();
			AyLog.d("RatingTools", "result:"+result);
			AyLog.d("RatingTools", "itemId:"+itemId);
			MousekeTools.sendToServer(MousekeTools.saveRatingJson(result, 1, itemId , "delete_rating", ratingListener));
		}
	}
	
	/**
	 * Produces [{"formname": FROM_NAME, "data": {"item_id": 5, "rating_id": 9, "action": 2}}] for
	 * item 5 and rating 9; on JSONException the trace is printed and a possibly empty array is
	 * returned.
	 */
	private static JSONArray makeDeleteRatingJson(Long itemId,Long comment_id) {
		JSONObject data = new JSONObject();
		JSONObject obj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			data.put("item_id", itemId);
			data.put("rating_id", comment_id);
			data.put("action", 2);
			obj.put("formname", DalratorRatings.FROM_NAME);
			obj.put("data", data);
			jsonArray.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * Same envelope as the delete payload, but data carries item_id, rating and evaluation and has
	 * no action key.
	 */
	public static JSONArray makeRatingJson(DalratorRatings dalratorRatings) {
		JSONObject data = new JSONObject();
		JSONObject obj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			data.put("item_id", dalratorRatings.getItemId());
			data.put("rating", dalratorRatings.getRating());
			data.put("evaluation", dalratorRatings.getEvaluation());
			obj.put("formname", DalratorRatings.FROM_NAME);
			obj.put("data", data);
			jsonArray.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
	

}
