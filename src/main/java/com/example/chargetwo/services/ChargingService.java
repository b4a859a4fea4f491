/*
 * Polls the real-time data of a charging order and passes each result to the charging screen that
 * bound the service. After binding, the caller invokes MyBinder.fetchRealChargeData, which posts
 * fetchTask on the main looper. fetchTask reads the order id from the chosen screen's static field
 * and submits the network call through MyApplication.submit. The result is posted back to the main
 * thread, where it is sent and the next run is scheduled INTERVAL ms later. The volatile stopped
 * flag, set by onUnbind and onDestroy, ends the chain at its next check.
 */
package com.example.chargetwo.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.example.chargetwo.ChargingActivity;
import com.example.chargetwo.api.ChargingApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.util.MiscUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 充电服务：充电中由充电界面启动并绑定，定时取电桩的实时数据（订单号取自绑定它的充电界面），
 * 以 CHARGING_DATA 消息把 ApiResponse 发给该界面的 mHandler。解绑或销毁后停止。
 */
public class ChargingService extends Service {

	/** 取数间隔（毫秒） */
	private static final long INTERVAL = 3000;

	/**
	 * Returned by every onBind call, so all clients share this one binder.
	 */
	private final MyBinder mBinder = new MyBinder();
	/** 在主线程安排每次取数 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 已解绑或销毁 */
	private volatile boolean stopped;
	/** 是否由 welberel 的充电界面绑定 */
	private boolean fromWelberel;

	public class MyBinder extends Binder {
		/** 开始定时取实时充电数据，发给正在绑定本服务的充电界面 */
		public void fetchRealChargeData() {
			Activity current = MyApplication.currentAcivity;
			// Picks which of the two ChargingActivity classes supplies the order id and receives
			// data; the choice holds for later rounds until this method is called again.
			fromWelberel = current instanceof com.welberel.charge.activity.ChargingActivity;
			stopped = false;
			// Drops any fetchTask still waiting in the queue before posting a fresh one.
			mHandler.removeCallbacks(fetchTask);
			mHandler.post(fetchTask);
		}
	}

	/** 在子线程取一次数据，回到主线程发出并安排下一次 */
	private final Runnable fetchTask = new Runnable() {
		@Override
		public void run() {
			if (stopped) {
				return;
			}
			// Copied into finals so that the order id and the target screen of this round match,
			// even if fetchRealChargeData changes fromWelberel while the request runs.
			final boolean welberel = fromWelberel;
			final String orderId = welberel ? com.welberel.charge.activity.ChargingActivity.orderId
					: ChargingActivity.orderId;
			MyApplication.submit(new Runnable() {
				@Override
				public void run() {
					// Stays null if the request throws; nothing is then sent, but polling goes on.
					ApiResponse res = null;
					try {
						ChargingApi api = new ChargingApi();
						Map<String, String> params = new HashMap<String, String>();
						params.put("userId", MiscUtil.getUserId());
						params.put("order_id", orderId);
						res = api.getRealData(params);
					} catch (Exception e) {
						e.printStackTrace();
					}
					final ApiResponse response = res;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 解绑后不再发消息
							if (stopped) {
								return;
							}
							if (response != null) {
								send(welberel, response);
							}
							// Scheduled only after a reply arrives, so rounds are spaced INTERVAL
							// (3000 ms) from the end of each request rather than at a fixed rate;
							// a 1 s request gives a 4 s cycle.
							mHandler.postDelayed(fetchTask, INTERVAL);
						}
					});
				}
			});
		}
	};

	/** 发给绑定本服务的充电界面 */
	private void send(boolean welberel, ApiResponse res) {
		Handler target;
		int what;
		if (welberel) {
			target = com.welberel.charge.activity.ChargingActivity.mHandler;
			what = com.welberel.charge.activity.ChargingActivity.CHARGING_DATA;
		} else {
			target = ChargingActivity.mHandler;
			what = ChargingActivity.CHARGING_DATA;
		}
		// obtainMessage puts the response in Message.obj, with what set to that screen's
		// CHARGING_DATA.
		target.sendMessage(target.obtainMessage(what, res));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stops sending and scheduling; a request already under way still finishes, but the
		// stopped check drops its result.
		stopped = true;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		stopped = true;
		// Also removes a pending delayed fetchTask, so none is left queued after destruction.
		mHandler.removeCallbacks(fetchTask);
		super.onDestroy();
	}
}
