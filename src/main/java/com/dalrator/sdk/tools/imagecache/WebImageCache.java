/*
 * Two-level bitmap cache. get looks in memory first, then in a file in the shared cache folder,
 * and copies a file hit into memory. put and remove act on both levels. File names come from
 * getCacheKey, and the id lookups match the "_id_<n>_" fragment those names keep. readBitMap is a
 * separate loader for pictures stored on the device.
 */
package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The downloaded images: kept in memory (soft references) and in the app's
 * cache folder, keyed by their URL. Image URLs carry the image identity in
 * their query ("...?type=item&id=123&..."), so an image can also be found by
 * its id.
 */
public class WebImageCache {
	private static final int MAX_LOCAL_SIZE = 800;
	/**
	 * Static, and null until the first instance is built; until then findOnDisk and saveOnDisk do
	 * nothing. The memory map below belongs to each instance.
	 */
	private static String diskCachePath;
	private final Map<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	public WebImageCache(Context context) {
		File dir = new File(context.getApplicationContext().getCacheDir(), "web_image_cache");
		dir.mkdirs();
		diskCachePath = dir.getAbsolutePath();
	}

	public Bitmap get(String url) {
		String key = getCacheKey(url);
		Bitmap bitmap = getFromMemory(key);
		if (bitmap == null) {
			bitmap = decode(new File(diskCachePath, key));
			if (bitmap != null)
				memoryCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	public void put(String url, Bitmap bitmap, boolean saveToDisk) {
		String key = getCacheKey(url);
		// With saveToDisk false the image is held only through a soft reference, which the
		// collector may clear.
		memoryCache.put(key, new SoftReference<Bitmap>(bitmap));
		if (saveToDisk)
			saveOnDisk(key, bitmap);
	}

	public void remove(String url) {
		if (url == null)
			return;
		String key = getCacheKey(url);
		memoryCache.remove(key);
		new File(diskCachePath, key).delete();
	}

	/** The cached image of an item, whichever size or kind was downloaded. */
	public Bitmap getBitmapWithItemId(Long itemId) {
		if (itemId == null)
			return null;
		// For id 123 the token is "_id_123_", which is found in the key of
		// "...?type=item&id=123&w=80". The trailing underscore keeps id 12 from matching it.
		String token = idToken(itemId.toString());
		Iterator<String> keys = memoryCache.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			// An entry that was cleared or recycled is skipped, and the search moves on to later
			// keys and then to disk.
			if (key.contains(token)) {
				Bitmap bitmap = getFromMemory(key);
				if (bitmap != null)
					return bitmap;
			}
		}
		return findOnDisk(itemId.toString());
	}

	/** A cached image file whose URL named the given image id. */
	public static Bitmap findOnDisk(String id) {
		if (diskCachePath == null)
			return null;
		String[] names = new File(diskCachePath).list();
		if (names == null)
			return null;
		String token = idToken(id);
		for (String name : names) {
			// Returns the first matching file that decodes. list() has no fixed order, so when one
			// id was saved in several sizes, any of them may come back.
			if (name.contains(token)) {
				Bitmap bitmap = decode(new File(diskCachePath, name));
				if (bitmap != null)
					return bitmap;
			}
		}
		return null;
	}

	/** A picture file of the device (e.g. a photo picked for upload), shrunk to at most 800 pixels. */
	public static Bitmap readBitMap(String path) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longer side fits. For 3000x2000 the loop tries 3000, then
		// 1500, then 750, and decodes with sample 4 to about 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_LOCAL_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		// Uses two bytes per pixel and keeps no alpha, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
	}

	private Bitmap getFromMemory(String key) {
		SoftReference<Bitmap> ref = memoryCache.get(key);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null && bitmap.isRecycled()) {
			memoryCache.remove(key);
			return null;
		}
		return bitmap;
	}

	private static Bitmap decode(File file) {
		if (!file.exists())
			return null;
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private static void saveOnDisk(String key, Bitmap bitmap) {
		if (diskCachePath == null || bitmap == null || bitmap.isRecycled())
			return;
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(diskCachePath, key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	private static String idToken(String id) {
		return "_id_" + id + "_";
	}

	private static String getCacheKey(String url) {
		// Every non-alphanumeric character becomes "_" and one more is appended, so "a.png?id=7"
		// becomes "a_png_id_7_". Only the last 200 characters are kept.
		String key = url.replaceAll("[^a-zA-Z0-9]", "_") + "_";
		return key.length() > 200 ? key.substring(key.length() - 200) : key;
	}
}
