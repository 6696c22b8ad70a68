/*
 * Parses a JSON array of attribute sets, each read from a nested head object (setid, name) and a
 * pool whose text is handed to AyfoAttr.getAyfoAttrs.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyfoAttribute {

	public long setid;
	public String name;
	public List pool;

	public static List getAyfoAttributes(String ayfoJson){
		
		if (ayfoJson == null || "".equals(ayfoJson) || "null".equals(ayfoJson)) {
			
			return null;
		}
		
		List list = new ArrayList();
		try {
			JSONArray jsonArray = new JSONArray(ayfoJson);
			
			int length = jsonArray.length();
			
			for (int i = 0; i < length; i++) {
				JSONObject jay = jsonArray.optJSONObject(i);
				
				AyfoAttribute ayfoAttribute = new AyfoAttribute();
				if(jay.has("head")){
					// The head value is read as text and parsed again, so it may arrive either as
					// an embedded object or as a JSON string.
					JSONObject headJson = new JSONObject(jay.getString("head"));
					if(headJson.has("setid")){
						ayfoAttribute.setid = headJson.getLong("setid");
					}
					if(headJson.has("name")){
						ayfoAttribute.name = headJson.getString("name");
					}
				}
				if (jay.has("pool")) {
					// Pool stays null when the key is missing, and also when its text is empty or
					// null, because AyfoAttr returns null then.
					List pool = AyfoAttr.getAyfoAttrs(jay.getString("pool"));
					ayfoAttribute.pool = pool;
				}
				list.add(ayfoAttribute);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
}
