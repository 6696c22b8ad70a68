package com.dalrator.sdk.ui.stage;

/**
 * The city and province of the device's last position fix, kept for the address and merchant
 * screens (set by DalratorGpsAdapter and SimpleNaviActivity, read when posting a call count or
 * filling in an address). No screen of this name is started, so it only holds these values.
 */
public class PoiSearchActivity {
	public static String currentCityName;
	public static String currentProvinceName;
}
