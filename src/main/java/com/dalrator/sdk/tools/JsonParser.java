/*
 * Parses server and Yahoo JSON text into app objects, using two readers that handle missing keys
 * differently: str returns "" and also accepts a null object, while optStr returns null. Most
 * methods catch their parse errors and return what they built so far, such as an empty list, an
 * empty map or a blank place. getDataFromQrcode instead returns null on a parse error, and as a
 * side effect it may set SpotLiveEngine.ayfoCloud. The weather methods append to
 * DalratorConfSetting.update_time or clear it.
 */
package com.dalrator.sdk.tools;

import com.dalrator.myapp.appinfo.AppInfo;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.handler.ServerDataFromQrcode;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoCloud;
import com.dalrator.sdk.ui.stage.yahooweather.Weather_forecast;
import com.dalrator.sdk.ui.stage.yahooweather.YahooWoeid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server answers into objects: the item array (same JSON as the level
 * sync, see MousekeTools.saveDateToDB), the app info of a QR code or app key,
 * the CDN setting, and Yahoo's place and weather answers.
 */
public class JsonParser {

	/** The items of a JSON array (favorites, following, search results), not stored. */
	public static List<Item> getNoteList(String json, int mode) {
		// Returns an empty list, never null, when the text is not a JSON array. Array entries that
		// are not objects are skipped.
		List<Item> items = new ArrayList<Item>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null)
					items.add(getItemFromJson(object));
			}
		} catch (Exception e) {
			AyLog.d("JsonParser", "not an item array: " + e.getMessage());
		}
		return items;
	}

	/** One item of the server's item JSON; missing keys become "" or 0. */
	public static Item getItemFromJson(JSONObject o) {
		Item item = new Item();
		// Prefers "item_id" and falls back to "id"; when neither key exists the id is 0.
		long itemId = o.has("item_id") ? o.optLong("item_id") : o.optLong("id");
		item.setItemId(itemId);
		item.setParentId(o.optLong("parentId"));
		item.setType(str(o, "type"));
		item.setMyOrder(o.optInt("myOrder"));
		item.setTitle(str(o, "title"));
		item.setSubtitle(str(o, "subtitle"));
		item.setDescription(str(o, "description"));
		item.setScreentitle(str(o, "screentitle"));
		// The JSON key "timestamp" feeds setTime.
		item.setTime(str(o, "timestamp"));
		item.setChildChangedDate(str(o, "childChangedDate"));
		item.setSpotLayout(o.optLong("spotLayout"));
		item.setOption0(str(o, "option0"));
		item.setOption1(str(o, "option1"));
		item.setOption2(str(o, "option2"));
		item.setOption3(str(o, "option3"));
		item.setOption4(str(o, "option4"));
		item.setOption5(str(o, "option5"));
		item.setOption6(str(o, "option6"));
		item.setOption7(str(o, "option7"));
		item.setOption8(str(o, "option8"));
		item.setOption9(str(o, "option9"));
		item.setOptions(str(o, "options"));
		item.setTapImg(str(o, "tapImg"));
		item.setScreen_dpi(str(o, "screen_dpi"));
		item.setNext_access_level(o.optInt("next_access_level"));
		item.setImage(str(o, "image"));
		item.setImageId(str(o, "imageId"));
		item.setDesc_url(str(o, "desc_url"));
		item.setMids(str(o, "mids"));
		item.setRating(str(o, "rating"));
		item.setSocialUser(str(o, "socialUser"));
		item.setAppName(str(o, "appName"));
		item.setLatitude(str(o, "latitude"));
		item.setLongitude(str(o, "longitude"));
		return item;
	}

	/** The app info sent for an app key (app switch, update check); null if the answer is not one. */
	public static ServerDataFromQrcode getDataFromQrcode(String json) {
		try {
			JSONObject o = new JSONObject(json);
			ServerDataFromQrcode data = new ServerDataFromQrcode();
			data.setDisabled(optStr(o, "disabled"));
			data.setExportcmdId(optStr(o, "exportcmdId"));
			data.setApp_id(optStr(o, "app_id"));
			data.setServer_name(optStr(o, "server_name"));
			data.setVersion(optStr(o, "version"));
			data.setCountry(optStr(o, "country"));
			data.setDescription(optStr(o, "description"));
			data.setGoogle_play_url(optStr(o, "google_play_url"));
			data.setStore_url(optStr(o, "store_url"));
			data.setRest_url(optStr(o, "rest_url"));
			data.setModify_time(optStr(o, "modify_time"));
			data.setSecretKey(optStr(o, "secretKey"));
			// The global engine field is assigned before this method returns and is left as it was
			// when the key is absent. If getString throws, the whole method returns null.
			if (o.has("ayfoCloud")) {
				SpotLiveEngine.ayfoCloud = AyfoCloud.getAyfoCloud(o.getString("ayfoCloud"));
			}
			// When "appUpdate" is missing or is not an object, no AppInfo is set on the result.
			JSONObject update = o.optJSONObject("appUpdate");
			if (update != null) {
				AppInfo info = new AppInfo();
				info.setAppKey(str(update, "appKey"));
				info.setAccessToken(str(update, "accessToken"));
				info.setSessionId(str(update, "sessionId"));
				info.setStatus(str(update, "status"));
				info.setChannel(str(update, "channel"));
				info.setName(str(update, "name"));
				data.setAppUpdate(info);
			}
			return data;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The entries of a JSON object of strings, e.g. the CDN setting {"https":"..."}. */
	public static Map GetVideoStrFromJsonStr(String json) {
		// Every value goes through str, so a JSON null becomes "" and a number becomes its text,
		// for example {"https":5} gives "5". Text that cannot be parsed gives an empty map.
		Map map = new HashMap();
		try {
			JSONObject o = new JSONObject(json);
			Iterator keys = o.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				map.put(key, str(o, key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/** The place (WOEID and city) of Yahoo's place finder answer. */
	public static YahooWoeid getWFromGps(String json) {
		YahooWoeid place = new YahooWoeid();
		try {
			// Yahoo sends "Result" either as one object or as an array; in the array case the
			// first element is used. If the structure is missing, the YahooWoeid is returned with
			// no fields set.
			JSONObject results = new JSONObject(json).getJSONObject("query").getJSONObject("results");
			JSONObject result = results.optJSONObject("Result");
			if (result == null)
				result = results.getJSONArray("Result").getJSONObject(0);
			place.setWoeid(str(result, "woeid"));
			place.setCityName(str(result, "city"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return place;
	}

	/**
	 * The forecast days of Yahoo's weather answer for one city; the first day
	 * carries the current conditions. The answer's build date is added to
	 * DalratorConfSetting.update_time.
	 */
	public static List<Weather_forecast> getWeather(String json) {
		List<Weather_forecast> days = new ArrayList<Weather_forecast>();
		try {
			JSONObject channel = new JSONObject(json).getJSONObject("query")
					.getJSONObject("results").getJSONObject("channel");
			// str accepts a null object, so a missing "location" gives the city "" instead of an
			// exception.
			String city = str(channel.optJSONObject("location"), "city");
			JSONObject item = channel.getJSONObject("item");
			JSONObject condition = item.optJSONObject("condition");
			JSONArray forecast = item.getJSONArray("forecast");
			for (int i = 0; i < forecast.length(); i++) {
				JSONObject day = forecast.getJSONObject(i);
				Weather_forecast w = new Weather_forecast();
				w.setCityName(city);
				w.setDate(str(day, "date"));
				w.setHigh(str(day, "high"));
				w.setLow(str(day, "low"));
				// For a five-day forecast, day 0 takes its code and text from "condition" when
				// that object exists, and days 1 to 4 take theirs from their own entries. High and
				// low always come from the day entry.
				JSONObject now = i == 0 && condition != null ? condition : day;
				w.setCode(str(now, "code"));
				w.setText(str(now, "text"));
				days.add(w);
			}
			// Runs only after every day has parsed. If an exception stops the loop, the days
			// already built are returned but no build date is recorded.
			DalratorConfSetting.update_time.add(str(channel, "lastBuildDate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return days;
	}

	/** The forecasts of every city from the stored list of Yahoo answers. */
	public static List getWeatherFromDb(String json) {
		List cities = new ArrayList();
		// Cleared first so update_time holds only the dates from this list. Answers that yield no
		// days are left out of the result.
		DalratorConfSetting.update_time.clear();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject answer = array.optJSONObject(i);
				if (answer == null)
					continue;
				List<Weather_forecast> days = getWeather(answer.toString());
				if (days.size() > 0)
					cities.add(days);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cities;
	}

	/**
	 * {"a":null} and a missing "a" both give "", and {"a":5} gives "5".
	 */
	private static String str(JSONObject o, String key) {
		Object value = o == null ? null : o.opt(key);
		return value == null || value == JSONObject.NULL ? "" : value.toString();
	}

	/**
	 * Unlike str, this returns null for a missing or JSON-null value and needs a non-null object.
	 */
	private static String optStr(JSONObject o, String key) {
		Object value = o.opt(key);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}
}
