/*
 * Turns a JSON object whose values are themselves objects into a list of AyfoAttr, one per key,
 * copying the optional id, code and label of each inner object; the outer keys themselves are
 * dropped. AyfoAttribute passes each pool string through here.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AyfoAttr {

	public long id;
	public String code;
	public String label;

	public static List getAyfoAttrs(String ayfoJson){
		
		// Null, empty or the literal text null yield null rather than an empty list.
		if (ayfoJson == null || "".equals(ayfoJson) || "null".equals(ayfoJson)) {
			
			return null;
		}
		
		List list = new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(ayfoJson);
			
			Iterator iterator = jsonObject.keys();
			String key = null;
			while (iterator.hasNext()) {
				key = (String)iterator.next();
				JSONObject poolJson = jsonObject.getJSONObject(key);
				AyfoAttr ayfoAttr = new AyfoAttr();
				if(poolJson.has("id")){
						ayfoAttr.id = poolJson.getLong("id");
				}
				if(poolJson.has("code")){
					ayfoAttr.code=poolJson.getString("code");
				}
				if(poolJson.has("label")){
					ayfoAttr.label=poolJson.getString("label");
				}
				
				list.add(ayfoAttr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

}
