package com.amap.api.maps.model;

/**
 * Stand-in for the AMap (Gaode) maps SDK class com.amap.api.maps.model.LatLng: a point in degrees.
 * As in the SDK, the latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180).
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		if (-180.0 <= longitude && longitude < 180.0) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
	}
}
