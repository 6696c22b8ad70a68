package com.dalrator.sdk.tools;

import android.graphics.Bitmap;

import com.dalrator.sdk.tools.imagecache.WebImageCache;

/** Finds a downloaded image in the image cache on the device by its image id. */
public class ImageCacheMaster {

	public static Bitmap getImgFromSDCard(String imageId) {
		if (imageId == null || imageId.length() == 0)
			return null;
		return WebImageCache.findOnDisk(imageId);
	}
}
