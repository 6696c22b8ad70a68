package com.amap.api.services.route;

/**
 * Stand-in for the AMap (Gaode) search SDK class com.amap.api.services.route.DrivePath:
 * one driving route, with its length in metres.
 */
public class DrivePath {

	private final float distance;

	public DrivePath(float distance) {
		this.distance = distance;
	}

	public float getDistance() {
		return distance;
	}
}
