/*
 * Holds one order as the server returns it and derives a display status from it.
 * getOrderResponseItem parses the order JSON and hands nested strings to SuyunSingleAddressInfo
 * (addresses), ResponseProduct (line items), Merchants (booth) and UserInfo (seller).
 * getOrderStateName reads the parsed cashTraded, paymentStatus, supportDate, shippingStatus and
 * serviceStatus to pick a label. hasRateTheDriver parses the raw opinions string again on each
 * call and keeps nothing between calls.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.Merchants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderResponseItem {
	/**
	 * The serviceStatus value checked first in getOrderStateName; it overrides every payment and
	 * delivery state.
	 */
	public static final int complete = 30;

	/**
	 * cashTraded codes used by getOrderStateName. With 100 the order goes through the same
	 * assignment and delivery checks as paymentStatus 220, while 101, 110 and 111 each map
	 * straight to one fixed label.
	 */
	public static final int cashTradedState = 100;
	public static final int cashTradedState_siji_ok = 101;
	public static final int cashTradedState_user_ok = 110;
	public static final int cashTradedState_all_ok = 111;

	public String buyerComment;
	public String deliveryInformation;
	public int cashTraded;
	public int supportDate;
	public int id;
	public String opinions;
	public String invoiceNumber;
	public String invoicedDate;
	public String options;
	public String orderDate;
	public String orderSerialNumber;
	public int orderStatus;
	public int pathStep;
	public String paymentDate;
	public String paymentInformation;
	public String paymentMode;
	public String paymentProvider;
	public int paymentStatus;
	public String purchasedFrom;
	public String serviceEnd;
	public String serviceStart;
	public int serviceStatus;
	public double shipping;
	public int shippingStatus;
	public double subTotal;
	public double totalDue;
	/**
	 * Set from the addressJson key through setAddresses; it stays null when that key is absent.
	 */
	private List addresses;
	public List products;
	public Merchants merchants;
	public UserInfo seller;// 商家

	/**
	 * Holds the two ids read from one element of the opinions array.
	 */
	class RateState {
		String ratedUserId;
		String userId;
	}

	/**
	 * Returns true when any element of the opinions JSON array has a ratedUserId equal to
	 * user.getImageId(). It returns false for null opinions, for an empty array, or when parsing
	 * fails before the first element. A parse error later on keeps the elements already read. user
	 * is dereferenced only when an element has a non-null ratedUserId.
	 */
	public boolean hasRateTheDriver(UserInfo user) {
		List rates = new ArrayList();
		try {
			if (opinions == null) {
				return false;
			}
			// opinions is a JSON array held as a string; each element may carry userId and
			// ratedUserId.
			JSONArray rateArray = new JSONArray(opinions);
			int len = rateArray.length();
			for (int i = 0; i < len; i++) {
				RateState state = new RateState();
				JSONObject rateObject = rateArray.getJSONObject(i);
				if (rateObject.has("userId")) {
					state.userId = rateObject.getString("userId");
				}
				if (rateObject.has("ratedUserId")) {
					state.ratedUserId = rateObject.getString("ratedUserId");
				}
				rates.add(state);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (rates.size() == 0) {
			return false;
		}

		for (int i = 0; i < rates.size(); i++) {
			RateState state = (RateState) rates.get(i);

			// The match is made against the user's image id, and the loop stops at the first hit.
			if (state.ratedUserId != null && state.ratedUserId.equals(user.getImageId())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * serviceStatus 30 overrides everything else. Otherwise cashTraded is tested before
	 * paymentStatus, so cashTraded 110 gives its label even when paymentStatus is 200. cashTraded
	 * 100 and paymentStatus 220 share one rule: supportDate of 0 or less gives one label; when it
	 * is positive, shippingStatus 0, 24, 25 to 28, or 14 each pick a label. Any other combination
	 * returns an empty string. For example, cashTraded 100 with supportDate 5 and shippingStatus
	 * 20 returns "".
	 */
	public static String getOrderStateName(OrderResponseItem responseItem) {
		int payStatus = responseItem.paymentStatus;
		int tradeStatus = responseItem.cashTraded;
		// supportDate serves only as a flag here, and any positive value counts as confirmed.
		int isConfirm = responseItem.supportDate;
		int deliveryStatus = responseItem.shippingStatus;
		int serviceStatus = responseItem.serviceStatus;

		String stateName = "";

		if(serviceStatus == complete){
			stateName = "已完成";
		}else{
			if (tradeStatus == cashTradedState) {
				if (isConfirm > 0) {
					if (deliveryStatus == 0) {
						stateName = "已分配";
					} else if (deliveryStatus == 24) {
						stateName = "取货中";
					} else if (deliveryStatus > 24
							&& deliveryStatus <= 28) {
						// Reached for shippingStatus 25, 26, 27 or 28.
						stateName = "运输中";
					} else if (deliveryStatus == 14) {
						stateName = "确认中";
					}
				} else {
					stateName = "分配中";
				}
			} else if (tradeStatus == cashTradedState_user_ok) {
				stateName = "货主已付款";
			} else if (tradeStatus == cashTradedState_siji_ok) {
				stateName = "司机已收款";
			} else if (tradeStatus == cashTradedState_all_ok) {
				stateName = "收款完成";
			} else if (payStatus == 200) {
				stateName = "未支付";
			} else if (payStatus == 220) {
				// Repeats the cashTraded 100 branch exactly, so both give the same label for the
				// same supportDate and shippingStatus.
				if (isConfirm > 0) {
					if (deliveryStatus == 0) {
						stateName = "已分配";
					} else if (deliveryStatus == 24) {
						stateName = "取货中";
					} else if (deliveryStatus > 24
							&& deliveryStatus <= 28) {
						stateName = "运输中";
					} else if (deliveryStatus == 14) {
						stateName = "确认中";
					}
				} else {
					stateName = "分配中";
				}
			}
		}
		return stateName;
	}

	/**
	 * Always returns an item. Each present key is copied, and absent keys keep Java defaults. A
	 * JSONException from any read not wrapped in its own try stops the parse, is printed and
	 * logged under TotalDue, and the partly filled item is returned with every later key unset.
	 */
	public static OrderResponseItem getOrderResponseItem(String responseItemJson) {
		OrderResponseItem responseItem = new OrderResponseItem();
		try {
			JSONObject responseItemObject = new JSONObject(responseItemJson);
			// addressJson, itemsJson and similar keys carry nested JSON as strings, which the
			// helper classes parse again.
			if (responseItemObject.has("addressJson")) {
				responseItem.setAddresses(SuyunSingleAddressInfo
						.getAddressList(responseItemObject
								.getString("addressJson")));
			}
			
			if(responseItemObject.has("itemsJson")){
				responseItem.products = ResponseProduct.getResponseProducts(responseItemObject.getString("itemsJson"));
			}
			
			if(responseItemObject.has("buyerComment")){
				responseItem.buyerComment = responseItemObject.getString("buyerComment");
			}
			
			if(responseItemObject.has("deliveryInformation")){
				responseItem.deliveryInformation = responseItemObject.getString("deliveryInformation");
			}
			
			if(responseItemObject.has("cashTraded")){
				responseItem.cashTraded = responseItemObject.getInt("cashTraded");
			}
			
			if(responseItemObject.has("id")){
				responseItem.id = responseItemObject.getInt("id");
			}
			
			if(responseItemObject.has("supportDate")){
				int date = 0;
				// A present but non-integer supportDate becomes 0 instead of aborting the whole
				// parse; serviceStatus, shippingStatus and totalDue use the same fallback.
				try{
					date = responseItemObject.getInt("supportDate");
				}catch(Exception e){
					
				}
					responseItem.supportDate = date;
			}
			
			if(responseItemObject.has("opinions")){
				responseItem.opinions = responseItemObject.getString("opinions");
			}
			
			if(responseItemObject.has("invoiceNumber")){
				responseItem.invoiceNumber = responseItemObject.getString("invoiceNumber");
			}
			
			if(responseItemObject.has("invoicedDate")){
				responseItem.invoicedDate = responseItemObject.getString("invoicedDate");
			}
			
			if(responseItemObject.has("options")){
				responseItem.options = responseItemObject.getString("options");
			}
			
			if(responseItemObject.has("orderDate")){
				responseItem.orderDate = responseItemObject.getString("orderDate");
			}
			
			if(responseItemObject.has("orderSerialNumber")){
				responseItem.orderSerialNumber = responseItemObject.getString("orderSerialNumber");
			}
			
			if(responseItemObject.has("orderStatus")){
				responseItem.orderStatus = responseItemObject.getInt("orderStatus");
			}
			
			// pathStep arrives as text and is parsed here. Unparsable text gives 0, which is not
			// assigned, so the field keeps its default.
			if(responseItemObject.has("pathStep")){
				String step = responseItemObject.getString("pathStep");
				int pathStep = 0;
				try{
					pathStep = Integer.parseInt(step);
				}catch(Exception e){
					
				}
				if(pathStep != 0){
					responseItem.pathStep = pathStep;
				}
			}
			
			if(responseItemObject.has("paymentDate")){
				responseItem.paymentDate = responseItemObject.getString("paymentDate");
			}
			
			if(responseItemObject.has("paymentInformation")){
				responseItem.paymentInformation = responseItemObject.getString("paymentInformation");
			}
			
			if(responseItemObject.has("paymentMode")){
				responseItem.paymentMode = responseItemObject.getString("paymentMode");
			}
			
			if(responseItemObject.has("paymentProvider")){
				responseItem.paymentProvider = responseItemObject.getString("paymentProvider");
			}
			
			if(responseItemObject.has("paymentStatus")){
				responseItem.paymentStatus = responseItemObject.getInt("paymentStatus");
			}
			
			if(responseItemObject.has("purchasedFrom")){
				responseItem.purchasedFrom = responseItemObject.getString("purchasedFrom");
			}
			
			if(responseItemObject.has("serviceEnd")){
				responseItem.serviceEnd = responseItemObject.getString("serviceEnd");
			}
			
			if(responseItemObject.has("serviceStart")){
				responseItem.serviceStart = responseItemObject.getString("serviceStart");
			}
			
			if(responseItemObject.has("serviceStatus")){
				int status = 0;
				try{
					status = responseItemObject.getInt("serviceStatus");
				}catch(Exception e){
					
				}
					responseItem.serviceStatus = status;
			}
			
			if(responseItemObject.has("shipping")){
				responseItem.shipping = responseItemObject.getDouble("shipping");
			}
			
			if(responseItemObject.has("shippingStatus")){
				int status = 0;
				try{
					status = responseItemObject.getInt("shippingStatus");
				}catch(Exception e){
					
				}
					responseItem.shippingStatus = status;
			}
			
			if(responseItemObject.has("subTotal")){
				responseItem.subTotal = responseItemObject.getDouble("subTotal");
			}
			
			// supportOptions is a JSON string whose booth entry is itself a JSON string. Any
			// exception in this block, including one from the merchants id lookup, is logged under
			// TotalDue and parsing continues with the next key. merchants stays null when booth is
			// absent.
			if(responseItemObject.has("supportOptions")){
				String supportOptionsJson = "";
				try{
					JSONObject supportOptions = new JSONObject(responseItemObject.getString("supportOptions"));
					if(supportOptions.has("booth")){
						supportOptionsJson = supportOptions.getString("booth");
						responseItem.merchants = Merchants.getMerchants(new JSONObject(supportOptionsJson));
						AyLog.d("TotalDue", "id => "+responseItem.merchants.getId());
					}
				}catch(Exception e){
					AyLog.d("TotalDue", e.getMessage());
				}
			}
			
			if(responseItemObject.has("totalDue")){
				double totalDue = 0;
				try{
					totalDue = responseItemObject.getDouble("totalDue");
				}catch(Exception e){
					
				}
					responseItem.totalDue = totalDue;
			}
			
			// sellers is read as a nested object rather than a string. Only the value under the
			// first key the iterator yields is parsed into seller.
			if(responseItemObject.has("sellers")){
				JSONObject sellers = responseItemObject.getJSONObject("sellers");
				Iterator<String> keys = sellers.keys();	//只取第一个供应商
				if(keys.hasNext()){
					responseItem.seller = UserInfo.getUserInfo(sellers.getString(keys.next()));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("TotalDue", e.getMessage());
		}

		return responseItem;
	}

	public List getAddresses() {
		return addresses;
	}

	public void setAddresses(List addresses) {
		this.addresses = addresses;
	}

}
