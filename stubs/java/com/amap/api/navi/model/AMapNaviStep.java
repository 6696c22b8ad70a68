package com.amap.api.navi.model;

/**
 * Stand-in for the AMap (Gaode) navigation SDK class com.amap.api.navi.model.AMapNaviStep:
 * one step of a calculated route, with its length in metres.
 */
public class AMapNaviStep {

	private final int length;

	public AMapNaviStep(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
