package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

/**
 * Stand-in for the AMap (Gaode) navigation SDK class com.amap.api.navi.view.RouteOverLay:
 * the line of a calculated route on an AMap. It holds the route; the map stand-in draws nothing,
 * so adding it to the map and zooming to it change nothing on screen.
 */
public class RouteOverLay {

	private final AMap map;
	private AMapNaviPath path;

	public RouteOverLay(AMap map, AMapNaviPath path) {
		this.map = map;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
	}

	public void zoomToSpan() {
	}
}
