/*
 * An EditText that shows a clear icon on its right while it has text, and empties itself when a
 * tap ends over that icon. init picks the icon, onTextChanged shows it only for non-empty text,
 * and onTouchEvent tests the tap against the icon's width.
 */
package com.example.chargetwo.ClearEditText;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框。有内容时右侧显示清除图标，点击图标清空内容。
 * 图标取布局中的 drawableRight，没有设置时使用系统的清除图标。
 */
public class ClearEditText extends EditText {

	/** 右侧的清除图标 */
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Index 2 is the right drawable; the order is left, top, right, bottom.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(
					android.R.drawable.ic_menu_close_clear_cancel);
			// setCompoundDrawables uses the drawable's own bounds, so the fallback icon needs them
			// set: 1.5 times the text size, e.g. 14px text gives a 21px square.
			int size = (int) (getTextSize() * 1.5f);
			mClearDrawable.setBounds(0, 0, size, size);
		}
		setClearIconVisible(getText().length() > 0);
	}

	/**
	 * 手指在清除图标的范围内抬起时清空内容
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// The hit area is the icon width measured in from the right padding, e.g. width 300,
			// padding 10 and icon 21 give x from 269 to 290.
			int left = right - mClearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				setText("");
			}
		}
		// EditText still gets the event, so cursor and focus handling run after clearing.
		return super.onTouchEvent(event);
	}

	/**
	 * 显示或隐藏清除图标，其余三边的图标保持不变
	 */
	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	/**
	 * 内容变化时按是否为空显示或隐藏清除图标
	 */
	@Override
	protected void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
		setClearIconVisible(s.length() > 0);
	}
}
