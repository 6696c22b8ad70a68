/*
 * Parses an order state's step history array into StepHistoric records. Each record holds a
 * check-in date, a step number and an image list built by OrderImage.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepHistoric {
	public String checkinDate;
	public int pathStep;
	public List imgs;
	
	/**
	 * Returns a list, possibly empty; a JSON error keeps the records already added. imgs is null
	 * when images is absent, and also when it is an empty string, because OrderImage returns null
	 * for that.
	 */
	public static List getStepHistorics(String historicsJson){
		List historics = new ArrayList();
		try {
			JSONArray historicsArrays = new JSONArray(historicsJson);
			for(int i = 0,len = historicsArrays.length();i < len;i++){
				JSONObject historicsObject = historicsArrays.optJSONObject(i);
				StepHistoric stepHistoric = new StepHistoric();
				if(historicsObject.has("checkinDate")){
					stepHistoric.checkinDate = historicsObject.getString("checkinDate");
				}
				if(historicsObject.has("step")){
					stepHistoric.pathStep = historicsObject.getInt("step");
				}
				
				if(historicsObject.has("images")){
					stepHistoric.imgs = OrderImage.getOrderImages(historicsObject.getString("images"));
				}
				historics.add(stepHistoric);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return historics;
	}
	
}
