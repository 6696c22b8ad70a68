/*
 * Writes debug logs only while isProduction is false; String.valueOf turns a null message into the
 * text "null".
 */
package com.dalrator.sdk.tools;

import android.util.Log;

public class AyLog {
	public static boolean isProduction = false;

	public static void d(String tag, String msg) {
		if (!isProduction) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
