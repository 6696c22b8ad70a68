/*
 * Base builder that stamps common identification headers onto a request: a fixed key from
 * settings, language, secret, device identifiers, the current host location when known, and the
 * template ID. Two overloads cover HttpPost and HttpURLConnection. Most subclasses set their body
 * first and then call super, so these headers are added last; the shared values are read from
 * static fields at call time.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.apps.theme.HostLocation;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;

import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class Req_DefaultHeader implements HttpParamsBuilderInterface {
	@Override
	public void processHttpParams(HttpPost httpPost, Long templateId) {
		// setHeader replaces an existing Aymagic header, but the addHeader calls below append, so
		// running this twice on one post duplicates those headers.
		httpPost.setHeader("Aymagic", DalratorConfSetting.AYMAGICKEYVALUE);
		
		httpPost.addHeader(DalratorConfSetting.LANG_key, DalratorConfSetting.LANG_value);
		httpPost.addHeader("Accept-Encoding", "gzip");
		httpPost.addHeader("Aysecret", SpotLiveEngine.SecretKey);
		httpPost.addHeader("Ayad", SpotLiveEngine.androidId);
		// Location is sent only once the host location has been fetched, as a JSON string with
		// country, region and city.
		if (null != GetCurrentHostTask.currentStates) {
			httpPost.addHeader("Location", getLocationJsonStr(GetCurrentHostTask.currentStates));
		}
		httpPost.addHeader("Aydevkey", SpotLiveEngine.deviceImei);
		//模板ID
		httpPost.addHeader("Aytemid", "" + (templateId == null ? 0 : templateId));

	}

	/**
	 * Serializes country, region and city into a compact JSON string; on a JSONException the keys
	 * already put are still returned.
	 */
	private String getLocationJsonStr(HostLocation hostLocation) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("country", hostLocation.getCountry());
			obj.put("region", hostLocation.getRegion());
			obj.put("city", hostLocation.getCityName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString().trim();
	}

	/**
	 * Sets the same headers except Accept-Encoding and Ayad; setRequestProperty overwrites, so
	 * repeat calls do not duplicate. Must run before the connection is opened.
	 */
	@Override
	public void processHttpParams(HttpURLConnection urConnection, Long templateId) {
		urConnection.setRequestProperty("Aymagic", DalratorConfSetting.AYMAGICKEYVALUE);
		
		urConnection.setRequestProperty("Aysecret", SpotLiveEngine.SecretKey);
		urConnection.setRequestProperty(DalratorConfSetting.LANG_key, DalratorConfSetting.LANG_value);
		urConnection.setRequestProperty("Aydevkey", SpotLiveEngine.deviceImei);
		if (null != GetCurrentHostTask.currentStates) {
			urConnection.setRequestProperty("Location", getLocationJsonStr(GetCurrentHostTask.currentStates));
		}
		// A null template ID is sent as "0"; 42L becomes "42".
		urConnection.setRequestProperty("Aytemid", "" + (templateId == null ? 0 : templateId));
	}

}
