/*
 * Parses a JSON array of product objects into ProductsBandCoupon entries holding id, name and sku
 * when present.
 */
package com.dalrator.sdk.ui.module.userinfo.coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsBandCoupon {

	/**
	 * Boxed, so an object without id leaves it null rather than 0.
	 */
	public Long id;
	public String name;
	public String sku;

	public static List getBandCouponList(String str) {
		// Null, empty or exactly "[]" gives null; other empty arrays such as "[ ]" give an empty
		// list.
		if (str == null || "".equals(str) || "[]".equals(str)) {
			return null;
		}

		List result = new ArrayList();
		try {
			JSONArray objs = new JSONArray(str);
			int length = objs.length();
			for (int i = 0; i < length; i++) {
				ProductsBandCoupon obj = new ProductsBandCoupon();
				JSONObject data = objs.optJSONObject(i);
				if (data.has("id"))
					obj.id = data.getLong("id");
				if (data.has("name"))
					obj.name = data.getString("name");
				if (data.has("sku"))
					obj.sku = data.getString("sku");
				
				result.add(obj);
			}
		} catch (JSONException e) {
			// A JSONException ends parsing, and entries built before it stay in the returned list.
			e.printStackTrace();
		}

		return result;
	}

}
