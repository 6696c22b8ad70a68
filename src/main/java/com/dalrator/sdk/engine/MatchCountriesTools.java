/*
 * Stores the country list JSON as one settings entry and turns it back into DalratorCountryStates
 * objects. The save method writes the raw string under a fixed key and domain, and the read method
 * returns it or null. The parse method turns such a string into a list of states.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.helpers.DalratorCountryStates;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchCountriesTools {

	/**
	 * This key and domain pair names the single settings row, so save and read must use the same
	 * pair.
	 */
	private final static String matchCountryName = "matchCountryName";
	private final static String matchCountryDomain = "matchCountryDomain";

	/*
	 * save the country json array string to the settings database
	 */
	public static void saveAllCountryJsonArrayStrToVarSettingDb(String json) {
		MousekeTools.getAppSettingHandler().writeSetting(matchCountryName, json
				, matchCountryDomain);
		
	}

	/**
	 * parse the country json array into a list of country states
	 * (country, latitude, longitude, countryCode, appKey).
	 */
	public static List getCountryStatesListFromJsonArray(String allCountryJsonStr) {
		// Only the fields present in each element are set, and missing keys stay unset. On a
		// JSONException the list built so far is returned, so bad input gives an empty or partial
		// list rather than an error.
		List countryStatesList = new ArrayList();
		try {
			JSONArray array = new JSONArray(allCountryJsonStr);
			DalratorCountryStates states;
			JSONObject obj;
			String s;
			for(int i = 0, N = array.length(); i < N; ++i) {
				states = new DalratorCountryStates();
				// Each element has to be a JSON object; any other kind of value fails this cast.
				obj = (JSONObject) array.opt(i);
				if(obj.has("country")){
					s = obj.getString("country");
					states.setCountry(s);
				}
				if(obj.has("latitude")){
					s = obj.getString("latitude");
					states.setLatitude(s);
				}
				if(obj.has("longitude")){
					s = obj.getString("longitude");
					states.setLongitude(s);
				}
				if(obj.has("countryCode")){
					s = obj.getString("countryCode");
					states.setCountryCode(s);
				}
				if(obj.has("appKey")){
					s = obj.getString("appKey");
					states.setAppKey(s);
				}
				countryStatesList.add(states);
			}
			return countryStatesList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return countryStatesList;
	}
	
	/**
	 * get the country json array string from the settings database
	 */
	public static String getAllCountryJsonArrayStrFromVarSetting() {
		// Returns null when no row exists for this key and domain.
		VarSetting setting = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(matchCountryName, matchCountryDomain);
		if (null != setting)
			return setting.getValue();
		else
			return null;
	}

}
