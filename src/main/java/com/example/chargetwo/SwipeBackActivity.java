/*
 * Base Activity that closes itself on a rightward fling: dispatchTouchEvent passes every touch
 * event to a GestureDetector first, and onFling finishes the Activity when the swipe is long,
 * mostly horizontal and moving right.
 */
package com.example.chargetwo;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 右滑关闭的Activity基类。窗口上的触摸事件先交给手势检测，
 * 向右快速滑动且横向距离明显大于纵向距离时关闭当前页面。
 * 子类在 super.onCreate 之前或之后调用 setContentView 都可以。
 */
public class SwipeBackActivity extends Activity {

	/** 右滑的最小横向距离（dp） */
	private static final int MIN_SWIPE_DISTANCE_DP = 80;

	private GestureDetector mGestureDetector;
	private float mMinDistance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Converts dp to pixels, e.g. density 3 gives 240px.
		mMinDistance = MIN_SWIPE_DISTANCE_DP
				* getResources().getDisplayMetrics().density;
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e1 == null || e2 == null) {
							return false;
						}
						// Raw screen coordinates are used. For example, with a 240px minimum, dx
						// 300 and dy 100 pass because 300 > 200, while dy 160 fails because 300 <
						// 320.
						float dx = e2.getRawX() - e1.getRawX();
						float dy = Math.abs(e2.getRawY() - e1.getRawY());
						// 向右滑动，且横向为主
						if (dx > mMinDistance && dx > dy * 2 && velocityX > 0) {
							finish();
							return true;
						}
						return false;
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Once the detector reports the event handled, as after onFling returns true, the event
		// goes no further to the views.
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
