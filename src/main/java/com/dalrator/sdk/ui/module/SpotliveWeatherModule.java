/*
 * Shows a scrolling list of multi-day weather forecasts, one row per place, using Yahoo YQL
 * weather and placefinder queries sent to the configured server host. setAndStart first fills the
 * list from forecasts cached in the app settings. updateList then refreshes it through three
 * chained AsyncTasks: MyGPSAsyncTask gathers coordinates, MyAsyncTask turns each into a woeid, and
 * MyAsyncTask_weather fetches the forecast for each distinct woeid. The last stage refills
 * weather_lists in place, writes the raw responses back to the cache and notifies the adapter. The
 * many list fields are mutable state shared by these stages, and clearChildMemery clears and nulls
 * them.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.yahooweather.Weather_forecast;
import com.dalrator.sdk.ui.stage.yahooweather.YahooWoeid;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * A view module whose one row per city holds today's forecast in large form plus four smaller
 * following days.
 */
public class SpotliveWeatherModule extends SpotliveModule {
	/**
	 * The woeid goes between this prefix and getWeatherFromWoeid_url_2, as built in
	 * MyAsyncTask.onPostExecute.
	 */
	private static final String getWeatherFromWoeid_url_1 = DalratorConfSetting.ServerHost + "/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%3D";
	private static final String getWeatherFromWoeid_url_2 = "&format=json&callback=";

	/**
	 * Forms url_1 + latitude + url_2 + longitude + url_3. For latitude 31.2 and longitude 121.4,
	 * the percent-encoded query text is the quoted string "31.2,121.4".
	 */
	private static final String getWoeidFromGps_url_1 = DalratorConfSetting.ServerHost + "/v1/public/yql?q=select%20*%20from%20geo.placefinder%20where%20text%3D%22";
	private static final String getWoeidFromGps_url_2 = "%2C";
	private static final String getWoeidFromGps_url_3 = "%22%20and%20gflags%3D%22R%22&format=json";

	/**
	 * The latest raw response bodies from the woeid stage and the weather stage, each overwritten
	 * per request.
	 */
	private String stream, stream_weather;
	private String strPath_weather = null;

	/**
	 * The forecast list most recently parsed in MyAsyncTask_weather, for one city.
	 */
	private List weatherList = null;

	MyGPSAsyncTask task;

	private String cityWoeid;

	MyAsyncTask_weather task_weather;
	List cityLocations = new ArrayList();
	List cityNamePath = new ArrayList();
	String getLocationPath_start = "http://maps.googleapis.com/maps/api/geocode/json?address=";
	String getLocationPath_end = "&sensor=true";
	List city_location_json = new ArrayList();
	List city_location_path = new ArrayList();
	List city_woeids_json = new ArrayList();
	List city_woeid_path = new ArrayList();
	List city_weather_json = new ArrayList();
	/**
	 * One entry per city, each a List of Weather_forecast. The adapter holds this same object, so
	 * the stages clear and refill it rather than replace it.
	 */
	private List weather_lists = new ArrayList();
	List picture_String_url = new ArrayList();
	public List cityNames = new ArrayList();
	List zipCodeList = new ArrayList();
	List zipCodeJsonList = new ArrayList();
	List fiveweather_path = new ArrayList();
	WeatherListAdapter weatherListAdapter;
	LinearLayout layout_list;
	ListView weatherListView;
	List myNewsList = new ArrayList();
	List woeidList = new ArrayList();
	MyAsyncTask myAsyncTask;
	public View view;
	CustomProgressDialog weatherProgressDialog;
	List cityWoeids = new ArrayList();
	List list_zipCodeAndCityName = new ArrayList();

	private List myNewsList_background = new ArrayList();
	private Map code_weatherIcon_map = new HashMap();
	String code;
	Integer rId;

