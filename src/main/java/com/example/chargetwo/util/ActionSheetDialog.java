/*
 * Shows a bottom sheet of text options with a cancel row. builder inflates the layout and creates
 * the Dialog, so it must be called before setCancelable, setCanceledOnTouchOutside or show.
 * addSheetItem only records items in sheetItemList, and show turns them into TextViews in
 * insertion order just before the dialog appears.
 */
package com.example.chargetwo.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echongdian.charge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部弹出的选项列表，链式调用：
 * new ActionSheetDialog(context).builder().addSheetItem("选项", SheetItemColor.Blue, listener).show();
 * 点击一个选项先关闭对话框再回调它的监听器（参数为选项序号，从 0 开始），点击“取消”只关闭对话框。
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	private List<SheetItem> sheetItemList;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.actionsheet_view, null);
		// A minimum width equal to the screen width makes the content span the screen.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		lLayout_content = (LinearLayout) view
				.findViewById(R.id.actionsheet_content);
		TextView txt_cancel = (TextView) view
				.findViewById(R.id.actionsheet_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Bottom-left gravity, x and y of 0 and a MATCH_PARENT width pin the sheet to the bottom
		// edge across the full width; the transparent window background leaves only the layout's
		// own backgrounds visible.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一个选项
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		// The list is created on the first item; with no items it stays null, which setSheetItems
		// treats as empty.
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * 按添加的顺序生成选项
	 */
	private void setSheetItems() {
		// With no items, only the cancel row is shown.
		if (sheetItemList == null || sheetItemList.size() <= 0) {
			return;
		}
		// density converts dp to pixels: at density 3, each row is 45 × 3 = 135 px high with a 3
		// px top margin.
		float density = context.getResources().getDisplayMetrics().density;
		for (int i = 0; i < sheetItemList.size(); i++) {
			// Copied into a final so that each listener reports its own position, 0 for the first
			// item added.
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(context.getResources().getColor(
					R.color.actionsheet_item_bg));
			// Color.parseColor reads the enum's hex string, for example Blue gives #037BFF.
			textView.setTextColor(Color.parseColor(sheetItem.color.color));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density));
			// Leaves a 1 dp gap above each row.
			params.topMargin = (int) density;
			textView.setLayoutParams(params);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs, so the listener finds it
					// already closed.
					dialog.dismiss();
					sheetItem.itemClickListener.onClick(index);
				}
			});
			lLayout_content.addView(textView);
		}
	}

	public void show() {
		setSheetItems();
		// The item rows are built here, immediately before the dialog is shown.
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color,
				OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * 选项文字颜色
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private String color;

		private SheetItemColor(String color) {
			this.color = color;
		}
	}
}
