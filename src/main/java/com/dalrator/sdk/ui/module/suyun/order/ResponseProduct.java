/*
 * Pairs a MerchantsProduct with its ProductOrder for each element of an order's item array;
 * OrderResponseItem uses it for itemsJson.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseProduct {
	public MerchantsProduct product;
	public ProductOrder productOrder;
	
	/**
	 * Returns a list, possibly empty. Each element's product and order values are JSON strings
	 * that are parsed again. A JSONException is printed, and the items already added are kept.
	 * Elements are expected to be objects.
	 */
	public static List getResponseProducts(String orderJson){
		List products = new ArrayList();
		try {
			JSONArray orderArray = new JSONArray(orderJson);
			for(int i = 0,len =  orderArray.length();i < len;i++){
				JSONObject jsonObject = orderArray.optJSONObject(i);
				ResponseProduct responseProduct = new ResponseProduct();
				if(jsonObject.has("product")){
					responseProduct.product = MerchantsProduct.getMerchantsProduct(new JSONObject(jsonObject.getString("product")));
				}
				if(jsonObject.has("order")){
					responseProduct.productOrder = ProductOrder.getProductOrder(jsonObject.getString("order"));
				}
				products.add(responseProduct);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return products;
	}
}
