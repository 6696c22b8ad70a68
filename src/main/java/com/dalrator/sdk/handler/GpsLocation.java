/*
 * Holds a latitude and a longitude as strings, exactly as set, with no parsing or range check.
 */
package com.dalrator.sdk.handler;

/** A position as decimal degree strings ("0" before the first fix). */
public class GpsLocation {
	private String latitude;
	private String longitude;

	/**
	 * Leaves both values null until the setters run.
	 */
	public GpsLocation() {
	}

	public GpsLocation(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
