/*
 * Loads the bundled asset city_json.txt and builds one WLSJ_City per province, in the order listed
 * by the hostKeys array, with its cities taken from the detailData object under the same province
 * name.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import android.content.Context;

import com.dalrator.sdk.tools.FileTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WLSJ_City {
	
	public String province;
	public List cityList;
	
	public static List getWLSJ_Citys(Context context){
		// The result is never null: without hostKeys or detailData, or on a parse error, it is
		// empty or holds the provinces read so far.
		List wlsj_Citys = new ArrayList();
		
		String cityJson = FileTools.readFileFromAssets(context, "city_json.txt");
		
		WLSJ_City wlsj_City = null;
		try {
			JSONObject cityJsonObject = new JSONObject(cityJson);
			List hostKeys = new ArrayList();
			if (cityJsonObject.has("hostKeys")) {
				JSONArray jsonArray = cityJsonObject.getJSONArray("hostKeys");
				int jsonLen = jsonArray.length();
				for (int i = 0; i < jsonLen; i++) {
					hostKeys.add(jsonArray.getString(i));
				}
			}
			if (cityJsonObject.has("detailData")) {
				JSONObject detailDataJsonObject = cityJsonObject.getJSONObject("detailData");
				int keyLen = hostKeys.size();
				for (int i = 0; i < keyLen; i++) {
					wlsj_City = new WLSJ_City();
					wlsj_City.province = (String) hostKeys.get(i);
					// A province listed in hostKeys with no array in detailData throws here, which
					// ends the loop for every later province as well.
					JSONArray jsonArray = detailDataJsonObject.getJSONArray(wlsj_City.province);
					List cities = new ArrayList();
					for (int j = 0; j < jsonArray.length(); j++) {
						cities.add(jsonArray.getString(j));
					}
					wlsj_City.cityList = cities;
					wlsj_Citys.add(wlsj_City);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return wlsj_Citys;
	
	}
	
}
