/*
 * Makes a ListView measure to the full height of all its rows, so that an enclosing ScrollView
 * does the scrolling.
 */
package com.example.chargetwo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中使用的ListView。测量时不限制高度，列表按全部行的高度展开，
 * 由外层的ScrollView负责滚动。
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度用 AT_MOST 与一个足够大的值，ListView 会测量所有行并取它们的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// MAX_VALUE >> 2 (536870911) fits the 30-bit size field of a MeasureSpec, whose top two
		// bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
