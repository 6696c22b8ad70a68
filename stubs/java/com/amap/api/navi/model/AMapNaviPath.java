package com.amap.api.navi.model;

import java.util.List;

/**
 * Stand-in for the AMap (Gaode) navigation SDK class com.amap.api.navi.model.AMapNaviPath:
 * a calculated route, made of steps (AMapNavi.calculateDriveRoute makes one).
 */
public class AMapNaviPath {

	private final List<AMapNaviStep> steps;

	public AMapNaviPath(List<AMapNaviStep> steps) {
		this.steps = steps;
	}

	public List<AMapNaviStep> getSteps() {
		return steps;
	}
}
