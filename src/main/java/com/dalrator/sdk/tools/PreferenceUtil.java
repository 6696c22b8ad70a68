/*
 * Keeps one SharedPreferences for the whole process in a static field. init must run before any
 * getter or commit method; until then the field is null and those calls throw
 * NullPointerException. The commit methods save synchronously and block the caller until the write
 * finishes.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's default shared preferences, opened once by init. */
public class PreferenceUtil {
	private static SharedPreferences preferences;

	public static void init(Context context) {
		if (preferences == null) {
			// Uses the application context so the static field never holds an activity. Repeated
			// init calls change nothing.
			preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		}
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static void commitString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public static void commitInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public static void commitLong(String key, Long value) {
		preferences.edit().putLong(key, value).commit();
	}
}
