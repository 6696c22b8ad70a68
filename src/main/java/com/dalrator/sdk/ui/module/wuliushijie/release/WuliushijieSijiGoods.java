/*
 * Parses a JSON array into WuliushijieSijiGoods entries, each with a product name and pid, a bid
 * built by WuliushijieGoodsBid and product details built by MerchantsProduct.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieSijiGoods{
	public String productName;
	public long pid;
	public MerchantsProduct productInfo;
	public WuliushijieGoodsBid goodsBid;
	
	public static List getWuliushijieSijiGoodsList(String json){
		List list=null;
		// Null, empty or literal null input returns null.
		if(json==null||"".equals(json)||"null".equals(json)){
			return null;
		}
		list=new ArrayList();
		try {
			JSONArray jsonArray=new JSONArray(json);
			int len=jsonArray.length();
			for(int i=0;i<len;i++){
				JSONObject jsonObject=jsonArray.optJSONObject(i);
				WuliushijieSijiGoods goods=new WuliushijieSijiGoods();
				if(jsonObject.has("productName")){
					goods.productName=jsonObject.getString("productName");
				}
				if(jsonObject.has("pid")){
					goods.pid=jsonObject.getLong("pid");
				}
				if(jsonObject.has("bid")){
					// The bid is read as text and parsed again, then handed to the single-object
					// overload, which can give null.
					JSONObject bidJson=new JSONObject(jsonObject.getString("bid"));
					goods.goodsBid=WuliushijieGoodsBid.getWuliushijieGoodsBids(bidJson);
				}
				if(jsonObject.has("productInfo")){
					JSONObject productInfo = jsonObject.getJSONObject("productInfo");
					goods.productInfo = MerchantsProduct.getMerchantsProduct(productInfo);
				}
				list.add(goods);
			}
			
		} catch (JSONException e) {
			// A failure ends the loop, and the goods parsed so far are returned.
			e.printStackTrace();
		}
		return list;
	}
}
