/*
 * Implements pull-to-refresh by moving a header's top margin. The constructor adds the header as
 * the first child. onLayout hides the header once its height is known and attaches onTouch to the
 * first AbsListView child, which must exist. onTouch calls setIsAbleToPull to decide whether the
 * gesture belongs to the list, moves the header during drags, and on release calls startRefreshing
 * or hideHeader. currentStatus and lastStatus drive updateHeaderView, and the last refresh time is
 * kept in the default SharedPreferences under a key built from mId.
 */
package com.example.chargetwo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.echongdian.charge.R;

/**
 * 下拉刷新控件。布局中把列表放在本控件里面，本控件在列表上方加一个隐藏的头部。
 * 列表滚动到顶部后继续下拉，头部随手指露出；拉过头部高度后松手开始刷新，
 * 在后台线程中回调 PullToRefreshListener.onRefresh，调用 finishRefreshing 收起头部。
 * setOnRefreshListener 的 id 区分不同界面的控件，各自记录上次刷新的时间。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/** 下拉状态 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	/** 释放立即刷新状态 */
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	/** 正在刷新状态 */
	private static final int STATUS_REFRESHING = 2;
	/** 刷新完成或未刷新状态 */
	private static final int STATUS_REFRESH_FINISHED = 3;

	/** 一分钟、一小时、一天的毫秒数 */
	private static final long ONE_MINUTE = 60 * 1000;
	/**
	 * ONE_HOUR is 3,600,000 ms and ONE_DAY is 86,400,000 ms; together with ONE_MINUTE they bound
	 * the ranges in refreshUpdatedAtValue.
	 */
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	/** 上次更新时间在 SharedPreferences 中的键，后面接控件 id */
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private AbsListView listView;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private TextView updateAt;
	private MarginLayoutParams headerLayoutParams;
	private long lastUpdateTime;
	/**
	 * Stays -1 until setOnRefreshListener sets an id, so the constructor reads the key
	 * updated_at-1.
	 */
	private int mId = -1;
	/** 头部完全隐藏时的上边距，为头部高度的负数 */
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private int lastStatus = currentStatus;
	/**
	 * Raw y where the current pull started; reset whenever pulling becomes allowed.
	 */
	private float yDown;
	private int touchSlop;
	/**
	 * Set after the first layout that hides the header, so later layouts do not reset the margin
	 * during a pull.
	 */
	private boolean loadOnce;
	private boolean ableToPull;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Inflated with this view as parent but not attached, so its LayoutParams are LinearLayout
		// ones that onLayout can cast to MarginLayoutParams.
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header,
				this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.refresh_header_progress);
		arrow = (ImageView) header.findViewById(R.id.refresh_header_arrow);
		description = (TextView) header.findViewById(R.id.refresh_header_description);
		updateAt = (TextView) header.findViewById(R.id.refresh_header_updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshUpdatedAtValue();
		setOrientation(VERTICAL);
		// Index 0 places the header above the list.
		addView(header, 0);
	}

	/**
	 * 第一次布局时把头部向上移出屏幕，并给列表注册触摸监听
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header height is known only after layout; a 150 px header gives hideHeaderHeight
		// -150, which moves it fully above the view.
		if (changed && !loadOnce) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof AbsListView) {
					listView = (AbsListView) getChildAt(i);
					listView.setOnTouchListener(this);
					break;
				}
			}
			loadOnce = true;
		}
	}

	/**
	 * 列表被触摸时处理下拉逻辑；列表不在顶部时交给列表自己滚动
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// First decides whether the list is at its top; when it is not, the event is left to the
		// list.
		setIsAbleToPull(event);
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float yMove = event.getRawY();
				int distance = (int) (yMove - yDown);
				// 手指上滑且头部已完全隐藏时，不处理
				if (distance <= 0
						&& headerLayoutParams.topMargin <= hideHeaderHeight) {
					return false;
				}
				// Drags shorter than touchSlop are left to the list, so taps and small jitters
				// still reach it.
				if (distance < touchSlop) {
					return false;
				}
				if (currentStatus != STATUS_REFRESHING) {
					// The status uses the margin from the previous move: once topMargin is above
					// 0, the header has been pulled past its full height.
					if (headerLayoutParams.topMargin > 0) {
						currentStatus = STATUS_RELEASE_TO_REFRESH;
					} else {
						currentStatus = STATUS_PULL_TO_REFRESH;
					}
					// 头部移动距离为手指移动距离的一半
					headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
					// Example: with hideHeaderHeight -150, a 400 px drag sets topMargin to 200 -
					// 150 = 50, so the next move marks release-to-refresh.
					header.setLayoutParams(headerLayoutParams);
				}
				break;
			case MotionEvent.ACTION_UP:
			// Cancel and every other action land here too, so an interrupted gesture is settled
			// like a release.
			default:
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					startRefreshing();
				} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
					hideHeader();
				}
				break;
			}
			// Returning true during a pull consumes the event, so the list does not scroll at the
			// same time.
			if (currentStatus == STATUS_PULL_TO_REFRESH
					|| currentStatus == STATUS_RELEASE_TO_REFRESH) {
				updateHeaderView();
				// 下拉过程中列表不响应按下和长按
				listView.setPressed(false);
				listView.setFocusable(false);
				listView.setFocusableInTouchMode(false);
				lastStatus = currentStatus;
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册下拉刷新的监听器
	 *
	 * @param listener 监听器
	 * @param id 控件 id，不同界面传不同的值，上次更新时间按它分别保存
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		refreshUpdatedAtValue();
	}

	/**
	 * 刷新完成后调用，记录本次刷新时间并收起头部。可以在任何线程调用。
	 */
	public void finishRefreshing() {
		// commit writes synchronously, so the time is stored before the header hides; for id 3 the
		// key is updated_at3.
		preferences.edit()
				.putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		// Status and header changes are posted to the view's thread, because this method may run
		// on the refresh thread.
		post(new Runnable() {
			@Override
			public void run() {
				currentStatus = STATUS_REFRESH_FINISHED;
				hideHeader();
			}
		});
	}

	/**
	 * 头部停在完全露出的位置，在后台线程中回调刷新
	 */
	private void startRefreshing() {
		currentStatus = STATUS_REFRESHING;
		// A margin of 0 shows exactly the full header while refreshing.
		headerLayoutParams.topMargin = 0;
		header.setLayoutParams(headerLayoutParams);
		updateHeaderView();
		lastStatus = currentStatus;
		// A new thread is started for each refresh; onRefresh must not touch views directly and
		// must end with finishRefreshing, or the header stays out.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		}).start();
	}

	private void hideHeader() {
		// After a short pull, currentStatus remains STATUS_PULL_TO_REFRESH, so the header text is
		// left as it was.
		headerLayoutParams.topMargin = hideHeaderHeight;
		header.setLayoutParams(headerLayoutParams);
		updateHeaderView();
		lastStatus = currentStatus;
	}

	/**
	 * 列表第一行完全显示在顶部时（或列表为空时）才允许下拉
	 */
	private void setIsAbleToPull(MotionEvent event) {
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			int firstVisiblePos = listView.getFirstVisiblePosition();
			// A first row at position 0 whose top sits at the list's top padding means the list is
			// scrolled fully up.
			if (firstVisiblePos == 0
					&& firstChild.getTop() == listView.getPaddingTop()) {
				// yDown is reset only when the state changes to pullable, so a drag that scrolled
				// the list up to its top measures the pull from that point.
				if (!ableToPull) {
					yDown = event.getRawY();
				}
				ableToPull = true;
			} else {
				// When the list moves away from its top, a partly shown header snaps back to
				// hidden.
				if (headerLayoutParams.topMargin != hideHeaderHeight) {
					headerLayoutParams.topMargin = hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
				}
				ableToPull = false;
			}
		} else {
			// An empty list, with no child views, always allows pulling.
			if (!ableToPull) {
				yDown = event.getRawY();
			}
			ableToPull = true;
		}
	}

	/**
	 * 按当前状态更新头部的文字和图标
	 */
	private void updateHeaderView() {
		// Skips redrawing while the status is unchanged, so repeated moves do not reset the views;
		// the finished status always redraws.
		if (lastStatus != currentStatus
				|| currentStatus == STATUS_REFRESH_FINISHED) {
			if (currentStatus == STATUS_PULL_TO_REFRESH) {
				description.setText("下拉可以刷新");
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(0);
				progressBar.setVisibility(View.GONE);
			} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				description.setText("释放立即刷新");
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(180);
				progressBar.setVisibility(View.GONE);
			} else if (currentStatus == STATUS_REFRESHING) {
				description.setText("正在刷新…");
				progressBar.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.GONE);
			} else {
				description.setText("下拉可以刷新");
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(0);
				progressBar.setVisibility(View.GONE);
			}
			refreshUpdatedAtValue();
		}
	}

	/**
	 * 显示距上次刷新过了多久
	 */
	private void refreshUpdatedAtValue() {
		lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		String updateAtValue;
		// -1 is the default for a missing key and means the view has never been refreshed.
		if (lastUpdateTime == -1) {
			updateAtValue = "暂未更新过";
		} else if (timePassed < ONE_MINUTE) {
			updateAtValue = "刚刚更新";
		} else if (timePassed < ONE_HOUR) {
			// Example: 150000 ms passed gives 150000 / 60000 = 2 minutes ago; 9000000 ms gives 2
			// hours ago, since the division is on integers.
			updateAtValue = "上次更新于" + (timePassed / ONE_MINUTE) + "分钟前";
		} else if (timePassed < ONE_DAY) {
			updateAtValue = "上次更新于" + (timePassed / ONE_HOUR) + "小时前";
		} else {
			// A gap of a day or more shows the absolute time through DateUtils.getDateToString.
			updateAtValue = "上次更新于"
					+ DateUtils.getDateToString(lastUpdateTime);
		}
		updateAt.setText(updateAtValue);
	}

	/**
	 * 下拉刷新的监听器，onRefresh 在后台线程中回调
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}
}
