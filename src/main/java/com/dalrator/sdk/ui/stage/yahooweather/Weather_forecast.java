/*
 * Holds one forecast day as plain strings behind matching getters and setters. No field is parsed,
 * checked or converted here, and any of them stays null until it is set.
 */
package com.dalrator.sdk.ui.stage.yahooweather;

/** One day of a Yahoo weather forecast for a city (temperatures in °F as sent). */
public class Weather_forecast {
	private String cityName;
	private String date;
	private String code;
	/**
	 * high and low keep the text exactly as given, so comparing them or doing arithmetic on them
	 * needs parsing first.
	 */
	private String high;
	private String low;
	private String text;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
