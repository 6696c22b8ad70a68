package com.dalrator.sdk.ui.stage.yahooweather;

/** A place found from a GPS position by Yahoo's place finder: its WOEID and city name. */
public class YahooWoeid {
	private String woeid;
	private String cityName;

	public String getWoeid() {
		return woeid;
	}

	public void setWoeid(String woeid) {
		this.woeid = woeid;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
