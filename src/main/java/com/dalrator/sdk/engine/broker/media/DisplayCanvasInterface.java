/*
 * Contract for a canvas that takes image views with their server file id, url, object id and size,
 * binds to a transaction and context, and animates transitions.
 */
package com.dalrator.sdk.engine.broker.media;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;

public interface DisplayCanvasInterface {

	void addToCanvas(ImageViewDisplayHandler photo, Long theServerFileId,
			String theServerFileUrl, String objectId, BitmapDisplaySize addImageDisplaySize);

	void setAndStart(AyTransaction fa, Context clContext);

	void animateTransition();
}
