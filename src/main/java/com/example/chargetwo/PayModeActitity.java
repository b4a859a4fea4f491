/*
 * Payment screen for the order held in ChargingActivity's static money and orderNum fields:
 * initView shows them, the pay button hands them to PayUtil.pay, and a PayReceiver registered for
 * Constant.PAY_ACTION turns the broadcast result into a status line. The receiver is registered in
 * onCreate and removed in onDestroy, so a result that arrives while the screen is paused still
 * updates it.
 */
package com.example.chargetwo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.echongdian.charge.R;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.PayResult;
import com.welberel.charge.pay.PayUtil;

/**
 * 支付页面。显示ChargingActivity中保存的充电金额和订单号，点击支付调用支付宝支付。
 * 支付结果以 Constant.PAY_ACTION 广播发出（结果文字在 "result" 中），
 * ChargingActivity 收到 9000 时关闭当前页面；本页面把结果显示在界面上。
 */
public class PayModeActitity extends Activity implements View.OnClickListener {

	private TextView tv_money, tv_order_num, tv_result;
	private Button bt_pay;
	private ImageView b_back;
	private PayReceiver mPayReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay_mode);
		super.onCreate(savedInstanceState);
		MyApplication.currentAcivity = this;
		initView();
		mPayReceiver = new PayReceiver();
		// Must stay paired with unregisterReceiver in onDestroy; each onCreate registers a new
		// receiver instance.
		registerReceiver(mPayReceiver, new IntentFilter(Constant.PAY_ACTION));
	}

	@Override
	protected void onResume() {
		// 支付任务和支付成功后的关闭都使用当前Activity
		MyApplication.currentAcivity = this;
		super.onResume();
	}

	private void initView() {
		b_back = (ImageView) findViewById(R.id.b_back);
		tv_money = (TextView) findViewById(R.id.pay_mode_tv_money);
		tv_order_num = (TextView) findViewById(R.id.pay_mode_tv_order_num);
		tv_result = (TextView) findViewById(R.id.pay_mode_tv_result);
		bt_pay = (Button) findViewById(R.id.pay_mode_bt_pay);
		// The amount and order number are read once here, while pay() at click time reads the
		// current static values.
		tv_money.setText(ChargingActivity.money + "元");
		tv_order_num.setText(ChargingActivity.orderNum);
		b_back.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_back:
			finish();
			break;
		case R.id.pay_mode_bt_pay:
			// Placeholder text that PayReceiver replaces when the result broadcast arrives.
			tv_result.setText("正在支付...");
			pay(ChargingActivity.money, ChargingActivity.orderNum);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mPayReceiver);
		super.onDestroy();
	}

	/**
	 * 支付宝支付（同 PayUtil.pay），支付结果以 Constant.PAY_ACTION 广播发出，结果文字放在 "result" 中。
	 *
	 * @param money 金额（元）
	 * @param orderNum 订单号
	 */
	public static void pay(String money, String orderNum) {
		PayUtil.pay(money, orderNum);
	}

	/**
	 * 接收支付结果，显示在界面上
	 */
	private class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			// PayResult parses the raw "result" text; only its resultStatus is used here.
			PayResult payResult = new PayResult(result);
			String resultStatus = payResult.getResultStatus();
			// "9000" 代表支付成功，"8000" 代表支付结果还在确认中，其他值为支付失败
			if (TextUtils.equals(resultStatus, "9000")) {
				tv_result.setText("支付成功");
			} else if (TextUtils.equals(resultStatus, "8000")) {
				tv_result.setText("支付结果确认中");
			} else {
				tv_result.setText("支付失败");
			}
		}
	}
}
