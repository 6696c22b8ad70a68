/*
 * Parses a coupon JSON object into up to three keyed collections: images grouped under numeric
 * keys and ordered by index, coupon codes as CouponItem objects, and product lists as
 * ProductsBandCoupon objects. getCoupon is the only builder, and it fills each section only when
 * its key is present, so a getter returns null for an absent section. Each section parses on its
 * own. A bad entry ends that section but keeps the entries already added, and it leaves the other
 * sections untouched.
 */
package com.dalrator.sdk.ui.module.userinfo.coupon;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.MerchantsImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon {

	/**
	 * Maps each Long key of the images object to the ordered list of MerchantsImage built from
	 * that key's values.
	 */
	Map couponItemId_Imgs;
	/**
	 * Holds the CouponItem objects from the list section, in the order the JSON keys were iterated
	 * rather than sorted by key.
	 */
	List list;
	Map products;	// 产品优惠券，如果是一对多情况，用list表示
	
	// 插入排序：按 index 交换相邻元素，遇到 null 时停止
	private static List getImageAsDesc(List arr, boolean isAsc){
		int length = arr.size();
		// Works in place and returns the same list. With isAsc false, a later element moves
		// forward while its index is smaller, which gives ascending order: indexes 3,1,2 become
		// 1,3,2 at i=1 and 1,2,3 at i=2. With isAsc true the result is descending.
		for(int i = 1;i < length;i++){
			for(int j = i;j > 0;j --){
				 MerchantsImage first = (MerchantsImage)arr.get(j);
				 MerchantsImage second = (MerchantsImage)arr.get(j-1);
				 // Because a null ends the inner pass, elements on either side of a null are
				 // ordered only within their own stretch.
				 if (first == null || second == null
						 || !(isAsc ? first.index > second.index
									: first.index < second.index)){
					 break;
				 } else {
					 MerchantsImage temp = (MerchantsImage) arr.get(j);
					 arr.set(j, (MerchantsImage) arr.get(j-1));
					 arr.set(j-1, temp);
				 }
			}
		}
		
		return arr;
	}

	public static Coupon getCoupon(String str) {
		// Null, empty or exactly "[]" input gives null rather than an empty Coupon; any other text
		// always yields a Coupon, even one that fails to parse.
		if (str == null || str.equals("") || str.equals("[]")){
			return null;
		}
		
		Coupon result = new Coupon();
		List arrs = null;
			try {
				JSONObject obj = new JSONObject(str);
				if (obj.has("images")){
					Map couponItemId_Imgs = new HashMap();
					JSONObject objs = null;
					try {
						objs = obj.getJSONObject("images");
						Iterator it = objs.keys();
						while (it.hasNext()) {
							String key = (String) it.next();
							JSONObject valueObj = objs.getJSONObject(key);
							// A fresh list for each key, so each group holds only its own images.
							arrs = new ArrayList();
							Iterator valueObjit = valueObj.keys();
							while (valueObjit.hasNext()) {
								String subKey = (String) valueObjit.next();
								String objStr = valueObj.getString(subKey);
								MerchantsImage image = MerchantsImage.getMerchantsImage(objStr);
								arrs.add(image);
							}
							List imagePage = getImageAsDesc(arrs, false);
							// Keys must be numeric: "12" is stored as Long 12, so lookups need a
							// Long. A non-numeric key throws, which ends the images section while
							// keeping the groups already stored.
							couponItemId_Imgs.put(Long.parseLong(key), imagePage);
							
							Iterator pageIt = imagePage.iterator();
							while (pageIt.hasNext()) {
								MerchantsImage image = (MerchantsImage) pageIt.next();
								AyLog.d("优惠券", "image => " + image.index);
							}
						}
					} catch (Exception e) {

					}
					// Set even after a failure inside the loop, so the map may be partial but is
					// never null once images is present.
					result.setCouponItemId_Imgs(couponItemId_Imgs);
				}
				
				// 单个优惠券码
				if (obj.has("list")){
					List list = new ArrayList();
					JSONObject objs = null;
					try {
						objs = obj.getJSONObject("list");
						Iterator it = objs.keys();
						while (it.hasNext()) {
							String key = (String) it.next();
							String objStr = objs.getString(key);
							AyLog.d("优惠券", "obj1 => " + objStr);
							CouponItem couponItem = CouponItem.getCouponItem(objStr);
							// CouponItem.getCouponItem returns null only for blank or "[]" text,
							// and such entries are skipped.
							if (couponItem != null)
								list.add(couponItem);
						}
					} catch (Exception e) {

					}
					result.setList(list);
				}
				
				// 该优惠券对应的产品列表
				if (obj.has("products")){
					Map products = new HashMap();
					JSONObject objs = null;
					try {
						objs = obj.getJSONObject("products");
						Iterator it = objs.keys();
						while (it.hasNext()) {
							String key = (String) it.next();
							String valueStr = objs.getString(key);
							// A blank or "[]" value gives null, and that product key is then left
							// out of the map instead of being mapped to null.
							List list = ProductsBandCoupon.getBandCouponList(valueStr);
							if (list != null)
								products.put(Long.parseLong(key), list);
						}
					} catch (Exception e) {

					}
					result.setProducts(products);
				}
			} catch (JSONException e) {
				// Text that is not a JSON object ends up here, and the returned Coupon has all
				// three fields null.
				e.printStackTrace();
			}
			
		
		return result;
	}

	public Map getCouponItemId_Imgs() {
		return couponItemId_Imgs;
	}

	public void setCouponItemId_Imgs(Map couponItemId_Imgs) {
		this.couponItemId_Imgs = couponItemId_Imgs;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}

	public Map getProducts() {
		return products;
	}

	public void setProducts(Map products) {
		this.products = products;
	}
	
	

}
