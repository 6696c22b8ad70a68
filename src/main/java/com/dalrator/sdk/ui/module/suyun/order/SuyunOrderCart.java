/*
 * Holds the cart totals, items and coupons of an order and converts them into the JSON object that
 * OrderSubmitItem embeds under cart.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuyunOrderCart {
	public Double shippingFee;
	public Double subTotal;
	public Double total;
	public String currency;
	public List items;
	public List coupons;		//优惠券
	
	/**
	 * orderCart must be non-null. Coupons are written only when the list is non-empty, and items
	 * are delegated to SuyunOrderProduct. A JSONException keeps the keys already put. A null
	 * currency or total is left out, since put with null removes the key.
	 */
	public static JSONObject getSuyunOrderCartJson(SuyunOrderCart orderCart){
		JSONObject orderCartJson = new JSONObject();
		try {
			if(orderCart.coupons != null && orderCart.coupons.size() > 0){
				orderCartJson.put("coupons", CouponItem.getArrayInOrder(orderCart.coupons));
			}
			
			orderCartJson.put("currency", orderCart.currency);
			orderCartJson.put("shippingFee", orderCart.shippingFee);
			orderCartJson.put("subTotal", orderCart.subTotal);
			orderCartJson.put("total", orderCart.total);
			orderCartJson.put("items", SuyunOrderProduct.getOrderProductJsonArray(orderCart.items));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return orderCartJson;
	}
	
}
