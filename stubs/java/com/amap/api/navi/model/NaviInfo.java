package com.amap.api.navi.model;

/**
 * Stand-in for the AMap (Gaode) navigation SDK class com.amap.api.navi.model.NaviInfo:
 * guidance data during navigation, passed to AMapNaviListener. The stand-in navigates nowhere, so none is ever made.
 */
public class NaviInfo {
}
