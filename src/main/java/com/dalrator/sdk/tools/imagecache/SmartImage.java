/*
 * Source of a bitmap that needs a Context to load it.
 */
package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage 
{
	public Bitmap getBitmap(Context context);
}
