package com.amap.api.navi;

/**
 * Stand-in for the AMap (Gaode) navigation SDK interface com.amap.api.navi.AMapNaviViewListener:
 * the buttons and modes of the navigation view AMapNaviView.
 */
public interface AMapNaviViewListener {

	void onNaviSetting();

	void onNaviCancel();

	void onNaviTurnClick();

	void onNextRoadClick();

	void onScanViewButtonClick();

	void onLockMap(boolean isLock);

	void onNaviMapMode(int mode);
}
