package com.example.chargetwo.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码按钮倒计时：倒计时期间按钮不可点并显示剩余秒数，结束后恢复原文字并可点。
 * CountDownTimer 需在有 Looper 的线程（主线程）创建。
 */
public class TimeCountUtil extends CountDownTimer {

	private Button mButton;
	/** 按钮原来的文字 */
	private CharSequence mText;

	/**
	 * @param context
	 *            按钮所在的界面（计时在创建线程的 Looper 上进行，不另用 context）
	 * @param millisInFuture
	 *            总时长（毫秒）
	 * @param countDownInterval
	 *            刷新间隔（毫秒）
	 * @param button
	 *            显示倒计时的按钮
	 */
	public TimeCountUtil(Context context, long millisInFuture,
			long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mText = button.getText();
	}

	/** 倒计时中：显示剩余秒数，按钮不可点 */
	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		mButton.setText((millisUntilFinished + 999) / 1000 + "秒");
	}

	/** 结束：恢复原文字，按钮可点 */
	@Override
	public void onFinish() {
		mButton.setText(mText);
		mButton.setEnabled(true);
	}
}
