package com.dalrator.apps.theme;

import org.json.JSONObject;

/** Where host discovery (pop.php) places this device, and the API host it names; a missing key reads as null. */
public class HostLocation {
	private String country;
	private String region;
	private String cityName;
	private String host;

	public static HostLocation fromJson(String json) {
		HostLocation location = new HostLocation();
		try {
			JSONObject object = new JSONObject(json);
			location.country = object.optString("country", null);
			location.region = object.optString("region", null);
			location.cityName = object.optString("city", null);
			location.host = object.optString("host", null);
		} catch (Exception e) {
		}
		return location;
	}

	public String getCountry() {
		return country;
	}

	public String getRegion() {
		return region;
	}

	public String getCityName() {
		return cityName;
	}

	public String getHost() {
		return host;
	}
}
