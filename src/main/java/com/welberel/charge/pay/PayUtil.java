package com.welberel.charge.pay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.util.Constant;

/**
 * 支付宝支付. The result text is broadcast with Constant.PAY_ACTION under the extra "result";
 * ChargingActivity and ChargeHisActivity parse it with PayResult.
 */
public class PayUtil {

	/**
	 * 支付订单
	 * 
	 * @param money 金额(元)
	 * @param orderNum 订单号
	 */
	public static void pay(String money, String orderNum) {
		final Activity activity = MyApplication.currentAcivity;
		final String orderInfo = getOrderInfo(money, orderNum);
		// PayTask.pay blocks until the payment ends, so it must not run on the main thread.
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				String result = payTask.pay(orderInfo, true);
				Intent intent = new Intent(Constant.PAY_ACTION);
				intent.putExtra("result", result);
				MyApplication.get().sendBroadcast(intent);
			}
		});
	}

	/**
	 * 订单信息
	 */
	private static String getOrderInfo(String money, String orderNum) {
		// 商户网站唯一订单号
		String orderInfo = "out_trade_no=" + "\"" + orderNum + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + "充电费用" + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + "充电订单" + orderNum + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + money + "\"";
		// 服务接口名称, 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型, 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码, 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		return orderInfo;
	}
}
