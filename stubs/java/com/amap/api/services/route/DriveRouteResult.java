package com.amap.api.services.route;

import java.util.List;

/**
 * Stand-in for the AMap (Gaode) search SDK class com.amap.api.services.route.DriveRouteResult:
 * the driving routes found by a RouteSearch.
 */
public class DriveRouteResult {

	private final List<DrivePath> paths;

	public DriveRouteResult(List<DrivePath> paths) {
		this.paths = paths;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
