package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the AMap (Gaode) maps SDK class com.amap.api.maps.model.BitmapDescriptor:
 * the icon of a marker, a bitmap or a drawable resource id.
 */
public class BitmapDescriptor {

	final Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The drawable resource the icon was made from, 0 for a bitmap. */
	public int getResourceId() {
		return resourceId;
	}
}
