/*
 * Wraps the orientation sensor. start registers this object with SensorManager; onSensorChanged
 * filters the readings and forwards the azimuth to the listener set by setOnOrientationListener;
 * stop unregisters. start must come before stop, since stop uses the manager that start obtains.
 */
package com.example.chargetwo.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听。start 后按手机朝向回调方位角（0~360 度，0 为正北），
 * 方位角变化超过 1 度才回调；stop 取消监听。
 */
public class MyOrientationListener implements SensorEventListener {

	private SensorManager mSensorManager;
	private Context mContext;
	private Sensor mSensor;
	/**
	 * The last reported azimuth; it starts at 0, so a first reading within 1 degree of 0 is not
	 * reported.
	 */
	private float lastX;
	private OnOrientationListener mOnOrientationListener;

	public MyOrientationListener(Context context) {
		this.mContext = context;
	}

	public void start() {
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		// 方向传感器
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// On a device without this sensor nothing is registered, so no callbacks arrive.
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		// Raw values are compared, so crossing north from 359.5 to 0.3 counts as a 359.2-degree
		// change and is reported.
		if (Math.abs(x - lastX) > 1.0) {
			lastX = x;
			if (mOnOrientationListener != null) {
				mOnOrientationListener.onOrientationChanged(x);
			}
		}
	}

	public void setOnOrientationListener(
			OnOrientationListener onOrientationListener) {
		this.mOnOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
