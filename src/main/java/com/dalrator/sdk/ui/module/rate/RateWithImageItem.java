/*
 * Models one rating row and parses a JSON array string into a list of such rows. For each array
 * element, a new item is made and every key present is copied into it. Missing keys leave fields
 * at null, or at 0 for status. The "images" value is passed to MerchantsImage.getMerchantsImages.
 * The literal text "null" in message or reply is stored as an empty string.
 */
package com.dalrator.sdk.ui.module.rate;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.MerchantsImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateWithImageItem {
	private List images;
	private String message;
	private String modifyTime;
	/**
	 * The ratings are boxed Doubles, so they stay null when their key is absent. The int status
	 * field defaults to 0 instead.
	 */
	private Double priceRating;
	private Double qualityRating;
	private String reply;
	private String timestamp;
	private String id;
	private String visitor;
	private int status;

	/**
	 * Always returns a non-null list. A JSONException stops the loop, and only items already added
	 * are returned. For example, if the third of five elements has a non-numeric priceRating, the
	 * list holds two items.
	 */
	public static List getRateWithImageItems(String merbody_rows) {
		List rateWithImageItems = new ArrayList();
		try {
			JSONArray jsonArray = new JSONArray(merbody_rows);
			int len = jsonArray.length();
			JSONObject jsonObject;
			for (int i = 0; i < len; i++) {
				RateWithImageItem rateWithImageItem = new RateWithImageItem();
				jsonObject = jsonArray.optJSONObject(i);

				if (jsonObject.has("id")) {
					rateWithImageItem.setId(jsonObject.getString("id"));
				}
				if (jsonObject.has("images")) {
					String item_images = jsonObject.getString("images");

					rateWithImageItem.setImages(MerchantsImage
							.getMerchantsImages(item_images));

				}
				if (jsonObject.has("message")) {
					String message = jsonObject.getString("message");
					// The literal string "null" is stored as an empty string, so callers get ""
					// rather than that text.
					if (message.equals("null"))
						message = "";
					rateWithImageItem.setMessage(message);
				}
				if (jsonObject.has("modifyTime")) {
					rateWithImageItem.setModifyTime(jsonObject
							.getString("modifyTime"));
				}
				if (jsonObject.has("priceRating")) {
					rateWithImageItem.setPriceRating(jsonObject
							.getDouble("priceRating"));
				}
				if (jsonObject.has("qualityRating")) {
					rateWithImageItem.setQualityRating(jsonObject
							.getDouble("qualityRating"));
				}
				if (jsonObject.has("reply")) {
					String reply = jsonObject.getString("reply");
					// The same "null"-to-empty mapping as for message.
					if (reply.equals("null"))
						reply = "";
					rateWithImageItem.setReply(reply);
				}
				if (jsonObject.has("status")) {
					rateWithImageItem.setStatus(jsonObject.getInt("status"));
				}
				if (jsonObject.has("timestamp")) {
					rateWithImageItem.setTimestamp(jsonObject
							.getString("timestamp"));
				}
				if (jsonObject.has("visitor")) {
					rateWithImageItem.setVisitor(jsonObject
							.getString("visitor"));
				}
				// An item is added only after all its keys are read, so an element that throws
				// partway through is left out of the list.
				rateWithImageItems.add(rateWithImageItem);
			}
		} catch (JSONException e) {
			// The error is logged under this class's simple name and then printed, and the partial
			// list is still returned below.
			AyLog.d(RateWithImageItem.class.getSimpleName(), e.getMessage());
			e.printStackTrace();
		}
		return rateWithImageItems;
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

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVisitor() {
		return visitor;
	}

	public void setVisitor(String visitor) {
		this.visitor = visitor;
	}

	public Double getPriceRating() {
		return priceRating;
	}

	public void setPriceRating(Double priceRating) {
		this.priceRating = priceRating;
	}

	public Double getQualityRating() {
		return qualityRating;
	}

	public void setQualityRating(Double qualityRating) {
		this.qualityRating = qualityRating;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
