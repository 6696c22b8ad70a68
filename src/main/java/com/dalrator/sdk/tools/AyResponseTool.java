package com.dalrator.sdk.tools;

import org.json.JSONObject;

/** Reads the {"err": code} envelope of the server's action answers; 0 is success. */
public class AyResponseTool {
	private static final int UNREADABLE = -1;

	public static boolean hasError(String response) {
		return getErrorCode(response) != 0;
	}

	public static int getErrorCode(String response) {
		try {
			return new JSONObject(response).optInt("err", UNREADABLE);
		} catch (Exception e) {
			return UNREADABLE;
		}
	}
}
