/*
 * Converts order product records between a JSON array and plain objects with public fields.
 * getSuyunOrderProducts reads each array element into a new SuyunOrderProduct, and
 * getOrderProductJsonArray writes a list of them back out under the same key names, so the two
 * methods work as a pair. No state is shared beyond the objects passed in.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuyunOrderProduct {
		
	public int groupPricingId ;
	public int pid ;
	public String price ;
	public int quantity ;
	public int relatedBoothId ;
	public int relatedCategoryId ;
	public double shippingFee ;
	public double subTotal ;
	public String type ;
	/**
	 * Written out only when it is not -1. Parsing leaves it at 0 when the key is absent, so such a
	 * product is written back with valueSetId 0.
	 */
	public int valueSetId ;
	
	/**
	 * Keys missing from an element leave the field at its Java default (0 or null). A malformed
	 * string or a value of the wrong type throws JSONException, which is caught here. The list
	 * then holds only the products completed before the failure, and an invalid array string
	 * yields an empty list.
	 */
	public static List getSuyunOrderProducts(String jsonStr) {
        List orderProducts = new ArrayList();
        try {
            JSONArray array = new JSONArray(jsonStr);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject order = (JSONObject) array.opt(i);
                SuyunOrderProduct doc = new SuyunOrderProduct();
                
                if (order.has("groupPricingId")){
                	doc.groupPricingId = (int) order.getInt("groupPricingId");
                }
                if (order.has("pid")){                	
                    doc.pid = (int) order.getInt("pid");
                }
                if (order.has("price")){                	
                    doc.price = order.getString("price");
                }
                if (order.has("quantity")){                	
                    doc.quantity = (int) order.getInt("quantity");
                }
                if (order.has("relatedBoothId")){                	
                    doc.relatedBoothId = (int) order.getInt("relatedBoothId");
                }
                if (order.has("relatedCategoryId")){                	
                    doc.relatedCategoryId = (int) order.getInt("relatedCategoryId");
                }
                if (order.has("shippingFee")){                	
                    doc.shippingFee = (double) order.getDouble("shippingFee");
                }
                if (order.has("subTotal")){                	
                    doc.subTotal = (double) order.getDouble("subTotal");
                }
                if (order.has("type")){                	
                    doc.type = order.getString("type");
                }
                if (order.has("valueSetId")){                	
                    doc.valueSetId = (int) order.getInt("valueSetId");
                }
                orderProducts.add(doc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderProducts;
    }
	
	public static JSONArray getOrderProductJsonArray(List<SuyunOrderProduct> orderProducts) {
		JSONArray jsonArr = new JSONArray();		
		int size = orderProducts.size();
		for (int i = 0; i < size; i++) {
			JSONObject json = new JSONObject();
			SuyunOrderProduct product = orderProducts.get(i);
			 // If a put throws, the keys written before it stay in json and the object is still
			 // appended below, so the array always has one entry per product, possibly partly
			 // filled.
			 try {				
				json.put("groupPricingId", product.groupPricingId);
				json.put("pid", product.pid);
				json.put("price", product.price);
				json.put("quantity", product.quantity);
				json.put("relatedBoothId", product.relatedBoothId);
				json.put("relatedCategoryId", product.relatedCategoryId);
				json.put("shippingFee", product.shippingFee);
				json.put("subTotal", product.subTotal);
				json.put("type", product.type);
				if(product.valueSetId!=-1)
					json.put("valueSetId", product.valueSetId);

	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			jsonArr.put(json);
		}
		
		return jsonArr;
	}
	
}
