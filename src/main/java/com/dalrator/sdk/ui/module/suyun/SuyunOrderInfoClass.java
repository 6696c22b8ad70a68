/*
 * Holds one freight order's data: distance, pricing, who placed it, payment state, car, route,
 * extra requirements and a note. The constructor decides orderIsWho by comparing the engine's
 * secret key with a literal. getDemand and getCommon turn the requirement flags and the note into
 * display text and fall back to "暂无" when there is nothing to show.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.engine.SpotLiveEngine;

public class SuyunOrderInfoClass {
	
//	总里程
	private double totalDistance;
	/**
	 * These server-side values are static and shared by every instance, separate from the
	 * per-instance pricing fields below.
	 */
	public static double serverBaseMoney;
	public static double serverBaseDistance;
	public static double serverMorePrice;
	public static String serverCarName;
	
	/**
	 * Per-order pricing is read by the fare estimate screen: a base fare, the kilometres it
	 * covers, and a price per kilometre beyond that. All three are 0.0 until set, so the fare
	 * shows 0 when nothing is assigned.
	 */
	public double baseMoney =	0.0;
	public double baseDistance =0.0;
	public double morePrice =	0.0;
	
//	订单金额
	private double moneyForOrder;
	
	
	
//	订单类型
	private int orderType;
	public static final int orderTypeUser = 1;
	public static final int orderTypeSiji = 2;
	
	
//	创建订单的时间
	private String createTime;
	/**
	 * The default of 2 is always overwritten by the constructor.
	 */
	public int orderIsWho =2;
	public static final int orderIsSiji = 1;//1为司机下单
	public static final int orderIsChengke = 2;//2为乘客下单
//	用车时间
	private String chooseTime;
	
//	付款/支付 状态
	private int payState;
	public static final int payState_noPay=1;//未付款
	public static final int payState_hasPay = 2;//已付款
	
	public boolean isUseCarSoon = true;
	
//	所需车辆
	private String carName;
	
//	订单信息
	private SuyunRoute suyunRoute;
	
//	需求
	private boolean  needPost; // 是否需要搬运
	
	private boolean needForm; // 是否回单
	
	public SuyunOrderInfoClass(){
		// SpotLiveEngine.SecretKey must be non-null here. When it equals this literal the order
		// counts as placed by the passenger; any other key marks it as placed by the driver.
		if(SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")){
			orderIsWho = orderIsChengke;
		}else{
			orderIsWho = orderIsSiji;
		}
	}
	
	/**
	 * Maps the two flags to text. Both set gives "需要搬运 , 需要回单", a single flag gives only its
	 * phrase, and neither gives "暂无".
	 */
	public String getDemand(){
		
		StringBuffer buffer = new StringBuffer();
		if(needPost){
			if(needForm){
				buffer.append("需要搬运 , ");
				buffer.append("需要回单");
			}else{
				buffer.append("需要搬运");
			}
		}else{
			if(needForm){
				buffer.append("需要回单");
			}else{
				buffer.append("暂无");
			}
		}
		return buffer.toString().trim();
		
	}
	
	public double getTotalDistance() {
		return totalDistance;
	}
	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}
	public double getMoneyForOrder() {
		return moneyForOrder;
	}
	public void setMoneyForOrder(double moneyForOrder) {
		this.moneyForOrder = moneyForOrder;
	}
	 
	
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	 
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	 
	public int getPayState() {
		return payState;
	}
	public void setPayState(int payState) {
		this.payState = payState;
	}
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public SuyunRoute getSuyunRoute() {
		return suyunRoute;
	}
	public void setSuyunRoute(SuyunRoute suyunRoute) {
		this.suyunRoute = suyunRoute;
	}
	
	public String getChooseTime() {
		return chooseTime;
	}
	public void setChooseTime(String chooseTime) {
		this.chooseTime = chooseTime;
	}
	public boolean isNeedPost() {
		return needPost;
	}
	public void setNeedPost(boolean needPost) {
		this.needPost = needPost;
	}
	public boolean isNeedForm() {
		return needForm;
	}
	public void setNeedForm(boolean needForm) {
		this.needForm = needForm;
	}
	
	private String common;
	
	public String getCommon() {
		// A null or empty note is replaced by "暂无" and stored back into the field, so the getter
		// changes the object's state.
		if(common == null || common.equals("")){
			common = "暂无";
		}
		return common;
	}
	
	public void setCommon(String common) {
		this.common = common;
	}

}
