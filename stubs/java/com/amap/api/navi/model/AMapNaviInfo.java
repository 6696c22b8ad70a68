package com.amap.api.navi.model;

/**
 * Stand-in for the AMap (Gaode) navigation SDK class com.amap.api.navi.model.AMapNaviInfo:
 * guidance data during navigation (older form), passed to AMapNaviListener. The stand-in navigates nowhere, so none is ever made.
 */
public class AMapNaviInfo {
}
