/*
 * Reads the active network from the connectivity service and reduces it to one of the three codes.
 */
package com.dalrator.sdk.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells which kind of network the device is on: NoNet (-1), wifi (1) or mobile (2). */
public class APNType {
	public static final int NoNet = -1;
	private static final int WIFI = 1;
	private static final int MOBILE = 2;

	public static int getAPNType(Context context) {
		// A null context, a missing connectivity service, no active network or a network that is
		// not connected all give NoNet.
		if (context == null)
			return NoNet;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return NoNet;
		// Any connected type other than wifi counts as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}
}
