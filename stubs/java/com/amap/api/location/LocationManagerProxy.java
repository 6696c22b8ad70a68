package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the AMap (Gaode) location SDK class com.amap.api.location.LocationManagerProxy.
 * There is no AMap location service here: it relays the platform's android.location.LocationManager.
 * A request first delivers the device's last known location (if there is one), then the network
 * (and, with setGpsEnable(true), GPS) fixes the platform reports; a request with minTime -1 stops
 * after its first fix. Province and city are looked up with android.location.Geocoder.
 * Without any fix the listener is never called.
 */
public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Relay> relays = new HashMap<AMapLocationListener, Relay>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Each caller gets its own proxy; destory() ends it. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean gpsEnable) {
		this.gpsEnable = gpsEnable;
	}

	/**
	 * @param provider "lbs" (mixed network/GPS location), the only one callers use
	 * @param minTime  milliseconds between fixes; -1 asks for one fix only
	 * @param minDistance metres between fixes
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		if (locationManager == null) {
			return;
		}
		final Relay relay = new Relay(listener, minTime < 0);
		relays.put(listener, relay);

		final Location last = lastKnownLocation();
		if (last != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					relay.onLocationChanged(last);
				}
			});
		}
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		for (String p : providers) {
			try {
				if (locationManager.getAllProviders().contains(p)) {
					locationManager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, relay,
							Looper.getMainLooper());
				}
			} catch (RuntimeException e) {
				// no permission or no such provider: that source gives no fixes
				Log.w(TAG, "no updates from " + p + ": " + e);
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Relay relay = relays.remove(listener);
		if (relay != null) {
			relay.stop();
		}
	}

	/** Spelt as in the AMap SDK. */
	public void destory() {
		for (Relay relay : new ArrayList<Relay>(relays.values())) {
			relay.stop();
		}
		relays.clear();
	}

	private Location lastKnownLocation() {
		Location best = null;
		try {
			for (String p : locationManager.getProviders(true)) {
				Location l = locationManager.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission: " + e);
		}
		return best;
	}

	final AMapLocation toAMapLocation(Location location) {
		String province = null;
		String city = null;
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					province = addresses.get(0).getAdminArea();
					city = addresses.get(0).getLocality();
				}
			} catch (Exception e) {
				Log.w(TAG, "no address for the fix: " + e);
			}
		}
		return new AMapLocation(location, province, city);
	}

	/** Hands platform fixes to one AMapLocationListener. */
	private class Relay implements LocationListener {
		final AMapLocationListener listener;
		final boolean once;
		boolean stopped;

		Relay(AMapLocationListener listener, boolean once) {
			this.listener = listener;
			this.once = once;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (stopped || location == null) {
				return;
			}
			if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) && !gpsEnable) {
				return;
			}
			if (once) {
				stop();
				if (relays.get(listener) == this) {
					relays.remove(listener);
				}
			}
			listener.onLocationChanged(toAMapLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		void stop() {
			stopped = true;
			try {
				locationManager.removeUpdates(this);
			} catch (RuntimeException e) {
				Log.w(TAG, "removeUpdates: " + e);
			}
		}
	}
}
