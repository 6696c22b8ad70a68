package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap (Gaode) location SDK interface com.amap.api.location.AMapLocationListener:
 * an android.location.LocationListener that also receives AMapLocation fixes
 * (LocationManagerProxy calls only onLocationChanged(AMapLocation)).
 */
public interface AMapLocationListener extends LocationListener {

	public void onLocationChanged(AMapLocation location);
}
