package com.amap.api.services.route;

/**
 * Stand-in for the AMap (Gaode) search SDK class com.amap.api.services.route.WalkRouteResult:
 * the walking routes found by a RouteSearch (callers only name the type).
 */
public class WalkRouteResult {
}
