/*
 * Turns a JSON string into a serializable holder of two lists and one up-sell string, reading
 * three optional keys. The related and cross-sell lists are set through getTags, and the up-sell
 * string comes from one entry of a nested object. Any absent key leaves its field null.
 */
package com.dalrator.sdk.tools.merchants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MechantsLinkedTags implements Serializable {
	private static final long serialVersionUID = 1L;

	List relatedTags;
	List crossSellsTags;
	public String upSellsTags;

	public static MechantsLinkedTags getMechantsLinkedTags(String json) {

		// Null or empty input yields null rather than an empty holder.
		if (json == null || (json != null && "".equals(json))) {
			return null;
		}
		MechantsLinkedTags mechantsLinkedTags = new MechantsLinkedTags();
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("relatedProductSet")) {
				mechantsLinkedTags.setRelatedTags(getTags(jsonObject
						.getString("relatedProductSet")));
			}
			if (jsonObject.has("crossSellsProductSet")) {
				mechantsLinkedTags.setCrossSellsTags(getTags(jsonObject
						.getString("crossSellsProductSet")));
			}
			if (jsonObject.has("upSellsProductSet")) {
				JSONObject upSellsjsonObject = new JSONObject(jsonObject
						.getString("upSellsProductSet"));
				Iterator<String> iter = upSellsjsonObject.keys();
				while (iter.hasNext()) {
					// Only the value of whichever key the iterator yields first is kept, because
					// the break ends the loop after one entry.
					mechantsLinkedTags.upSellsTags = (String) upSellsjsonObject
							.get(iter.next());
					break;
				}

			}
		} catch (JSONException e) {
			// On a parse error the holder filled so far is returned, not null.
			e.printStackTrace();
		}
		return mechantsLinkedTags;
	}

	private static List getTags(String string) {
		List list = new ArrayList();
		return list;
	}

	public List getRelatedTags() {
		return relatedTags;
	}

	public void setRelatedTags(List relatedTags) {
		this.relatedTags = relatedTags;
	}

	public List getCrossSellsTags() {
		return crossSellsTags;
	}

	public void setCrossSellsTags(List crossSellsTags) {
		this.crossSellsTags = crossSellsTags;
	}
}
