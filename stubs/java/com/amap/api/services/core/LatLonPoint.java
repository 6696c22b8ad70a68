package com.amap.api.services.core;

/**
 * Stand-in for the AMap (Gaode) search SDK class com.amap.api.services.core.LatLonPoint: a point given
 * to a search.
 */
public class LatLonPoint {

	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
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
