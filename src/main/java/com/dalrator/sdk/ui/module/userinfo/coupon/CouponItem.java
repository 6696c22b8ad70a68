/*
 * Holds one coupon code record parsed from a JSON object, and can turn a list of such records into
 * a JSON array of their codes. getCouponItem copies each known key when present and leaves Java
 * defaults for the rest.
 */
package com.dalrator.sdk.ui.module.userinfo.coupon;

import com.dalrator.sdk.tools.AyLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponItem {
	public String after;
	public String before;
	public String code;
	public int status;// code 状态 取值0：未使用,1：已使用,2：已回收
	public double value; // 优惠额度
	public String htmlPageUID;
	public long id;
	public static final int canUse = 0, hasUse = 1, hasRecycle = 2;
	public String modification;
	public String name;

	public static JSONArray getArrayInOrder(List list) {
		JSONArray result = null;
		// Null or empty input gives null, not an empty array.
		if (list == null || list.size() == 0)
			return result;
		
		int length = list.size();
		result = new JSONArray();
		try{
			// Codes keep list order: items with codes A and B give ["A","B"]. An element that is
			// not a CouponItem throws, and the array then keeps only the codes before it.
			for(int i = 0;i < length;i++){
				CouponItem item = (CouponItem) list.get(i);
				result.put(item.code);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return result;
	}

	public static CouponItem getCouponItem(String str) {
		if (str == null || str.equals("") || str.equals("[]"))
			return null;
		// Any other text always yields an item. A missing key keeps its default, so a missing
		// status reads as 0, the same as canUse, and a missing id or value reads as 0.
		CouponItem result = new CouponItem();
		try {
			JSONObject obj = new JSONObject(str);
			if (obj.has("after"))
				result.after = obj.getString("after");
			if (obj.has("before"))
				result.before = obj.getString("before");
			if (obj.has("code"))
				result.code = obj.getString("code");
			if (obj.has("value"))
				result.value = obj.getDouble("value");
			if (obj.has("htmlPageUID")) {
				String htmlPageUID = obj.getString("htmlPageUID");
				// The text "null" is stored as an empty string, so callers see "" instead of that
				// word.
				htmlPageUID = (htmlPageUID.equals("null") ? "" : htmlPageUID);
				result.htmlPageUID = htmlPageUID;
			}
			if (obj.has("id"))
				result.id = obj.getLong("id");
			if (obj.has("modification"))
				result.modification = obj.getString("modification");
			if (obj.has("name"))
				result.name = obj.getString("name");
			if (obj.has("status"))
				result.status = obj.getInt("status");
			
		} catch (Exception e) {
			// After a parse or type error, the item is still returned with the fields set above it
			// and the rest at their defaults.
			e.printStackTrace();
			AyLog.d("优惠券", e.getMessage());
		}

		return result;
	}

	@Override
	public String toString() {
		return "CouponItem [after=" + after + ", before=" + before + ", code="
				+ code + ", htmlPageUID=" + htmlPageUID + ", id=" + id
				+ ", modification=" + modification + ", name=" + name + ", status="
				+ status + ", value=" + value + "]";
	}
	
	
}
