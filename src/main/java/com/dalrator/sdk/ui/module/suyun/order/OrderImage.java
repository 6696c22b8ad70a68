/*
 * Turns a JSON array string into a list of OrderImage records, one per element, copying height,
 * width, id, mime and ts when each key is present. StepHistoric and SuyunOrderCurrentState call it
 * for their image lists.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderImage {
	public int height;
	public int width;
	public String id;
	public String mime;
	public String ts;
	
	/**
	 * Returns null for null or empty input, otherwise a list. On a JSONException the error is
	 * printed and the list built so far is returned, so it can be partial. A missing key leaves 0
	 * or null in that field.
	 */
	public static List getOrderImages(String imgJson){
		List orderImages = null;
		if(imgJson != null && !"".equals(imgJson)){
			orderImages = new ArrayList();
			try {
				JSONArray imgArray = new JSONArray(imgJson);
				for(int i = 0,len = imgArray.length();i < len;i++){
					OrderImage image = new OrderImage();
					JSONObject imgObject = imgArray.getJSONObject(i);
					if(imgObject.has("height")){
						image.height = imgObject.getInt("height");
					}
					if(imgObject.has("width")){
						image.width = imgObject.getInt("width");
					}
					if(imgObject.has("id")){
						image.id = imgObject.getString("id");
					}
					if(imgObject.has("mime")){
						image.mime = imgObject.getString("mime");
					}
					if(imgObject.has("ts")){
						image.ts = imgObject.getString("ts");
					}
					orderImages.add(image);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderImages;
	}
	
}
