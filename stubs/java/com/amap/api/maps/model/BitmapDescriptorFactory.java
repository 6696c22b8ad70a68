package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the AMap (Gaode) maps SDK class com.amap.api.maps.model.BitmapDescriptorFactory:
 * makes marker icons from a drawable resource or a bitmap.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, 0);
	}
}
