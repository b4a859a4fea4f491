// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not
// served): a small working replacement without animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the content view and the menu (behind) view. The content fills the view; showMenu shows
 * the menu over it, on the left in LEFT mode, as wide as the view less the behind offset, and
 * dims the rest of the content by the fade degree. A tap on the dimmed content shows the content
 * again. With the content showing, a sideways swipe opens the menu; in TOUCHMODE_MARGIN only a
 * swipe that starts within 48 dp of the menu's edge.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private View content;
	private View menu;
	private final View fade;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private boolean menuShowing;
	private final int margin;
	private final int touchSlop;
	private float downX, downY;
	private boolean swipeCandidate;

	public SlidingMenu(Context context) {
		super(context);
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		fade = new View(context);
		fade.setBackgroundColor(0xFF000000);
		fade.setAlpha(0f);
		fade.setVisibility(GONE);
		fade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMenuShowing(false);
			}
		});
		addView(fade);
	}

	/** Sets the view shown above (below the menu when it shows). */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0);
	}

	/** Sets the menu view. */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		view.setVisibility(menuShowing ? VISIBLE : GONE);
		addView(view);
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** The part of the content left uncovered by the open menu, from a dimension resource. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How much the uncovered content darkens while the menu shows, 0 to 1. */
	public void setFadeDegree(float degree) {
		fade.setAlpha(degree);
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	private void setMenuShowing(boolean showing) {
		menuShowing = showing;
		fade.setVisibility(showing ? VISIBLE : GONE);
		if (menu != null) {
			menu.setVisibility(showing ? VISIBLE : GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int full = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child == menu ? MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY) : full;
			child.measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = child == menu && mode != LEFT ? w - child.getMeasuredWidth() : 0;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	/** Follows a swipe while the content shows; true when it has just opened the menu. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			float fromEdge = mode == LEFT ? downX : getWidth() - downX;
			swipeCandidate = touchModeAbove != TOUCHMODE_MARGIN || fromEdge <= margin;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = (ev.getX() - downX) * (mode == LEFT ? 1 : -1);
			if (swipeCandidate && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				swipeCandidate = false;
				showMenu();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !menuShowing && swipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!menuShowing) {
			swipe(ev);
		}
		return ev.getAction() != MotionEvent.ACTION_DOWN || swipeCandidate;
	}
}
