/*
 * Bound service that gets a single location fix on request. A client binds and calls
 * MyLocBinder.getLocation, which builds and starts a LocationClient. OneFixListener takes the
 * first fix, stops the client and sends the coordinates as a Message to ChargeHisActivity's static
 * handler. onDestroy stops the client if one was started.
 */
package com.welberel.charge.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welberel.charge.activity.ChargeHisActivity;

/**
 * 定位服务(绑定): 取一次当前位置, 以 what=1 及 myLat/myLnt 发给 ChargeHisActivity.handler
 */
public class LocationService extends Service {

	private LocationClient mLocationClient;
	private final MyLocBinder mBinder = new MyLocBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	public class MyLocBinder extends Binder {
		/**
		 * 开始定位; the first fix stops the client and is sent to ChargeHisActivity.handler.
		 */
		public void getLocation() {
			// Each call builds a new client with its own OneFixListener, so each call sends at
			// most one fix.
			mLocationClient = new LocationClient(getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			// 导航的起点按 GCJ02 坐标使用
			option.setCoorType("gcj02");
			option.setOpenGps(true);
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new OneFixListener());
			mLocationClient.start();
		}
	}

	private class OneFixListener implements BDLocationListener {
		private boolean received;

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Later callbacks for this listener are dropped, so one getLocation call sends at most
			// one message.
			if (received) {
				return;
			}
			received = true;
			mLocationClient.stop();
			Message msg = Message.obtain();
			msg.what = 1;
			Bundle data = new Bundle();
			data.putDouble("myLat", location.getLatitude());
			data.putDouble("myLnt", location.getLongitude());
			msg.setData(data);
			// ChargeHisActivity.handler must be set before the fix arrives. The message is handled
			// on the thread of that handler's Looper.
			ChargeHisActivity.handler.sendMessage(msg);
		}
	}
}
