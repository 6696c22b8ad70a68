/*
 * Wraps AMap's LocationManagerProxy to request a device position and report it to a listener
 * supplied by the caller. Each start method stores that listener in a field, creates an inner
 * AMapLocationListener and registers it with the proxy. The inner listener forwards each result as
 * a success or a failure. stop() unregisters the inner listener and destroys the proxy, so it has
 * to follow a start call to end the updates.
 */
package com.dalrator.sdk.ui.module.map.tools;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class MapLocationManager {

	Context context;

	public MapLocationManager(Context context) {
		this.context = context;
	}

	PositioningListener positioningListener;

	public interface PositioningListener {

		/**
		 * 定位之后 ，接下来要做的事
		 * 
		 * @param amaplocation
		 */
		public void onPositionSuccess(AMapLocation amaplocation);
		
		public void onPositionFailed();
	}

	MyLocationListener locationListener;

	private LocationManagerProxy mLocationManagerProxy;

	private void init() {

		locationListener = new MyLocationListener();
		// amap config.
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// An interval of -1 asks for a single fix, as the note below says; the third argument is
		// the minimum distance.
		mLocationManagerProxy
		.requestLocationData("lbs", -1, 15, locationListener);

		// 设置true表示混合定位中包含gps定位
		mLocationManagerProxy.setGpsEnable(true);

		// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
		// 注意设置合适的定位时间的间隔，并且在合适时间调用removeUpdates()方法来取消定位请求
		// 在定位结束后，在合适的生命周期调用destroy()方法
		// 其中如果间隔时间为-1，则定位只定一次
	}

	public void startAndRunOneTime(final PositioningListener positioningListener) {
		this.positioningListener = positioningListener;
		init();
	}

	/**
	 * Repeats init's setup but with a periodic interval, and replaces the stored listener and
	 * proxy fields.
	 */
	public void startAndRunAlways(final PositioningListener positioningListener) {
		this.positioningListener = positioningListener;

		locationListener = new MyLocationListener();
		// amap config.
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// Requests a fix every 60,000 ms (one minute) with a minimum distance of 60, and keeps
		// going until stop() is called.
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 60, locationListener);

		mLocationManagerProxy.setGpsEnable(true);
	}

	public void stop() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(locationListener);
			mLocationManagerProxy.destory();
		}
		// Clearing the field turns a second stop() into a no-op.
		mLocationManagerProxy = null;
	}

	class MyLocationListener implements AMapLocationListener {

		/**
		 * Only the AMapLocation overload acts; the plain Location callbacks are left empty.
		 */
		@Override
		public void onLocationChanged(Location location) {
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

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {

			// A null location counts as failure, and both branches check for null because the
			// outer listener is optional.
			if (amapLocation == null) {
				if (null != positioningListener)
					positioningListener.onPositionFailed();
			} else {
				if (null != positioningListener)
					positioningListener.onPositionSuccess(amapLocation);
			}

		}

	}

}
