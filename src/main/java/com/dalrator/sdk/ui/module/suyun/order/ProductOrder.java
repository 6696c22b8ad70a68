/*
 * Parses one product's order entry from a JSON object string into price, type, ids, quantity,
 * shipping fee and subtotal. The class is Serializable with a fixed serialVersionUID.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	public double price;
	public String type;
	public int valueSetId;
	public int groupPricingId;
	public int quantity;
	public double shippingFee;
	public double subTotal;
	public int pid;

	/**
	 * Always returns an object. Keys are read in order, from price to pid. A malformed string, or
	 * a value of the wrong type, prints the error and leaves that field and every later one at 0
	 * or null. For example, a non-numeric quantity keeps price, type, valueSetId and
	 * groupPricingId but leaves shippingFee, subTotal and pid unset.
	 */
	public static ProductOrder getProductOrder(String orderJson) {
		ProductOrder productOrder = new ProductOrder();
		try {
			JSONObject orderObject = new JSONObject(orderJson);
			if(orderObject.has("price")){
				productOrder.price = orderObject.getDouble("price");
			}
			
			if(orderObject.has("type")){
				productOrder.type = orderObject.getString("type");
			}
			
			if(orderObject.has("valueSetId")){
				productOrder.valueSetId = orderObject.getInt("valueSetId");
			}
			
			if(orderObject.has("groupPricingId")){
				productOrder.groupPricingId = orderObject.getInt("groupPricingId");
			}
			
			if(orderObject.has("quantity")){
				productOrder.quantity = orderObject.getInt("quantity");
			}
			
			if(orderObject.has("shippingFee")){
				productOrder.shippingFee = orderObject.getDouble("shippingFee");
			}
			
			if(orderObject.has("subTotal")){
				productOrder.subTotal = orderObject.getDouble("subTotal");
			}
			
			if(orderObject.has("pid")){
				productOrder.pid = orderObject.getInt("pid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productOrder;
	}
}
