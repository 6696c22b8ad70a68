package com.dalrator.sdk.tools;

import android.graphics.Bitmap;

/** Shrinks bitmaps, e.g. a product picture into a small favourite icon. */
public class BitmapProcessor {

	/**
	 * Scales the bitmap so that its longer side is at most maxSize pixels and
	 * its shorter side at least minSize pixels.
	 */
	public static Bitmap compressImage(Bitmap bitmap, int minSize, int maxSize) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = (float) maxSize / Math.max(w, h);
		if (Math.min(w, h) * scale < minSize)
			scale = (float) minSize / Math.min(w, h);
		int newW = Math.max(1, Math.round(w * scale));
		int newH = Math.max(1, Math.round(h * scale));
		return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
	}
}
