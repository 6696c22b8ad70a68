/*
 * Holds one shop order read from a JSON array of orders, and turns its numeric codes into display
 * labels. getShopOrdersFromJsonResult builds each ShopOrder by copying only the keys each object
 * has, hands the detail text to Goods for the goods list, and keeps only orders that got an
 * orderKey. The label getters call their init method before each lookup, which fills the three
 * label maps on demand, so no setup call is needed. getCreateTimeDate passes createTime, a seconds
 * timestamp held as text, to getStrTime to get a formatted date.
 */
package com.dalrator.sdk.pay;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrder {

	String tradeNo;

	/**
	 * Goods read from the order's detail text; stays null when the JSON had no detail key.
	 */
	List currentGoodsList;

	int id;
	String orderKey;
	String createTime;
	/**
	 * Boxed, so it stays null when the JSON gave no totalMoney.
	 */
	Double totalMoney;
	/**
	 * Status code used as the key into statesMap; the constants further down name the same codes.
	 */
	int orderStatus;
	String yundanNum;
	/**
	 * Payment code; only 1 and 2 have labels in getPaymentString.
	 */
	int payment;
	String address;
	/**
	 * Delivery code; 1 to 3 have labels in getDeliveryAtString.
	 */
	int deliveryAt;
	int invoiceType;
	String invoiceTitle;
	String consignee;
	String phone;

	String kuaidiCompany;

	/**
	 * StatesMap
	 * 
	 * 1 未付款 2 已支付 3 已发货 4 完成 5 申请退货中 6 办理退货中 7 完成退货 8 未安装
	 */
	Map statesMap;

	/**
	 * Creates the map on first use and puts all eight entries again on every call; put replaces
	 * equal keys, so repeated calls still leave exactly eight entries.
	 */
	private void initStatesMap() {
		if (statesMap == null) {
			statesMap = new HashMap();
		}

		// The int keys are autoboxed to Integer, which matches the autoboxed int that
		// getOrderStatusString passes to get.
		statesMap.put(1, "未付款");
		statesMap.put(2, "已支付");
		statesMap.put(3, "已发货");
		statesMap.put(4, "完成");
		statesMap.put(5, "申请退货中");
		statesMap.put(6, "办理退货中");
		statesMap.put(7, "完成退货");
		statesMap.put(8, "未安装");

	}

	/**
	 * 1 取消订单 2 退款/退货 3 无 4 退款/退货 5 已申请退货 6 办理退货中 7 完成退货 8 安装完成
	 */

	Map states_Next_Map;

	/**
	 * Fills keys 1 to 8 with the same lazy pattern as initStatesMap.
	 */
	private void initStates_Next_Map() {
		if (states_Next_Map == null) {
			states_Next_Map = new HashMap();
		}
		states_Next_Map.put(1, "取消订单");
		states_Next_Map.put(2, "退款/退货");
		states_Next_Map.put(3, "无");
		states_Next_Map.put(4, "退款/退货");
		states_Next_Map.put(5, "已申请退货");
		states_Next_Map.put(6, "办理退货中");
		states_Next_Map.put(7, "完成退货");
		states_Next_Map.put(8, "安装完成");
	}

	/**
	 * 1 去付款 2 提醒商家发货 3 确认收货 4 查看订单 5 申请退货中 6 办理退货中 7 完成退货
	 * 
	 */
	Map states_Bottom_Map;

	/**
	 * Holds only keys 1 to 7, so state 8 has no bottom label.
	 */
	private void initStates_Bottom_Map() {
		if (states_Bottom_Map == null) {
			states_Bottom_Map = new HashMap();
		}

		states_Bottom_Map.put(1, "去付款");
		states_Bottom_Map.put(2, "提醒商家发货");
		states_Bottom_Map.put(3, "确认收货");
		states_Bottom_Map.put(4, "查看订单");
		states_Bottom_Map.put(5, "申请退货中");
		states_Bottom_Map.put(6, "办理退货中");
		states_Bottom_Map.put(7, "完成退货");
	}

	/**
	 * Returns null for any state without an entry, for example 8 or hasCancle (10).
	 */
	public String getBottomOperationWithStates(int state) {
		initStates_Bottom_Map();
		return (String) states_Bottom_Map.get(state);
	}

	/**
	 * Returns null for any state outside 1 to 8.
	 */
	public String getNextOperationWithStates(int state) {
		initStates_Next_Map();
		return (String) states_Next_Map.get(state);
	}

	public List getCurrentGoodsList() {
		return currentGoodsList;
	}

	public void setCurrentGoodsList(List currentGoodsList) {
		this.currentGoodsList = currentGoodsList;
	}

	public String getKuaidiCompany() {
		return kuaidiCompany;
	}

	public void setKuaidiCompany(String kuaidiCompany) {
		this.kuaidiCompany = kuaidiCompany;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPayment() {
		return payment;
	}

	/**
	 * Returns null for any code other than 1 or 2, including the default 0 of an order whose JSON
	 * had no payment key.
	 */
	public String getPaymentString() {
		String paymentString = null;

		switch (payment) {
		case 1:
			paymentString = "支付宝快捷支付";
			break;
		case 2:
			paymentString = "银联支付";
			break;
		}
		return paymentString;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDeliveryAt() {
		return deliveryAt;
	}

	/**
	 * Unlike getPaymentString, this returns the empty string, not null, for codes other than 1 to
	 * 3.
	 */
	public String getDeliveryAtString() {
		String string = "";

		switch (deliveryAt) {
		case 1:
			string = "周末配送";
			break;
		case 2:
			string = "工作日配送";
			break;
		case 3:
			string = "工作日或周末配送";
			break;
		}
		return string;
	}

	public void setDeliveryAt(int deliveryAt) {
		this.deliveryAt = deliveryAt;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderKey() {
		return orderKey;
	}

	public void setOrderKey(String orderKey) {
		this.orderKey = orderKey;
	}

	public Double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(Double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	/**
	 * Returns null for codes without an entry, such as allOrder (0) or hasCancle (10).
	 */
	public String getOrderStatusString() {
		initStatesMap();

		return (String) statesMap.get(orderStatus);
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getYundanNum() {
		return yundanNum;
	}

	public void setYundanNum(String yundanNum) {
		this.yundanNum = yundanNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Needs createTime to be set, because getStrTime calls equals on the value it is given.
	 */
	public String getCreateTimeDate() {

		return getStrTime(createTime);
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * These are order status codes: 1 to 8 match the keys of the label maps, while 0 and 10 have
	 * no entry in any of them.
	 */
	public static final int allOrder = 0;

	// 未付款
	public static final int noPayForGoods = 1;
	// 已支付
	public static final int hasPay = 2;

	public static final int hasSendGoodsStates = 3;
	// 交易完成
	public static final int finishStates = 4;
	// 申请退货中
	public static final int returnIngStates = 5;
	// 办理退货中
	public static final int dealReturnStates = 6;
	// 完成退货
	public static final int finishReturnStates = 7;
	// 未安装
	public static final int uninstallStates = 8;

	public static final int hasCancle = 10;

	/**
	 * Formats a seconds timestamp given as decimal text in the yyyy-MM-dd HH:mm:ss pattern, in the
	 * default time zone. Empty text gives the empty string, and text that isn't a long makes
	 * Long.valueOf throw NumberFormatException.
	 */
	public static String getStrTime(String cc_time) {
		String re_time = "";

		if (cc_time.equals("")) {
			return "";
		}
		// cc_time为秒级时间戳
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lcc_time = Long.valueOf(cc_time);
		// 秒转毫秒
		lcc_time = lcc_time * 1000;
		// For example, "60" becomes 60000 ms, which formats as 1970-01-01 00:01:00 when the
		// default zone is UTC.
		re_time = sd.format(new Date(lcc_time));
		return re_time;

	}

	/**
	 * A JSONException is caught and printed, and the list built so far is returned, so bad input
	 * gives an empty or partial list instead of that exception.
	 */
	public static List getShopOrdersFromJsonResult(String jsonResult) {

		List orderList = new ArrayList();
		try {

			JSONArray jsonElements = new JSONArray(jsonResult);

			int size = jsonElements.length();

			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = (JSONObject) jsonElements.opt(i);
				ShopOrder order = new ShopOrder();

				// Each key is copied only when present, so a missing key leaves its field at the
				// default, 0 or null.
				if (jsonObject.has("id"))
					order.setId(jsonObject.getInt("id"));
				if (jsonObject.has("orderKey"))
					order.setOrderKey(jsonObject.getString("orderKey"));
				if (jsonObject.has("totalMoney"))
					order.setTotalMoney(jsonObject.getDouble("totalMoney"));
				if (jsonObject.has("orderStatus"))
					order.setOrderStatus(jsonObject.getInt("orderStatus"));
				if (jsonObject.has("express")) {

					String kuaidiCompany = jsonObject.getString("express");
					// The text "null" is replaced by a fixed label, so the view shows that label.
					if (kuaidiCompany.equals("null")) {
						kuaidiCompany = "无快递公司";
					}
					order.setKuaidiCompany(kuaidiCompany);
				}
				if (jsonObject.has("yundanNum")) {
					String yundanNum = "";

					// When getString throws, the catch leaves yundanNum as the empty string, and
					// that empty string is what the order gets.
					try {
						yundanNum = jsonObject.getString("yundanNum");
						if ("null".equals(yundanNum)) {
							yundanNum = "未提供";
						}
					} catch (Exception e) {

						if ("null".equals(yundanNum)) {
							yundanNum = "未提供";
						}
					}

					order.setYundanNum(yundanNum);
				}
				if (jsonObject.has("createTime"))
					order.setCreateTime(jsonObject.getString("createTime"));
				if (jsonObject.has("phone"))
					order.setPhone(jsonObject.getString("phone"));
				if (jsonObject.has("payment"))
					order.setPayment(jsonObject.getInt("payment"));
				if (jsonObject.has("address"))
					order.setAddress(jsonObject.getString("address"));
				if (jsonObject.has("deliveryAt"))
					order.setDeliveryAt(jsonObject.getInt("deliveryAt"));
				if (jsonObject.has("invoiceType"))
					order.setInvoiceType(jsonObject.getInt("invoiceType"));
				if (jsonObject.has("invoiceTitle"))
					order.setInvoiceTitle(jsonObject.getString("invoiceTitle"));
				if (jsonObject.has("consignee"))
					order.setConsignee(jsonObject.getString("consignee"));

				if (jsonObject.has("tradeNo"))
					order.setTradeNo(jsonObject.getString("tradeNo"));

				// The detail value is read as a string and handed to Goods.getGoodsListFromJson,
				// which turns it into the goods list.
				if (jsonObject.has("detail")) {
					String detail = jsonObject.getString("detail");
					List goodsList = Goods.getGoodsListFromJson(detail);
					order.setCurrentGoodsList(goodsList);
				}
				// Objects without an orderKey are dropped, so an array of three orders where one
				// lacks orderKey yields a list of two.
				if (order.getOrderKey() != null)
					orderList.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderList;
	}
}
