/*
 * Parses bid records from JSON: the string overload splits an array and hands each element to the
 * JSONObject overload, which copies the optional fields and the counterpart user. hasDeal reads
 * the deal flag.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieGoodsBid {

	public long bidId;
	public int deal;
	public int dealDate;
	public int expired;
	public int start;
	public String message;
	public double price;
	public String title;
	public UserInfo seller;
	
	/**
	 * True only when deal is 1; case 1 falls through to default, which just breaks.
	 */
	public boolean hasDeal() {
		boolean hasDeal_flag = false;
		switch (this.deal) {
		case 1:
			hasDeal_flag = true;
		default:
			break;
		}
		return hasDeal_flag;
	}
	
	public static List getWuliushijieGoodsBids(String WuliushijieGoodsBidJson){
		List list=null;
		// Null, empty or literal null input returns null instead of an empty list.
		if(WuliushijieGoodsBidJson==null||"".equals(WuliushijieGoodsBidJson)||"null".equals(WuliushijieGoodsBidJson)){
			return null;
		}
		list=new ArrayList();
		try {
			JSONArray jsonArray=new JSONArray(WuliushijieGoodsBidJson);
			int len=jsonArray.length();
			for(int i=0;i<len;i++){
				// A non-object element gives null from optJSONObject, which the object overload
				// returns as null, so the list can hold null entries.
				WuliushijieGoodsBid wbid=getWuliushijieGoodsBids(jsonArray.optJSONObject(i));
				list.add(wbid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("WuliushijieGoodsBid", e.getMessage());
		}

		return list;
	}
	
	public static WuliushijieGoodsBid getWuliushijieGoodsBids(JSONObject WuliushijieGoodsBidJsonObject){
		if(WuliushijieGoodsBidJsonObject==null){
			return null;
		}
		WuliushijieGoodsBid wuliushijieGoodsBid=new WuliushijieGoodsBid();
		JSONObject jb=WuliushijieGoodsBidJsonObject;
		try {
			// Each key is optional; a failed conversion stops at that field and the object is
			// returned with the remaining fields at their defaults.
			if(jb.has("bidId")){
				wuliushijieGoodsBid.bidId=jb.getLong("bidId");
			}
			if(jb.has("deal")){
				wuliushijieGoodsBid.deal=jb.getInt("deal");
			}
			if(jb.has("dealDate")){
				wuliushijieGoodsBid.dealDate=jb.getInt("dealDate");
			}
			if(jb.has("expired")){
				wuliushijieGoodsBid.expired=jb.getInt("expired");
			}
			if(jb.has("start")){
				wuliushijieGoodsBid.start=jb.getInt("start");
			}
			if(jb.has("message")){
				wuliushijieGoodsBid.message=jb.getString("message");
			}
			if(jb.has("price")){
				wuliushijieGoodsBid.price=jb.getDouble("price");
			}
			if(jb.has("title")){
				wuliushijieGoodsBid.title=jb.getString("title");
			}
			// seller is filled from the seller key, or from buyer when seller is absent.
			if(jb.has("seller")){
				wuliushijieGoodsBid.seller=UserInfo.getUserInfo(jb.getString("seller"));
			}else if(jb.has("buyer")){
				wuliushijieGoodsBid.seller=UserInfo.getUserInfo(jb.getString("buyer"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("WuliushijieGoodsBid", e.getMessage());
		}
		return wuliushijieGoodsBid;
	}
}
