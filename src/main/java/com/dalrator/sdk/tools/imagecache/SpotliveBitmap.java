/*
 * Loads a remote image by URL for SmartImage callers, checking a WebImageCache shared by all
 * instances first and downloading only on a miss. A download takes one of two paths. Without a
 * PostImageState it uses a plain connection with fixed timeouts. With one it uses a connection
 * prepared by Req_LoadImage_2 with the state's id, decodes at reduced colour depth, and optionally
 * passes the bitmap through MousekeTools.getAyBitmap. Good results go back into the cache, and
 * each getBitmap call ends by unregistering the URL from SpotLiveEngine's pending list.
 */
package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_LoadImage_2;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.tools.AyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SpotliveBitmap implements SmartImage
{
	/**
	 * Milliseconds; these two timeouts apply only to the plain download path.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * Passed to the cache's put. The one-argument constructor keeps this initial true.
	 */
	boolean saveImgToSdcard = true;

	private String url;
	PostImageState postImageState;
	SpotliveImageView imageView;
	BitmapDisplaySize bitmapDisplaySize;
	/**
	 * Static and created lazily by getWic, getBitmap or hasCache, so all instances share one
	 * cache.
	 */
	public static WebImageCache webImageCache;

	public static WebImageCache getWic(Context context) {
		if (webImageCache == null) {
			webImageCache = new WebImageCache(context);
		}
		return webImageCache;
	}

	public SpotliveBitmap(String url) {
		this.url = url;
	}

	public SpotliveBitmap(String url, PostImageState postImageState,
			SpotliveImageView imageView, BitmapDisplaySize bitmapDisplaySize) {
		this.url = url;
		this.postImageState = postImageState;
		this.imageView = imageView;
		this.bitmapDisplaySize = bitmapDisplaySize;
		saveImgToSdcard = true;
	}

	public SpotliveBitmap(String url, PostImageState postImageState,
			SpotliveImageView imageView, BitmapDisplaySize bitmapDisplaySize,
			boolean saveImgToSdcard) {
		this.url = url;
		this.postImageState = postImageState;
		this.imageView = imageView;
		this.bitmapDisplaySize = bitmapDisplaySize;
		this.saveImgToSdcard = saveImgToSdcard;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		if (webImageCache == null) {
			webImageCache = new WebImageCache(context);
		}
		Bitmap bitmap = null;
		if (url != null) {
			bitmap = webImageCache.get(url);
			if (bitmap == null) {
				// The state picks the download path; without one, the plain URL fetch is used.
				if (postImageState == null) {
					bitmap = getBitmapFromUrl(url);
				} else {
					bitmap = getBitmapFromUrl(url, postImageState);
				}
				// Failed or recycled results are not cached, so the next call downloads again.
				if (bitmap != null && !bitmap.isRecycled()) {
					webImageCache.put(url, bitmap, saveImgToSdcard);
				}
			}
		}
		// Runs after both hits and misses, and also for a null URL or a failed download, so a URL
		// registered before loading is unregistered whether or not the load succeeded.
		SpotLiveEngine.unRegisterPendingImageLoadingUrl(url);
		return bitmap;
	}

	/**
	 * Returns true only when the cache returns a bitmap for a non-null URL; a null URL gives
	 * false.
	 */
	public static boolean hasCache(Context context, String imgurl) {
		if (webImageCache == null) {
			webImageCache = new WebImageCache(context);
		}
		if (imgurl != null) {
			if (webImageCache.get(imgurl) != null) {
				return true;
			}
		}
		return false;
	}

	private Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	private Bitmap getBitmapFromUrl(String url, PostImageState postImageState) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			Req_LoadImage_2 processor = new Req_LoadImage_2(postImageState);
			long count = 0;
			try {
				// The id must parse as a long, e.g. "42" gives 42. A non-numeric id is logged and
				// 0 is sent instead.
				count = Long.parseLong(postImageState.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			processor.processHttpParams(conn, count);
			conn.connect();
			is = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, halving the memory of
			// each decoded image.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(is, null, options);

			// bitmapDisplaySize is read only here. If it is null, the exception is caught and the
			// unmodified decoded bitmap is returned.
			if (bitmap != null && postImageState != null
					&& postImageState.isModifyBitmap()) {
				bitmap = MousekeTools.getAyBitmap(bitmap,
						bitmapDisplaySize.getWidth(),
						bitmapDisplaySize.getHeight());
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			AyLog.d("Header", "获取图片的异常:" + e.getMessage());
		}
		return bitmap;
	}

	public static void removeFromCache(String addImgUrl) {
		// Does nothing if no cache has been created yet.
		if (webImageCache != null) {
			webImageCache.remove(addImgUrl);
		}
	}

}
