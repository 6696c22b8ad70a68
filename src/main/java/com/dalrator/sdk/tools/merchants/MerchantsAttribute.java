/*
 * Parses a JSON object keyed by attribute id into a list of MerchantsAttribute entries, one per
 * key. Each entry takes the valueName, type, value, attrId and label of its nested object. The key
 * itself is not stored; only the attrId read from the value is kept.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsAttribute {

	// {"valueName":"GBP","type":"60","value":"UK_OSM","attrId":"15","label":"Currency"}

	public static final String TYPE_Price = "60";

	public String valueName;// "valueName":"GBP",
	public String type;// "type":"60",
	public String value;// "value":"UK_OSM",
	public String attrId;// "attrId":"15",
	public String label;// "label":"Currency"

	/**
	 * 根据json获取商品的自定义属性列表
	 * 
	 * @param json
	 * @return
	 */
	public static List getMerchantsAttributeList(String json) {
		List attributeList = new ArrayList();
		try {
			// The input must be JSON object text, not an array. A parse failure here returns an
			// empty list.
			JSONObject jsonObject = new JSONObject(json);
			Iterator keys = jsonObject.keys();
			while (keys.hasNext()) {
				AyLog.d("Merchants", "attrs.hasNext()");
				MerchantsAttribute Merchants_Attribute = new MerchantsAttribute();
				String key = (String) keys.next();
				AyLog.d("Merchants", "key => " + key);
				// Each value must itself be an object. A JSONException here ends the loop, and
				// attributes added for earlier keys are kept.
				JSONObject jsonObject_key = jsonObject.getJSONObject(key);

				if (jsonObject_key.has("valueName")) {
					Merchants_Attribute.valueName = jsonObject_key
							.getString("valueName");
				}

				if (jsonObject_key.has("value")) {
					Merchants_Attribute.value = jsonObject_key
							.getString("value");
				}

				if (jsonObject_key.has("attrId")) {
					Merchants_Attribute.attrId = jsonObject_key
							.getString("attrId");
				}

				if (jsonObject_key.has("type")) {
					Merchants_Attribute.type = jsonObject_key.getString("type");
				}

				if (jsonObject_key.has("label")) {
					Merchants_Attribute.label = jsonObject_key
							.getString("label");
				}

				attributeList.add(Merchants_Attribute);
			}

		} catch (JSONException e) {
			// The error is printed and swallowed, so a partial list is returned without any signal
			// to the caller.
			e.printStackTrace();
		}
		AyLog.d("Merchants", "属性个数 => " + attributeList.size());
		return attributeList;
	}

}
