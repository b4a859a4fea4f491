/*
 * A Dialog subclass that inflates popup_station_dialog as its content in the constructor and
 * exposes it through getCustomView; callers fill in the views and position the window.
 */
package com.example.chargetwo.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.echongdian.charge.R;

/**
 * 地图上点击充电站后从底部弹出的站点信息窗口。窗口内容是站点名称、地址、电桩数、
 * 空闲数以及导航和电话按钮，调用者通过 getCustomView 取得内容视图填写数据。
 */
public class PopUpDialog extends Dialog {

	private View mCustomView;

	public PopUpDialog(Context context, int theme) {
		super(context, theme);
		mCustomView = LayoutInflater.from(context).inflate(
				R.layout.popup_station_dialog, null);
		// requestWindowFeature must come before setContentView, which would otherwise throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mCustomView);
		// 宽度铺满屏幕，位置和高度由调用者设置
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 弹出窗的内容视图
	 */
	public View getCustomView() {
		return mCustomView;
	}
}
