/*
 * Coupon record with getters and setters, plus a static parser that turns a JSON array string into
 * a list of these records. The parser reads each array element as an object and copies only the
 * keys present, so absent fields keep their Java defaults. It derives the hasUsed flag from the
 * number field. Several fields come from the generic keys option3 to option9 rather than from
 * named keys.
 */
package com.dalrator.sdk.helpers;

import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldCoupon {

	long id ;
	String title ;
	String subtitle ;
	String startDate ;
	String endDate ;
	String modifyTime ;
	/**
	 * Stays 0 when the JSON object has no parentId key.
	 */
	long parentId = 0 ;
	int number ;
	String couponCode ;
	int couponRest ;
	int couponNumForEveryBody ;
	String couponUseStartTime ;
	String couponUseEndTime ;
	String couponDesc ;
	String couponKey;
	/**
	 * The parser sets this when number is 0 or unreadable; an absent number key leaves it false.
	 */
	public boolean hasUsed = false ;

	public String getCouponKey() {
		return couponKey;
	}

	public void setCouponKey(String couponKey) {
		this.couponKey = couponKey;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public int getCouponRest() {
		return couponRest;
	}

	public void setCouponRest(int couponRest) {
		this.couponRest = couponRest;
	}

	public int getCouponNumForEveryBody() {
		return couponNumForEveryBody;
	}

	public void setCouponNumForEveryBody(int couponNumForEveryBody) {
		this.couponNumForEveryBody = couponNumForEveryBody;
	}

	public String getCouponUseStartTime() {
		return couponUseStartTime;
	}

	public void setCouponUseStartTime(String couponUseStartTime) {
		this.couponUseStartTime = couponUseStartTime;
	}

	public String getCouponUseEndTime() {
		return couponUseEndTime;
	}

	public void setCouponUseEndTime(String couponUseEndTime) {
		this.couponUseEndTime = couponUseEndTime;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}
	
    /**
     * Never negative after parsing, because the parser clamps negative and unreadable values to 0.
     */
    int usedNumber ;
    public int getUsedNumber() {
		return usedNumber;
	}

	public void setUsedNumber(int usedNumber) {
		this.usedNumber = usedNumber;
	}

    /**
     * Returns a raw List of OldCoupon in array order. The try covers the whole loop, so a
     * JSONException ends parsing and returns the coupons added so far. Such an exception comes
     * from bad JSON or from a typed read such as getLong on text. Input that is malformed from the
     * start gives an empty list.
     */
    public static List getCouponsFromJson(String json) {
        List coupons = new ArrayList();
        JSONObject jsonObject = null;
        JSONArray jsonarray;
        try {
            jsonarray = new JSONArray(json);
            int len = jsonarray.length();
            for (int i = 0; i < len; i++) {
            	
                OldCoupon coupon = new OldCoupon();
                coupon.hasUsed = false ;

                // Each element is cast to JSONObject, so the array is read as holding objects
                // only.
                jsonObject = (JSONObject) jsonarray
                        .opt(i);
                if (jsonObject.has("id")) {

                    coupon.setId(jsonObject.getLong("id"));
                }
                
                // Example: number 0 gives number 0 and hasUsed true. Number "abc" makes getInt
                // throw, so number becomes 0 and hasUsed true. With no number key, number stays 0
                // and hasUsed stays false.
                if (jsonObject.has("number")) {
				  try {
					  	int number = jsonObject.getInt("number");
	                    coupon.setNumber(number);
	                    if (number == 0){
	                        coupon.hasUsed = true ;
	                    }
				  } catch (Exception e) {
					  coupon.setNumber(0) ;
		              coupon.hasUsed = true;
				  }
                }

                // Generic keys map to coupon fields: option5 is the code, option6 the rest count,
                // option7 the per-person count, option3 and option4 the use window, and option8
                // and option9 the start and end dates.
                if (jsonObject.has("option5")) {

                    coupon.setCouponCode(jsonObject.getString("option5"));
                }
                
                // Unlike number, these getInt calls have no local catch, so a non-numeric value
                // throws JSONException and stops the whole parse.
                if (jsonObject.has("option6")){
                    coupon.setCouponRest(jsonObject.getInt("option6"));
                }
                if (jsonObject.has("option7")) {
                    coupon.setCouponNumForEveryBody(jsonObject.getInt("option7"));
                }
                if(jsonObject.has("option3")){
                    coupon.setCouponUseStartTime(jsonObject.getString("option3"));
                }
                if(jsonObject.has("option4")){
                    coupon.setCouponUseEndTime(jsonObject.getString("option4"));
                }
                if(jsonObject.has("option8")){
                	coupon.setStartDate(jsonObject.getString("option8"));
                }
                if(jsonObject.has("option9")){
                	coupon.setEndDate(jsonObject.getString("option9"));
                }
                if (jsonObject.has("description")) {
                    coupon.setCouponDesc(jsonObject.getString("description"));
                }
                if (jsonObject.has("title")) {
                    coupon.setTitle(jsonObject.getString("title"));
                }
                if (jsonObject.has("subtitle")) {
                    coupon.setSubtitle(jsonObject.getString("subtitle"));
                }
                if (jsonObject.has("parentId")) {
                	coupon.setParentId(jsonObject.getLong("parentId"));
                }
                if (jsonObject.has("modifdatetime")) {
                	coupon.setModifyTime(jsonObject.getString("modifdatetime"));
                }
                if (jsonObject.has("couponKey")) {
                	coupon.setCouponKey(jsonObject.getString("couponKey"));
                }
			  	// Example: usedNumber -3 is logged as -3, then clamped and stored as 0. The value
			  	// "x" fails getInt and becomes 0. An absent key leaves usedNumber at 0.
			  	if (jsonObject.has("usedNumber")) {
			  		int usedNumber ;
			  		try {
			  			usedNumber = jsonObject.getInt("usedNumber");
					} catch (Exception e) {
						usedNumber = 0 ;
					}
			  		AyLog.d("Coupon", "usedNumber-->"+usedNumber);
			  		if (usedNumber < 0) {
			  			usedNumber = 0 ;
					}
                    coupon.setUsedNumber(usedNumber);
                }
                coupons.add(coupon);
            }
        } catch (JSONException e) {
        	e.printStackTrace() ;
            AyLog.d("Coupon", e.getMessage());
        }
        
        return coupons;
    }
    
}
