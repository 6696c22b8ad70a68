/*
 * Holds one address stop (contact, street, coordinates, region) and converts it to and from JSON.
 * The static key constants are shared by getSingleInfo and singleInfo2JsonObj, so parsing and
 * serializing use identical names, and the list methods apply those two per element. Province,
 * city and district can also be packed into one "="-joined string and unpacked, or combined into
 * keywords and a display string. The static hints are shared by all instances and can be changed
 * by the constructor.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.engine.CurrentApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuyunSingleAddressInfo {
	/**
	 * Static and non-final: the constructor can overwrite startHint and endHint, which changes
	 * them for every later reader in the process.
	 */
	public static String startHint = "请输入始发地";
	public static String passByHint = "请输入途经地";
	public static String endHint = "请输入目的地";

	public static String lastName = "lastname";
	public static String suyunPhone = "phone";
	
	public static String suyunAddress = "street";
	public static String suyunLat = "latitude";
	public static String suyunLon = "longitude";
	public static String suyunAddressNote = "street2";
	
	public static String suyunProvince = "province";
	public static String suyunCity = "city";
	public static String suyunDistrict = "district";
	public static String suyunCountry = "country";
	
	public static String suyunFirstname="firstname";
	public static String suyunOrganization="organization";
	public static String suyunPlaceType="placeType";
	public static String suyunRegion="region";
	public static String suyunRelatedBoothId="relatedBoothId";
	public static String suyunComment="comment";
	public static String suyunZipcode="zipcode";
	public static String suyunPathStep="pathStep";
	
	public String firstname;
	public String organization;
	public int placeType;
	public String region;
	public String relatedBoothId;
	public String comment;
	public String zipcode;
	public String pathStep;
	
	public String street;
	public String lastname;
	public String phone;
	public Double latitude;
	public Double longitude;
	public String street2;
	
	public String province;
	public String city;
	public String district;
	public String country;
	
	/**
	 * Region fields start as empty strings rather than null, so the string helpers below can use
	 * them before any parsing. When CurrentApp.currentAppIsWuliushijie() is true, every
	 * construction resets the shared start and end hints.
	 */
	public SuyunSingleAddressInfo() {
		this.province="";
		this.city="";
		this.district="";
		if (CurrentApp.currentAppIsWuliushijie()) {
			startHint = "点击设置起点信息";
			endHint = "点击设置终点信息";
		}
		
	}
	
	/**
	 * Returns an empty list when province is null, otherwise two keywords: province and
	 * province+city. When province equals city the pair shifts down one level, e.g. province "X",
	 * city "X", district "Y" gives ["X", "XY"].
	 */
	public List getKeyWordItems() {
		List items=new ArrayList();
		if (province==null) {
			return items;
		} else {
			String keyWord1=province;
			String keyWord2;
			String keyWord2_end=city;
			if(province.equals(city)){
				keyWord1=city;
				keyWord2_end=district;
			} 
			keyWord2=keyWord1+keyWord2_end;			
			items.add(keyWord1);
			items.add(keyWord2);
		}  return items;
	}
	
	String spit="=";
	
	/**
	 * Null parts are skipped, e.g. "P", "C", "D" gives "P=C=D", and a fresh instance with three
	 * empty strings gives "==". The separator spit must match the one
	 * setProvinceCityDistrictWithStr splits on.
	 */
	public String getProvinceCityDistrictStr(){
		StringBuffer buffer=new StringBuffer();
		if (province!=null) {
			buffer.append(province);
		}
		if (city!=null) {
			buffer.append(spit+city);
		}
		if (district!=null) {
			buffer.append(spit+district);
		}
		return buffer.toString();
	}
	
	/**
	 * Inputs that split into fewer than three parts leave all three fields unchanged, and parts
	 * beyond the third are ignored. String.split drops trailing empty strings, so "==" yields no
	 * parts and "P=C=" only two, and both are ignored.
	 */
	public void setProvinceCityDistrictWithStr(String str){
 		if (str==null || str.equals("") || str.equals("null")) {
			return;
		}
		String[] items = str.split(spit);
		if (items.length<3) {
			return;
		}
		province=items[0];
		city=items[1];
		district=items[2];
	}
	
	/**
	 * Joins without a separator, omitting province when it equals city, so "X", "X", "Y" gives
	 * "XY"; province must not be null.
	 */
	public String getProvinceCityDistrict(){
		return province.equals(city)? city+district : province+city+district;
	}
	
	/**
	 * optString turns each element into text that getSingleInfo parses again. A bad element is
	 * caught inside getSingleInfo and still adds a partly filled entry, while an invalid array
	 * string yields an empty list.
	 */
	public static List getAddressList(String json) {
		List addressList = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			int len = array.length();		
			for (int i = 0; i < len; i++) {
				SuyunSingleAddressInfo info = getSingleInfo(array.optString(i));
				addressList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return addressList;
	}
	
	/**
	 * Absent keys keep the constructor defaults: "" for province, city and district, 0 for
	 * placeType, null otherwise. A JSONException stops reading at the failing key, but the partly
	 * filled info is still returned.
	 */
	public static SuyunSingleAddressInfo getSingleInfo(String json) {

		SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
		try {
			JSONObject object = new JSONObject(json);
			if (object.has(suyunAddress)) {
				info.street = object.getString(suyunAddress);
			}
			if (object.has(lastName)) {
				info.lastname = object.getString(lastName);
			}
			if (object.has(suyunPhone)) {
				info.phone = object.getString(suyunPhone);
			}
			if (object.has(suyunLon)) {
				info.longitude = object.getDouble(suyunLon);
			}
			if (object.has(suyunLat)) {
				info.latitude = object.getDouble(suyunLat);
			}
			if (object.has(suyunAddressNote)) {
				info.street2 = object.getString(suyunAddressNote);
			}
			if (object.has(suyunProvince)) {
				info.province = object.getString(suyunProvince);
			}
			if (object.has(suyunCity)) {
				info.city = object.getString(suyunCity);
			}
			if (object.has(suyunDistrict)) {
				info.district = object.getString(suyunDistrict);
			}
			if (object.has(suyunCountry)) {
				info.country = object.getString(suyunCountry);
			}
			
			if (object.has(suyunFirstname)){
				info.firstname=object.getString(suyunFirstname);
			}
			
			if (object.has(suyunOrganization)){
				info.organization = object.getString(suyunOrganization);
			}
			if (object.has(suyunPlaceType)){
				info.placeType = object.getInt(suyunPlaceType);
			}
			if (object.has(suyunRegion)){
				info.region = object.getString(suyunRegion);
			}
			
			if (object.has(suyunRelatedBoothId)){
				info.relatedBoothId=object.getString(suyunRelatedBoothId);
			}
			
			if (object.has(suyunComment)){
				info.comment = object.getString(suyunComment);
			}
			if (object.has(suyunZipcode)){
				info.zipcode = object.getString(suyunZipcode);
			}
			if (object.has(suyunPathStep)){
				info.pathStep = object.getString(suyunPathStep);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static String singleInfo2JsonStr(SuyunSingleAddressInfo info) {
		JSONObject ob = singleInfo2JsonObj(info);
		return ob.toString();
	}

	/**
	 * Writes every field under the same keys getSingleInfo reads. A failing put is caught and the
	 * object is returned with the keys written so far.
	 */
	public static JSONObject singleInfo2JsonObj(SuyunSingleAddressInfo info) {
		JSONObject object = new JSONObject();
		try {
			object.put(suyunAddress, info.street);
			object.put(lastName, info.lastname);
			object.put(suyunPhone, info.phone);
			object.put(suyunLon, info.longitude);
			object.put(suyunLat, info.latitude);
			object.put(suyunAddressNote, info.street2);
			object.put(suyunProvince, info.province);
			object.put(suyunCity, info.city);
			object.put(suyunDistrict, info.district);
			object.put(suyunCountry, info.country);
			
			object.put(suyunFirstname, info.firstname);
			object.put(suyunOrganization, info.organization);
			object.put(suyunPlaceType, info.placeType);
			object.put(suyunRegion, info.region);
			object.put(suyunRelatedBoothId, info.relatedBoothId);
			object.put(suyunComment, info.comment);
			object.put(suyunZipcode, info.zipcode);
			object.put(suyunPathStep,info.pathStep);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * A null list gives an empty array, and entries keep the list's order.
	 */
	public static JSONArray getAddressInfoArray(List<SuyunSingleAddressInfo> infoList) {
		JSONArray array = new JSONArray();
		if (infoList == null) return array;
		int len = infoList.size();
		for (int i = 0; i < len; i++) {
			JSONObject obj = singleInfo2JsonObj(infoList.get(i));
			array.put(obj);
		}
		return array;
	}
	
	public boolean showName;
	public boolean showPhone;
	public String hint;
	
}
