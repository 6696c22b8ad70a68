package com.amap.api.navi.model;

/**
 * Stand-in for the AMap (Gaode) navigation SDK class com.amap.api.navi.model.NaviLatLng:
 * a point (degrees) of a route to calculate.
 */
public class NaviLatLng {

	private final double latitude;
	private final double longitude;

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
