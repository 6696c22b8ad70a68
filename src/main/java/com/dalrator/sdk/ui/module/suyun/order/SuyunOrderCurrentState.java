/*
 * Parses the current state of a shipment from a JSON object string. Images go through OrderImage,
 * the step history through StepHistoric, the related user through UserInfo and the shipping log
 * through SuyunOrderStepTime. Every other key is stored as text except supportDealStatus, which is
 * read as an int. Unlike OrderResponseItem, pathStep, supportDate and shippingStatus stay strings
 * here.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AyLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuyunOrderCurrentState {
	public List orderImages;
	public List historics;
	public String pathStep;
	public String dropComment;
	public String supportDate;
	public String deviceUser;
	public String supportUser;
	public int supportDealStatus;
	public String shippingStatus;
	public String supportDealDate;
	public UserInfo suyunRelatedUser;
	public List orderStepTimes;
	
	/**
	 * Returns null for null or empty input, otherwise an object. Keys are read in a fixed order,
	 * from images to shippingLog. The first JSONException is printed and logged, and every key
	 * after it stays unset. For example, a non-numeric supportDealStatus leaves shippingStatus,
	 * supportDealDate, suyunRelatedUser and orderStepTimes null while the earlier fields are kept.
	 */
	public static SuyunOrderCurrentState getSuyunOrderCurrentState(String stateJson){
		SuyunOrderCurrentState state = null;
		if(stateJson != null && !stateJson.equals("")){
			state = new SuyunOrderCurrentState();
			try {
				JSONObject jsonState = new JSONObject(stateJson);
				if(jsonState.has("images")){
					state.orderImages = OrderImage.getOrderImages(jsonState.getString("images"));
				}
				if(jsonState.has("stepHistoric")){
					state.historics = StepHistoric.getStepHistorics(jsonState.getString("stepHistoric"));
				}
				if(jsonState.has("pathStep")){
					state.pathStep = jsonState.getString("pathStep");
				}
				if(jsonState.has("dropComment")){
					state.dropComment = jsonState.getString("dropComment");
				}
				
				if(jsonState.has("supportDate")){
					state.supportDate = jsonState.getString("supportDate");
				}
				if(jsonState.has("supportUser")){
					state.supportUser = jsonState.getString("supportUser");
				}
				if(jsonState.has("deviceUser")){
					state.deviceUser = jsonState.getString("deviceUser");
				}
				
				if(jsonState.has("supportDealStatus")){
					state.supportDealStatus = jsonState.getInt("supportDealStatus");
				}
				
				if(jsonState.has("shippingStatus")){
					state.shippingStatus = jsonState.getString("shippingStatus");
				}
				
				if(jsonState.has("supportDealDate")){
					state.supportDealDate = jsonState.getString("supportDealDate");
				}
				
				if(jsonState.has("relatedUser")){
					state.suyunRelatedUser = UserInfo.getUserInfo(jsonState.getString("relatedUser"));
				}
				
				if(jsonState.has("shippingLog")){
					state.orderStepTimes = SuyunOrderStepTime.getSuyunOrderStepTime(jsonState.getString("shippingLog"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				AyLog.d("SuyunOrderCurrentState", e.getMessage());
			}
		}
		return state;
	}
}
