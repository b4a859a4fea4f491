/*
 * A Scroller that runs every five-argument startScroll for mDuration milliseconds, whatever
 * duration the caller passes.
 */
package com.welberel.charge.adapter;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller, 通过反射设给 ViewPager 的 mScroller 以控制翻页速度
 */
public class FixedSpeedScroller extends Scroller {
	/** 滚动时长(毫秒) */
	private int mDuration = 1500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// 忽略调用方的时长, 使用固定时长
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * Takes effect from the next startScroll; a scroll already running keeps its duration.
	 */
	public void setmDuration(int time) {
		mDuration = time;
	}
}
