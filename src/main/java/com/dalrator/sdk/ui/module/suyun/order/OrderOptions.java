/*
 * Maps one JSON object whose keys are Chinese labels onto the string fields of OrderOptions. Every
 * value, including distances and amounts, is read with getString, and no field is converted
 * further.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderOptions {
	public String totalDis;
	public String totalMoney;
	public String payWay;
	public String carName;
	public String demand;
	public String time;
	public String message;
	public String baseMoney;
	public String morePrice;
	
	/**
	 * Returns null for null or empty input, otherwise a new object. Keys are read in a fixed
	 * order, from totalDis to morePrice. The first JSONException is printed, and every field after
	 * it stays null. For example, if the value for payWay cannot be read, totalDis and totalMoney
	 * are kept and the other six fields stay null.
	 */
	public static OrderOptions getOrderOptions(String optionsJson){
		OrderOptions orderOptions = null;
		if(optionsJson != null && !"".equals(optionsJson)){
			orderOptions = new OrderOptions();
			try {
				JSONObject optionsObject = new JSONObject(optionsJson);
				if(optionsObject.has("总里程")){
					orderOptions.totalDis = optionsObject.getString("总里程");
				}
				if(optionsObject.has("总金额")){
					orderOptions.totalMoney = optionsObject.getString("总金额");
				}
				if(optionsObject.has("支付方式")){
					orderOptions.payWay = optionsObject.getString("支付方式");
				}
				if(optionsObject.has("汽车类型")){
					orderOptions.carName = optionsObject.getString("汽车类型");
				}
				if(optionsObject.has("特殊要求")){
					orderOptions.demand = optionsObject.getString("特殊要求");
				}
				if(optionsObject.has("用车时间")){
					orderOptions.time = optionsObject.getString("用车时间");
				}
				if(optionsObject.has("留言内容")){
					orderOptions.message = optionsObject.getString("留言内容");
				}
				if(optionsObject.has("起步价")){
					orderOptions.baseMoney = optionsObject.getString("起步价");
				}
				if(optionsObject.has("超里程费")){
					orderOptions.morePrice = optionsObject.getString("超里程费");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderOptions;
	}
}
