/*
 * Vertical index bar that draws the 27 entries of LETTERS in equal cells and maps touches to a
 * cell index. dispatchTouchEvent keeps choose in step with the finger and calls the listener, and
 * onDraw reads choose to highlight that entry.
 */
package com.welberel.charge.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条 (A-Z, #)
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前选中的字母下标, -1 表示没有 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// This is integer division: a 540-pixel bar gives 20 pixels per cell, and a bar under 27
		// pixels tall gives 0, so nothing is drawn. With 20-pixel cells and a width of 40, the
		// text size is min(14, 32) = 14.
		int singleHeight = getHeight() / LETTERS.length;
		if (singleHeight <= 0) {
			return;
		}
		// 字号随每格高度变化
		paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			} else {
				paint.setColor(Color.parseColor("#666666"));
				paint.setFakeBoldText(false);
			}
			float x = width / 2f;
			// 文字基线位于每格中间
			float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Maps y to a cell over the full height. With a height of 540, y = 310 gives (int)(310 /
		// 540 * 27) = 15, which is the letter P.
		final int c = (int) (y / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting the finger resets the highlight even when no listener is set.
			choose = -1;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchUp();
			}
			invalidate();
			break;
		default:
			// choose changes only inside this check. Without a listener, or with the finger
			// outside the bar, the highlight stays as it was.
			if (c >= 0 && c < LETTERS.length && onTouchingLetterChangedListener != null) {
				// 按下或换到新字母时显示该字母
				if (action == MotionEvent.ACTION_DOWN || oldChoose != c) {
					onTouchingLetterChangedListener.onTouchDown(LETTERS[c]);
				}
				// onTouchingLetterChanged fires only when the index changes, so sliding within one
				// cell sends nothing more.
				if (oldChoose != c) {
					choose = c;
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
					invalidate();
				}
			}
			break;
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 触摸字母的回调
	 */
	public interface OnTouchingLetterChangedListener {
		/** 滑到新的字母 */
		public void onTouchingLetterChanged(String s);

		/** 按下或滑到某字母, 用于在中间显示该字母 */
		public void onTouchDown(String letter);

		/** 抬起 */
		public void onTouchUp();
	}
}
