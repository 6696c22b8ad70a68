/*
 * Describes a share entry by its bitmap and title, and opens its send UI for a given context and
 * two Long ids.
 */
package com.dalrator.sdk.tools.ayshare.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

public interface AyShareItemFunctionInterface {
	
	public abstract Bitmap getBitmap();

	public abstract String getAyTitle();

	public abstract void showSendUi(Context context, Long threadId,
			Long macroGroupId);

}
