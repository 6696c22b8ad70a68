/*
 * Builds the top-level AyfoCloud from one JSON object by delegating its categories array to
 * AyfoCategorie and its attributeSet array to AyfoAttribute, each passed on as JSON text. The
 * class also holds string constants grouped by address and otherInfo prefixes; getAyfoCloud itself
 * reads none of them.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AyfoCloud {

	public List categories;
	public List attributeSet;
	
	
	public static final String address_object = "OBJECT";

	public static final String address_name = "NAME";
	public static final String address_phone = "PHONE";

	public static final String address_lon = "LON";
	public static final String address_lat = "LAT";
	public static final String address_street = "STREET";
	public static final String address_street2 = "STREET2";

	public static final String address_start_attr = "STARTPOINT";
	public static final String address_end_attr = "ENDPOINT";
	
	public static final String otherInfo_attr = "OTHERINFO";

	public static final String otherInfo_carType = "CARTYPE";
	public static final String otherInfo_UseTime = "USETIME";
	public static final String otherInfo_message = "MESSAGE";
	public static final String otherInfo_GoodsValue = "GOODSVALUE";
	
	public static final String otherInfo_Mileage = "MILEAGE";
	public static final String otherInfo_tiji = "VOLUME";

	
	public static AyfoCloud getAyfoCloud(String ayfoJson){
		
		if (ayfoJson == null || "".equals(ayfoJson) || "null".equals(ayfoJson)) {
			
			// Null, empty or literal null input returns null; any other input returns an object,
			// even when parsing fails partway.
			return null;
		}
		
		AyfoCloud ayfoCloud = new AyfoCloud();
		try {
			JSONObject jsonObject = new JSONObject(ayfoJson);
			
			//categories
			if (jsonObject.has("categories")) {
				// getString returns the array's JSON text here, which the child parser reads
				// again; a missing key leaves the list null.
				String categories = jsonObject.getString("categories");
				ayfoCloud.categories = AyfoCategorie.getAyfoCategories(categories);
			}
			
			//attributeSet
			if (jsonObject.has("attributeSet")) {
				String attributeSet = jsonObject.getString("attributeSet");
				ayfoCloud.attributeSet = AyfoAttribute.getAyfoAttributes(attributeSet);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		
		}
		
		return ayfoCloud;
	}
	
}