	/**
	 * Calls super, hands layout_list to the inherited allViewsInLayout collection, then clears and
	 * nulls the shared lists. Once weather_lists is null, updateList no longer starts the refresh
	 * chain.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (weatherListView != null) {
			weatherListView = null;
		}
		allViewsInLayout.add(layout_list);
		if (code_weatherIcon_map != null) {
			code_weatherIcon_map.clear();
			code_weatherIcon_map = null;
		}
		if (weatherList != null) {
			weatherList.clear();
			weatherList = null;
		}
		if (cityLocations != null) {
			cityLocations.clear();
			cityLocations = null;
		}
		if (cityNamePath != null) {
			cityNamePath.clear();
			cityNamePath = null;
		}
		if (city_location_json != null) {
			city_location_json.clear();
			city_location_json = null;
		}
		if (city_woeids_json != null) {
			city_woeids_json.clear();
			city_woeids_json = null;
		}
		if (city_weather_json != null) {
			city_weather_json.clear();
			city_weather_json = null;
		}

		if (weather_lists != null) {
			weather_lists.clear();
			weather_lists = null;
		}
		if (picture_String_url != null) {
			picture_String_url.clear();
			picture_String_url = null;
		}
		if (cityNames != null) {
			cityNames.clear();
			cityNames = null;
		}
		if (zipCodeList != null) {
			zipCodeList.clear();
			zipCodeList = null;
		}
		if (zipCodeJsonList != null) {
			zipCodeJsonList.clear();
			zipCodeJsonList = null;
		}
		if (fiveweather_path != null) {
			fiveweather_path.clear();
			fiveweather_path = null;
		}
		if (myNewsList != null) {
			myNewsList.clear();
			myNewsList = null;
		}
		if (cityWoeids != null) {
			cityWoeids.clear();
			cityWoeids = null;
		}
		if (woeidList != null) {
			woeidList.clear();
			woeidList = null;
		}
		if (list_zipCodeAndCityName != null) {
			list_zipCodeAndCityName.clear();
			list_zipCodeAndCityName = null;
		}
		if (myNewsList_background != null) {
			myNewsList_background.clear();
			myNewsList_background = null;
		}

	}

	/**
	 * Maps each weather code string to a drawable id looked up by resource name; several codes
	 * share one icon. getWeatherStateBm falls back to the "3200" entry for any code not listed, so
	 * this must run before any row is drawn.
	 */
	private void initCode_weatherIcon_map() {
		code_weatherIcon_map.put("0", ResourceRegistry.getResourceId("R.drawable.thunderstorm"));
		code_weatherIcon_map.put("1", ResourceRegistry.getResourceId("R.drawable.thunderstorm"));
		code_weatherIcon_map.put("2", ResourceRegistry.getResourceId("R.drawable.thunderstorm"));
		code_weatherIcon_map.put("3", ResourceRegistry.getResourceId("R.drawable.thunderstorm"));
		code_weatherIcon_map.put("4", ResourceRegistry.getResourceId("R.drawable.thunderstorm"));
		code_weatherIcon_map.put("5", ResourceRegistry.getResourceId("R.drawable.rain_and_snow"));
		code_weatherIcon_map.put("6", ResourceRegistry.getResourceId("R.drawable.sleet"));
		code_weatherIcon_map.put("7", ResourceRegistry.getResourceId("R.drawable.snow"));
		code_weatherIcon_map.put("8", ResourceRegistry.getResourceId("R.drawable.drizzle"));
		code_weatherIcon_map.put("9", ResourceRegistry.getResourceId("R.drawable.drizzle"));
		code_weatherIcon_map.put("10", ResourceRegistry.getResourceId("R.drawable.rain"));
		code_weatherIcon_map.put("11", ResourceRegistry.getResourceId("R.drawable.showers"));
		code_weatherIcon_map.put("12", ResourceRegistry.getResourceId("R.drawable.showers_2"));
		code_weatherIcon_map.put("13", ResourceRegistry.getResourceId("R.drawable.flurries"));
		code_weatherIcon_map.put("14", ResourceRegistry.getResourceId("R.drawable.snow_showers"));
		code_weatherIcon_map.put("15", ResourceRegistry.getResourceId("R.drawable.snow"));
		code_weatherIcon_map.put("16", ResourceRegistry.getResourceId("R.drawable.snow"));
		code_weatherIcon_map.put("17", ResourceRegistry.getResourceId("R.drawable.storm"));
		code_weatherIcon_map.put("18", ResourceRegistry.getResourceId("R.drawable.sleet"));
		code_weatherIcon_map.put("19", ResourceRegistry.getResourceId("R.drawable.smoke"));
		code_weatherIcon_map.put("20", ResourceRegistry.getResourceId("R.drawable.fog"));
		code_weatherIcon_map.put("21", ResourceRegistry.getResourceId("R.drawable.haze"));
		code_weatherIcon_map.put("22", ResourceRegistry.getResourceId("R.drawable.smoke"));
		code_weatherIcon_map.put("23", ResourceRegistry.getResourceId("R.drawable.windy"));
		code_weatherIcon_map.put("24", ResourceRegistry.getResourceId("R.drawable.windy"));
		code_weatherIcon_map.put("25", ResourceRegistry.getResourceId("R.drawable.icy"));
		code_weatherIcon_map.put("26", ResourceRegistry.getResourceId("R.drawable.cloudy"));
		code_weatherIcon_map.put("27", ResourceRegistry.getResourceId("R.drawable.n_mostly_cloudy"));
		code_weatherIcon_map.put("28", ResourceRegistry.getResourceId("R.drawable.mostly_cloudy"));
		code_weatherIcon_map.put("29", ResourceRegistry.getResourceId("R.drawable.n_partly_cloudy"));
		code_weatherIcon_map.put("30", ResourceRegistry.getResourceId("R.drawable.partly_cloudy"));
		code_weatherIcon_map.put("31", ResourceRegistry.getResourceId("R.drawable.n_clear"));
		code_weatherIcon_map.put("32", ResourceRegistry.getResourceId("R.drawable.sunny"));
		code_weatherIcon_map.put("33", ResourceRegistry.getResourceId("R.drawable.n_mostly_sunny"));
		code_weatherIcon_map.put("34", ResourceRegistry.getResourceId("R.drawable.mostly_sunny"));
		code_weatherIcon_map.put("35", ResourceRegistry.getResourceId("R.drawable.storm"));
		code_weatherIcon_map.put("36", ResourceRegistry.getResourceId("R.drawable.sunny"));
		code_weatherIcon_map.put("37", ResourceRegistry.getResourceId("R.drawable.chance_of_storm"));
		code_weatherIcon_map.put("38", ResourceRegistry.getResourceId("R.drawable.chance_of_storm"));
		code_weatherIcon_map.put("39", ResourceRegistry.getResourceId("R.drawable.scattered_thunderstorms"));
		code_weatherIcon_map.put("40", ResourceRegistry.getResourceId("R.drawable.scattered_showers"));
		code_weatherIcon_map.put("41", ResourceRegistry.getResourceId("R.drawable.snow_showers"));
		code_weatherIcon_map.put("42", ResourceRegistry.getResourceId("R.drawable.snow_showers"));
		code_weatherIcon_map.put("43", ResourceRegistry.getResourceId("R.drawable.snow_showers"));
		code_weatherIcon_map.put("44", ResourceRegistry.getResourceId("R.drawable.partly_cloudy"));
		code_weatherIcon_map.put("45", ResourceRegistry.getResourceId("R.drawable.weather_chanceshower_n"));
		code_weatherIcon_map.put("46", ResourceRegistry.getResourceId("R.drawable.snow_showers"));
		code_weatherIcon_map.put("47", ResourceRegistry.getResourceId("R.drawable.weather_chancethunderstorm_n"));
		code_weatherIcon_map.put("3200", ResourceRegistry.getResourceId("R.drawable.na"));
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The icon map is filled before the adapter exists, because the first getView already
		// calls getWeatherStateBm.
		super.setAndStart(transaction);

		initCode_weatherIcon_map();
		layout_list = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.dalrator_weather_list"), null);

		currentLayout.addView(layout_list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		weatherListView = (ListView) layout_list.findViewById(ResourceRegistry.getResourceId("R.id.weather_list"));
		weatherListView.setVerticalScrollBarEnabled(false);
		weatherListView.setSelected(false);

		String name_key = "weather_forecast_json";
		String name_value = "yahoo_weather";
		// Reads the cache entry that MyAsyncTask_weather writes under the same key and value pair.
		// It is null on a first run, which leaves weather_lists as the empty list from its field
		// initializer.
		VarSetting var = MousekeTools.getAppSettingHandler().readSingleSettingWithKey(name_key, name_value);
		if (var != null) {
			String weatherJson = var.getValue();
			try {
				AyLog.d("Weather_Json", weatherJson);
				// A parse failure is only logged. If getWeatherFromDb itself throws, weather_lists
				// keeps its earlier value and the adapter below is built on it.
				weather_lists = JsonParser.getWeatherFromDb(weatherJson);
				// Only the first cached city's name is added here; MyAsyncTask_weather rebuilds
				// the full name list.
				cityNames.add(((Weather_forecast) ((List) weather_lists.get(0)).get(0)).getCityName());
				AyLog.d("Weather_Json_data", "日期:" + ((Weather_forecast) ((List) weather_lists.get(0)).get(0)).getDate());

			} catch (Exception e) {
				AyLog.d("Weather_Json_data", "出现异常");
				e.printStackTrace();
			}
		}

		// The adapter keeps a reference to this list object, which is why later stages must mutate
		// weather_lists and not reassign it.
		weatherListAdapter = new WeatherListAdapter(weather_lists, context);
		weatherListView.setAdapter(weatherListAdapter);
	}

	@Override
	public void updateList() {
		super.updateList();
		// An APN type of -1 is treated as no network: only a short toast shows (duration 0 is
		// Toast.LENGTH_SHORT) and nothing is fetched.
		if (APNType.getAPNType(context) == -1) {
			Toast.makeText(context, getResources().getString(ResourceRegistry.getResourceId("R.string.no_net")), 0).show();
		} else if (weather_lists != null) {
			// The progress dialog appears only when there are no rows at all, so cached rows stay
			// visible without a spinner during a refresh. It is dismissed in the onPostExecute of
			// either MyAsyncTask or MyAsyncTask_weather.
			if (weather_lists.size() == 0) {
				weatherProgressDialog = new CustomProgressDialog((Context) ActivityStack.peek().get(), 0);
				weatherProgressDialog.setCancelable(true);
				weatherProgressDialog.show();
			}
			// A new task is created on each call because an AsyncTask instance can run only once.
			if (cityLocations != null) {
				task = new MyGPSAsyncTask();
				task.execute(new String[] {});
			}
		}
	}

	/**
	 * Returns true as soon as any response equals DalratorConfSetting.NULL_result, the marker
	 * getNetwork returns for a failed request.
	 */
	private boolean getResult(List result_list) {

		boolean flag = false;
		for (int i = 0; i < result_list.size(); i++) {
			if (result_list.get(i).equals(DalratorConfSetting.NULL_result)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Runs a blocking HTTP GET and returns the body only for status 200. Any other status, and any
	 * ClientProtocolException or IOException, yields NULL_result instead, so callers test one
	 * value for every kind of failure.
	 */
	private String getNetwork(String path) {
		String result = "";
		try {
			HttpGet httpRequest = new HttpGet(path);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);
			} else {
				result = DalratorConfSetting.NULL_result;
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			result = DalratorConfSetting.NULL_result;
		} catch (IOException e2) {
			e2.printStackTrace();
			result = DalratorConfSetting.NULL_result;
		}
		return result;
	}

	/**
	 * Second stage: fetches the placefinder URL of each coordinate in the background, then on the
	 * main thread parses woeids and starts the weather stage.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, List> {
		@Override
		protected List doInBackground(String... str) {

			// clearChildMemery may null this shared list while the task runs, hence the checks
			// before each use.
			if (city_woeids_json != null)
				city_woeids_json.clear();
			for (int i = 0; i < str.length; i++) {
				stream = getNetwork(str[i]);
				if (city_woeids_json != null)
					city_woeids_json.add(stream);
			}
			// Returns the shared field itself, not a copy.
			return city_woeids_json;
		}

		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);

			cityNames.clear();
			cityWoeids.clear();
			// One failed placefinder request abandons the whole refresh; weather_lists is
			// untouched, so the rows already shown remain.
			if (result.size() == 0 || getResult(result)) {
				Toast.makeText(context, "Yahoo weather can't get the data!", 0).show();
				if (weatherProgressDialog != null && weatherProgressDialog.isShowing()) {
					weatherProgressDialog.dismiss();
				}
			} else {
				for (int i = 0; i < result.size(); i++) {
					YahooWoeid yahooWoeid = JsonParser.getWFromGps((String) result.get(i));
					// Appending "" turns the woeid into the String used to build the weather URL.
					cityWoeid = yahooWoeid.getWoeid() + "";
					cityWoeids.add(cityWoeid);
					cityNames.add(yahooWoeid.getCityName());
				}
				AyLog.d("DalratorWeather_woeid", "woeid:" + cityWoeids.toString());
				// 去掉woeid重复的数据
				if (cityWoeids.size() > 0) {
					// Keeps the first occurrence of each woeid by scanning from the end and
					// removing index i when any earlier index holds the same value. For [A, B, A,
					// C]: C at 3 has no earlier match, A at 2 matches index 0 and is removed,
					// giving [A, B, C]. cityNames is not deduplicated, but MyAsyncTask_weather
					// rebuilds it.
					for (int i = cityWoeids.size() - 1; i > 0; i--) {
						for (int j = 0; j < i; j++) {
							if (cityWoeids.get(i).equals(cityWoeids.get(j))) {
								cityWoeids.remove(i);
								break;
							}
						}
					}
				}

				// Cleared so only this run's woeids are requested.
				city_woeid_path.clear();
				for (int i = 0; i < cityWoeids.size(); i++) {
					strPath_weather = getWeatherFromWoeid_url_1 + (String) cityWoeids.get(i) + getWeatherFromWoeid_url_2;
					city_woeid_path.add(strPath_weather);
				}
				// The paths are copied into an array because execute takes String varargs.
				String[] woeids_weather_str = new String[city_woeid_path.size()];
				for (int i = 0; i < city_woeid_path.size(); i++) {
					woeids_weather_str[i] = (String) city_woeid_path.get(i);
				}

				task_weather = new MyAsyncTask_weather();
				task_weather.execute(woeids_weather_str);
			}
		}
	}

	/**
	 * Last stage: fetches one forecast response per woeid URL, then on the main thread rebuilds
	 * weather_lists, cityNames and the settings cache.
	 */
	class MyAsyncTask_weather extends AsyncTask<String, Void, List> {

		@Override
		protected List doInBackground(String... str_weather) {
			// Unlike MyAsyncTask, this stage does not null-check its shared list.
			city_weather_json.clear();
			for (int i = 0; i < str_weather.length; i++) {
				stream_weather = getNetwork(str_weather[i]);
				city_weather_json.add(stream_weather);
			}
			return city_weather_json;
		}

		@Override
		protected void onPostExecute(List weather_result) {
			super.onPostExecute(weather_result);
			AyLog.d("DalratorWeather_five", "weather_result:" + weather_result.toString());

			if (weather_result.size() != 0) {
				cityNames.clear();
				// update_time is cleared together with weather_lists because getView reads
				// DalratorConfSetting.update_time at the same row position as weather_lists.
				weather_lists.clear();
				DalratorConfSetting.update_time.clear();
				AyLog.d("DalratorWeather_five", "weather_result_size:" + weather_result.size());

				for (int i = 0; i < weather_result.size(); i++) {

					try {
						// A city is kept only if parsing succeeds and its first forecast has a
						// non-null code. An exception, including one from get(0) on an empty
						// parse, skips just that city and does not stop the loop.
						weatherList = JsonParser.getWeather((String) weather_result.get(i));
						if (((Weather_forecast) weatherList.get(0)).getCode() != null) {
							weather_lists.add(weatherList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Names are taken from the kept lists, so cityNames lines up index for index with
				// weather_lists.
				for (int i = 0; i < weather_lists.size(); i++) {
					cityNames.add(((Weather_forecast) ((List) weather_lists.get(i)).get(0)).getCityName());
				}
				// 将数据写入app_setting表
				if (weather_lists.size() != 0) {
					String name_key = "weather_forecast_json";
					String name_value = "yahoo_weather";
					// Stores List.toString() of every raw response, in the form "[json1, json2]",
					// including responses of skipped cities. setAndStart later passes this string
					// to getWeatherFromDb.
					MousekeTools.getAppSettingHandler().writeSetting(name_key, weather_result.toString(), name_value);
				}

				String name_key_cityName = "weather_cityname_json";
				String name_value_cityName = "yahoo_weather";
				// Outside the size check above, so this entry is rewritten whenever any response
				// arrived, even when no city parsed and the names string is "[]".
				MousekeTools.getAppSettingHandler().writeSetting(name_key_cityName, cityNames.toString(), name_value_cityName);

				if (weatherProgressDialog != null && weatherProgressDialog.isShowing()) {
					weatherProgressDialog.dismiss();
				}
				// The adapter shares weather_lists, so notifying it is enough to redraw the rows.
				weatherListAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * First stage: doInBackground does nothing, so the item query and URL building run in
	 * onPostExecute on the main thread.
	 */
	class MyGPSAsyncTask extends AsyncTask<String, Void, String> {
		List cityLocationpath = new ArrayList();

		@Override
		protected String doInBackground(String... str) {
			return null;
		}

		@Override
		protected void onPostExecute(String location_result) {
			super.onPostExecute(location_result);

			// Collect coordinates of all non-background items, then the last known location
			QueryBuilder<Item> qb_background = SpotLiveEngine.itemDao.queryBuilder();
			// Selects items of this module's transaction whose type is not the background type.
			Query<Item> query_item_background = qb_background.where(
					ItemDao.Properties.ParentId.eq(transaction.getTransactionId()),
					ItemDao.Properties.Type.notEq(DalratorConfSetting.type_background))
					.build();
			myNewsList = query_item_background.list();
			// Cleared so each refresh starts from the current items only.
			cityLocations.clear();
			for (int i = 0; i < myNewsList.size(); i++) {
				GpsLocation gpsLocation = new GpsLocation();
				String latitude = ((Item) myNewsList.get(i)).getLatitude();
				String longitude = ((Item) myNewsList.get(i)).getLongitude();
				AyLog.d("Weather_ItemId", "itemId:" + ((Item) myNewsList.get(i)).getItemId());

				// Items with an empty latitude or longitude add no location.
				if (!latitude.equals("") && !longitude.equals("")) {
					gpsLocation.setLatitude(latitude);
					gpsLocation.setLongitude(longitude);
					cityLocations.add(gpsLocation);
				}

			}
			// The device's last known location is always appended last, so the next stage gets at
			// least one URL even when no item has coordinates.
			cityLocations.add(new GpsLocation(SpotLiveEngine.instance.readLastKnownLocation().getLatitude(),
					SpotLiveEngine.instance.readLastKnownLocation().getLongitude()));

			String[] strs_location = new String[cityLocations.size()];
			for (int i = 0; i < cityLocations.size(); i++) {
				strs_location[i] = getWoeidFromGps_url_1 + ((GpsLocation) cityLocations.get(i)).getLatitude()
						+ getWoeidFromGps_url_2 + ((GpsLocation) cityLocations.get(i)).getLongitude()
						+ getWoeidFromGps_url_3;
			}
			// The coordinates become an array of placefinder URLs for MyAsyncTask.
			myAsyncTask = new MyAsyncTask();
			myAsyncTask.execute(strs_location);
		}
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		MousekeTools.stopAsyncTask(task);
		MousekeTools.stopAsyncTask(task_weather);
		MousekeTools.stopAsyncTask(myAsyncTask);
	}

	/**
	 * Returns "high/low" for the day at index time. With "zh" both values are converted to
	 * Celsius; otherwise the raw values are shown as Fahrenheit. For high 77 and low 50, "zh"
	 * gives "25/10" and other languages give "77/50".
	 */
	private String getWendu(String str, List list, int time) {
		Weather_forecast weather_forecast_ = (Weather_forecast) list.get(time);
		String Wendu;
		if (str.equals("zh")) {
			Wendu = FToC(weather_forecast_.getHigh()) + "/" + FToC(weather_forecast_.getLow());
		} else {
			Wendu = weather_forecast_.getHigh() + "/" + weather_forecast_.getLow();
		}
		return Wendu;
	}

	/**
	 * Converts Fahrenheit to rounded Celsius using floating-point division by 1.8. For "33", 1 /
	 * 1.8 = 0.56, which rounds to "1"; for "0", -17.78 rounds to "-18". A non-integer string
	 * throws NumberFormatException.
	 */
	private String FToC(String str) {
		return Math.round((Integer.parseInt(str) - 32) / 1.8) + "";
	}

	/**
	 * Picks the unit sign with the same "zh" test as getWendu, so the sign matches the converted
	 * numbers.
	 */
	private String getForC(String str) {
		String forC;
		if (str.equals("zh")) {
			forC = "℃";
		} else {
			forC = "℉";
		}
		return forC;
	}

	/**
	 * Looks up the icon for the forecast's code, using the "3200" entry when the code is unmapped.
	 * Any day other than 0 is scaled to half size, so a 96x96 icon becomes 48x48 in a small slot
	 * while day 0 keeps full size for the main image.
	 */
	private Bitmap getWeatherStateBm(int cityId, int day, Context context, List weather_lists) {
		Weather_forecast weather_forecast = (Weather_forecast) ((List) weather_lists.get(cityId)).get(day);
		String str = weather_forecast.getCode();
		Integer rId = (Integer) code_weatherIcon_map.get(str);
		Bitmap bitmap = null;
		if (rId != null) {
			bitmap = DalratorConfSetting.readBitMap(context, rId);
		} else {
			bitmap = DalratorConfSetting.readBitMap(context, (Integer) code_weatherIcon_map.get("3200"));
		}
		if (day != 0) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			bitmap = DalratorConfSetting.resetImage(bitmap, w / 2, h / 2);
		}
		return bitmap;
	}

	/**
	 * A row's view holder: its views are found once and stored as the row's tag, so recycled rows
	 * skip findViewById.
	 */
	class WeatherView {
		ImageView iv_main, iv_1, iv_2, iv_3, iv_4;
		TextView tv_main_cityname, tv_main_wendu, tv_main_f, tv_main_state, tv_1_data, tv_1_wendu, tv_2_data, tv_2_wendu,
				tv_3_data, tv_3_wendu, tv_4_data, tv_4_wendu, tv_weather_modify_date, tv_weather_yahoo;
		LinearLayout layout;
	}

	/**
	 * Each element of weatherList is one city's forecast list. Index 0 fills the main block and
	 * indices 1 to 4 fill the small slots, so every city list needs at least five entries.
	 */
	public class WeatherListAdapter extends BaseAdapter {
		List weatherList;
		Context context;
		Typeface tf;

		public WeatherListAdapter(List weatherList, Context context) {
			this.weatherList = weatherList;
			this.context = context;
			// The typeface is loaded once per adapter and applied only when a row is first
			// inflated.
			tf = getTextType();
		}

		@Override
		public int getCount() {
			return weatherList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WeatherView wv;
			// A new row is inflated and wired only when there is no view to recycle; a recycled
			// row already carries its holder and typeface.
			if (convertView == null) {
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.dalrator_weather_list_item"), null);
				wv = new WeatherView();

				wv.iv_main = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_main_image"));
				wv.iv_1 = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_1_image"));
				wv.iv_2 = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_2_image"));
				wv.iv_3 = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_3_image"));
				wv.iv_4 = (ImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_4_image"));

				wv.tv_main_cityname = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_main_cityname"));
				wv.tv_main_wendu = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_main_wendu"));
				wv.tv_main_f = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_main_f"));
				wv.tv_1_data = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_1_date"));
				wv.tv_1_wendu = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_1_wendu"));
				wv.tv_2_data = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_2_date"));
				wv.tv_2_wendu = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_2_wendu"));
				wv.tv_3_data = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_3_date"));
				wv.tv_3_wendu = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_3_wendu"));
				wv.tv_4_data = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_4_date"));
				wv.tv_4_wendu = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_4_wendu"));

				wv.tv_weather_modify_date = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_modify_date"));
				wv.tv_weather_yahoo = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_yahoo"));
				wv.tv_main_state = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.weather_main_state"));
				wv.layout = (LinearLayout) convertView.findViewById(ResourceRegistry.getResourceId("R.id.layout_fourth_weather"));
				setAyTextType(wv, tf);
				convertView.setTag(wv);
			} else {
				wv = (WeatherView) convertView.getTag();
			}

			// Alternates the alpha (out of 255) on even and odd rows: 204 and 51 on even rows, 153
			// and 25 on odd ones, for the row and the inner four-day strip.
			if (position % 2 == 0) {
				convertView.getBackground().setAlpha(204);
				wv.layout.getBackground().setAlpha(51);
			} else {
				convertView.getBackground().setAlpha(153);
				wv.layout.getBackground().setAlpha(25);
			}
			// Passes the adapter's own list, which is the module's weather_lists object.
			wv.iv_main.setImageBitmap(getWeatherStateBm(position, 0, context, weatherList));
			wv.iv_1.setImageBitmap(getWeatherStateBm(position, 1, context, weatherList));
			wv.iv_2.setImageBitmap(getWeatherStateBm(position, 2, context, weatherList));
			wv.iv_3.setImageBitmap(getWeatherStateBm(position, 3, context, weatherList));
			wv.iv_4.setImageBitmap(getWeatherStateBm(position, 4, context, weatherList));

			List weather = (List) weatherList.get(position);

			wv.tv_main_cityname.setText(((Weather_forecast) weather.get(0)).getCityName());
			wv.tv_main_wendu.setText(getWendu(DalratorConfSetting.LANG_value, weather, 0));
			wv.tv_main_f.setText(getForC(DalratorConfSetting.LANG_value));

			wv.tv_1_data.setText(((Weather_forecast) weather.get(1)).getDate());
			wv.tv_1_wendu.setText(getWendu(DalratorConfSetting.LANG_value, weather, 1));

			wv.tv_2_data.setText(((Weather_forecast) weather.get(2)).getDate());
			wv.tv_2_wendu.setText(getWendu(DalratorConfSetting.LANG_value, weather, 2));

			wv.tv_3_data.setText(((Weather_forecast) weather.get(3)).getDate());
			wv.tv_3_wendu.setText(getWendu(DalratorConfSetting.LANG_value, weather, 3));

			wv.tv_4_data.setText(((Weather_forecast) weather.get(4)).getDate());
			wv.tv_4_wendu.setText(getWendu(DalratorConfSetting.LANG_value, weather, 4));

			// Takes the row's update time at the same position, which relies on update_time being
			// filled in weather_lists order.
			wv.tv_weather_modify_date.setText((CharSequence) DalratorConfSetting.update_time.get(position));
			wv.tv_weather_yahoo.setText("Yahoo! Weather.");
			wv.tv_main_state.setText(((Weather_forecast) weather.get(0)).getText());

			return convertView;
		}
	}

	final Handler handler = new SpotliveWeatherModuleBackgroundAlphaHandler(this);

	/**
	 * Builds a Typeface from a font file in the app's assets at the path shown.
	 */
	private Typeface getTextType() {
		return Typeface.createFromAsset(context.getAssets(), "fonts/lanenar.jpg");
	}

	/**
	 * Applies the typeface to every text view in the holder; the image views and the layout are
	 * left alone.
	 */
	private void setAyTextType(WeatherView wv, Typeface tf) {
		wv.tv_main_cityname.setTypeface(tf);
		wv.tv_main_wendu.setTypeface(tf);
		wv.tv_main_f.setTypeface(tf);
		wv.tv_main_state.setTypeface(tf);

		wv.tv_1_data.setTypeface(tf);
		wv.tv_1_wendu.setTypeface(tf);
		wv.tv_2_data.setTypeface(tf);
		wv.tv_2_wendu.setTypeface(tf);
		wv.tv_3_data.setTypeface(tf);
		wv.tv_3_wendu.setTypeface(tf);
		wv.tv_4_data.setTypeface(tf);
		wv.tv_4_wendu.setTypeface(tf);

		wv.tv_weather_modify_date.setTypeface(tf);
		wv.tv_weather_yahoo.setTypeface(tf);
	}

	/**
	 * Both constructors only pass their arguments to the base module; the views are built later in
	 * setAndStart.
	 */
	public SpotliveWeatherModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpotliveWeatherModule(Context context) {
		super(context);
	}

}
