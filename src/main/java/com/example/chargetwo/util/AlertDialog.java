/*
 * Builds a centred dialog whose title, message and two buttons start hidden. builder must run
 * first, because it inflates the views and creates the Dialog that every setter and show use. Each
 * setter fills its view and raises a show flag, and show applies the flags through setLayout
 * before displaying. Parts never set stay GONE.
 */
package com.example.chargetwo.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echongdian.charge.R;

/**
 * 居中的提示对话框，链式调用：
 * new AlertDialog(context).builder().setTitle("标题").setMsg("内容")
 * .setPositiveButton("确定", listener).setNegativeButton("取消", listener).show();
 * 只显示设置过的标题、内容和按钮，点击任一按钮先执行其监听器再关闭对话框。
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private View img_line;
	/**
	 * Flags raised by the setters and read only by setLayout.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.alertdialog_view, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.alert_dialog_bg);
		txt_title = (TextView) view.findViewById(R.id.alert_dialog_title);
		// Each part starts GONE, so only the parts the caller sets become visible in setLayout.
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.alert_dialog_msg);
		txt_msg.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.alert_dialog_btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.alert_dialog_btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = view.findViewById(R.id.alert_dialog_line);
		img_line.setVisibility(View.GONE);

		// Created here, so every setter and show depend on builder having run.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		// 对话框宽度为屏幕宽度的 85%
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		// The background layout gets the fixed width, for example 918 px on a 1080 px screen, and
		// the window wraps around it.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public AlertDialog setTitle(String title) {
		showTitle = true;
		txt_title.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		showMsg = true;
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		showPosBtn = true;
		btn_pos.setText(text);
		// The caller's listener runs first and then the dialog is dismissed; the listener must not
		// be null, since it is called directly.
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public AlertDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText(text);
		// Same order as the positive button: listener first, then dismiss.
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * 按设置过的内容显示各部分；两个按钮都有时中间显示分隔线
	 */
	private void setLayout() {
		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}
		if (showMsg) {
			txt_msg.setVisibility(View.VISIBLE);
		}
		if (showPosBtn) {
			btn_pos.setVisibility(View.VISIBLE);
		}
		if (showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
		}
		// The divider appears only when both buttons are set; with one button it stays hidden.
		if (showPosBtn && showNegBtn) {
			img_line.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		// Flags are applied at show time, so after builder the setters may be called in any order.
		setLayout();
		dialog.show();
	}
}
