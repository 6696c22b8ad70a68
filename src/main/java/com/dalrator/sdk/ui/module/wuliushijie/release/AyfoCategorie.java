/*
 * Parses a JSON array of categories into AyfoCategorie objects holding an id and a short
 * description; keys absent from an entry leave 0 or null.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyfoCategorie {

	public long id;
	public String shortDescription;

	public static List getAyfoCategories(String ayfoJson){
		
		if (ayfoJson == null || "".equals(ayfoJson) || "null".equals(ayfoJson)) {
			
			return null;
		}
		
		List list = new ArrayList();
		try {
			JSONArray jsonArray = new JSONArray(ayfoJson);
			
			int length = jsonArray.length();
			
			for (int i = 0; i < length; i++) {
				JSONObject jay = jsonArray.optJSONObject(i);
				
				AyfoCategorie ayfoCategorie = new AyfoCategorie();
				if(jay.has("id")){
					ayfoCategorie.id = jay.getLong("id");
				}
				if(jay.has("shortDescription")){
					ayfoCategorie.shortDescription = jay.getString("shortDescription");
				}
				
				list.add(ayfoCategorie);
			}
		} catch (JSONException e) {
			// A parse failure ends the loop early, and the categories read before it are still
			// returned.
			e.printStackTrace();
		}
		
		return list;
	
	}
	
}
