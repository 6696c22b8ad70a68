/*
 * Detects a shake from accelerometer readings through the legacy SensorListener API and calls
 * OnShakeListener.onShake. The constructor registers at once, pause unregisters and resume
 * registers again. resume throws UnsupportedOperationException when there is no sensor service or
 * no accelerometer.
 */
package com.dalrator.sdk.system.event;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorListener {
	private static final int FORCE_THRESHOLD = 400;
	private static final int TIME_THRESHOLD = 180;
	private static final int SHAKE_TIMEOUT = 500;
	private static final int SHAKE_DURATION = 1000;
	private static final int SHAKE_COUNT = 3;
	private SensorManager mSensorMgr;
	private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;
	private long mLastTime;
	private OnShakeListener mShakeListener;
	private Context mContext;
	private int mShakeCount = 0;
	private long mLastShake;
	private long mLastForce;
	public interface OnShakeListener {
		public void onShake();
	}
	public ShakeListener(Context context) {
		mContext = context;
		resume();
	}
	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		//添加传感器监听
		mSensorMgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorMgr == null) {
			throw new UnsupportedOperationException("Sensors not supported");
		}
		boolean supported = mSensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
		if (!supported) {
			mSensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			throw new UnsupportedOperationException("Accelerometer not supported");
		}
	}

	public void pause() {
		//关闭传感器监听
		if (mSensorMgr != null) {
			mSensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			mSensorMgr = null;
		}
	}

	public void onAccuracyChanged(int sensor, int accuracy) { }

	public void onSensorChanged(int sensor, float[] values) {
		if (sensor != SensorManager.SENSOR_ACCELEROMETER) return;
		long now = System.currentTimeMillis();
		//距上次有力晃动超过SHAKE_TIMEOUT则将摇晃次数归0
		if ((now - mLastForce) > SHAKE_TIMEOUT) {
			mShakeCount = 0;
		}
		// 距上次采样超过TIME_THRESHOLD才计算晃动速度
		if ((now - mLastTime) > TIME_THRESHOLD) {
			long diff = now - mLastTime;
			// Speed is the change in the sum of the three axes divided by the elapsed ms, times
			// 10000. A sum change of 10 over 200 ms gives 10 / 200 * 10000 = 500, above
			// FORCE_THRESHOLD 400. The first reading is compared against -1 on each axis at time
			// 0.
			float speed = Math.abs(values[SensorManager.DATA_X] + values[SensorManager.DATA_Y] + values[SensorManager.DATA_Z] - mLastX - mLastY - mLastZ) / diff * 10000;
			if (speed > FORCE_THRESHOLD) {
				// onShake fires on the third strong reading, each one within SHAKE_TIMEOUT 500 ms
				// of the previous strong reading, and at most once per SHAKE_DURATION 1000 ms. The
				// count resets after each fire.
				if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) {
					mLastShake = now;
					mShakeCount = 0;
					if (mShakeListener != null) {
						mShakeListener.onShake();
					}
				}
				mLastForce = now;
			}
			// Only readings taken more than TIME_THRESHOLD 180 ms apart update the baseline, so
			// faster samples are dropped rather than accumulated.
			mLastTime = now;
			mLastX = values[SensorManager.DATA_X];
			mLastY = values[SensorManager.DATA_Y];
			mLastZ = values[SensorManager.DATA_Z];
		}
	}
}
