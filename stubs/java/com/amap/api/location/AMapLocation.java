package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap (Gaode) location SDK class com.amap.api.location.AMapLocation:
 * a fix (an android.location.Location) with the province and city it lies in.
 * The province and city come from android.location.Geocoder and are null when it knows none.
 */
public class AMapLocation extends Location {

	private final String province;
	private final String city;

	public AMapLocation(Location location, String province, String city) {
		super(location);
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
