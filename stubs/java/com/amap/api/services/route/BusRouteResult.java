package com.amap.api.services.route;

/**
 * Stand-in for the AMap (Gaode) search SDK class com.amap.api.services.route.BusRouteResult:
 * the bus routes found by a RouteSearch (callers only name the type).
 */
public class BusRouteResult {
}
