// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing; not served). No payment can
// be made through it: every order is answered unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	private static final Pattern TRADE_NO = Pattern.compile("out_trade_no\"?\\s*[=:]\\s*\"?([^\"&,}]+)");

	/** The stand-in opens no pay page, so it keeps no activity. */
	public PayTask(Activity activity) {
	}

	/**
	 * Answers the order in the SDK's result format, resultStatus={..};memo={..};result={..}. An
	 * order with a trade number (out_trade_no) is answered 6001, left unpaid, naming the number in
	 * the memo; any other order text is answered 4000, payment failed.
	 */
	public String pay(String payInfo, boolean isShowPayLoading) {
		Matcher m = TRADE_NO.matcher(payInfo == null ? "" : payInfo);
		String status;
		String memo;
		if (m.find()) {
			status = "6001";
			memo = "订单" + m.group(1) + "未支付，用户中途取消";
		} else {
			status = "4000";
			memo = "订单支付失败";
		}
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
