/*
 * Runs the home screen: an auto-advancing, endlessly wrapping advertisement banner, a sliding left
 * menu, and buttons that lead to scanning a charging pile, the station map, charge history and
 * user info. Banner data comes first from a JSON cache kept in SpUtil and then from AdApi. Both
 * paths end in updateBannerByResponse, which rebuilds infos on the main thread and pads it with
 * wrap copies. The page listener, the dot row and the timer index all depend on that padding. A
 * Timer thread and the UI thread share isTouching, isScrolling and currentIndex, and the timer
 * hands each page change back to the main thread through mHandler. A scan is checked with canScan,
 * started with request code 30 and finished in onScanned, which selects a gun and opens the
 * charging screen.
 */
package com.welberel.charge.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.welberel.charge.adapter.FixedSpeedScroller;
import com.welberel.charge.api.AdApi;
import com.welberel.charge.api.ChargingApi;
import com.welberel.charge.api.VersionApi;
import com.example.chargetwo.application.MyApplication;
import com.welberel.charge.bean.AdInfo;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.bean.VersionInfo;
import com.welberel.charge.fragment.SlideMenuFragment;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.ImageLoaderUtil;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.NetUtil;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;
import com.welberel.charge.view.RoundImageView;
import com.echongdian.charge.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends SlidingFragmentActivity implements OnClickListener {
	private ViewPager vp;
	private LinearLayout ll_dot;
	private Timer timer;
	private Handler mHandler;
	private MyTimer myTimer;
	/**
	 * Last page reported by onPageSelected; the idle handler compares it with the wrap copies at
	 * index 0 and count - 1.
	 */
	private int mPosition;
	/**
	 * Written on the Timer thread and read by mHandler on the main thread as the page to show
	 * next.
	 */
	private int currentIndex;
	/**
	 * Set from touch events and scroll states on the main thread and read by MyTimer, which skips
	 * an auto-advance while either is true.
	 */
	private boolean isTouching;
	private boolean isScrolling;
	private SpUtil sp;
	FixedSpeedScroller mScroller = null;
	private ImageView iv_user;
	private static final String KEY_BANNER_CACHE = "banner_cache";
	/**
	 * Banner entries as the adapter shows them: after a load of N items it holds N + 2, with a
	 * copy of the last item at the front and a copy of the first at the end.
	 */
	private List<AdInfo> infos = new ArrayList<AdInfo>();
	private List<ImageView> images = new ArrayList<ImageView>();
	/**
	 * Cleared while a canScan request is in flight, so further taps on the scan button are ignored
	 * until the finally block restores it.
	 */
	private boolean saoClickable = true;
	private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private ImageView iv_sao;
	/**
	 * Refreshed in every onResume, so the button handlers use the login state current at that
	 * point.
	 */
	private boolean isLogin;

	/**
	 * Refetches the banner on a connectivity broadcast only when a network is active and no
	 * entries are loaded yet, so a start without network recovers once one appears.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent arg1) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				if (infos == null || infos.size() <= 0) {
					fetchBannerByNet();
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("xxx", "home oncreate");
		super.onCreate(savedInstanceState);
		// HomeActivity.startActivity uses this field as the context for its Intent.
		MyApplication.currentAcivity = this;
		MyApplication.allActivitys.add(this);
		ImageView iv = new ImageView(this);
		ImageLoaderUtil.getImageLoader().displayImage(Constant.BASE_URL + "Uploads/Images/2015-09-19/55fce7906c37c.jpg", iv);
		images.add(iv);
		setContentView(R.layout.activity_home);
		checkVersion();
		// sp must exist before initViews, because initViews reads the banner cache through it.
		sp = new SpUtil(this);
		initViews();
		initSlideMenu();
		// handleMessage runs on the main thread and only moves the pager to the currentIndex
		// computed by MyTimer.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				vp.setCurrentItem(currentIndex);
			}
		};
		startTimer();
		registReceiver();
	}
	private void registReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION);
		mFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(networkReceiver, mFilter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// The receiver is unregistered here because onCreate registered it; cancelling the timer
		// stops further scheduling, and the loop already running in MyTimer ends through its
		// isDestroyed check.
		unregisterReceiver(networkReceiver);
		timer.cancel();
		super.onDestroy();
	}
	private void checkVersion() {
		final int currentVersion = MiscUtil.getVersionCode();
		// The version request runs on a worker; only a successful response is posted back to the
		// main thread, where the dialog can be shown.
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				VersionApi api = new VersionApi();
				Map<String, String> params = new HashMap<String, String>();
				params.put("version", currentVersion + "");
				try {
					final ApiResponse res = api.getVersion(params);
					if (res.isSuc()) {
						MyApplication.post(new Runnable() {
							@Override
							public void run() {
								VersionInfo info = res.get(VersionInfo.class);
								info.getVerCode();
								final String url = info.getUrl();
								showUpGrade(url);
							}
						});
					}
				} catch (Exception e) {
					UIUtil.toastShort(e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
	private void showUpGrade(final String url) {
		View dialog_upgrade = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_upgrade, null);
		final Dialog dialog = new Dialog(HomeActivity.this, R.style.FullHeightDialog);
		// The dialog ignores back presses and outside taps, so one of its two buttons has to close
		// it.
		dialog.setCancelable(false);
		dialog.getWindow().setContentView(dialog_upgrade);
		dialog.show();
		Button bt_cancle = (Button) dialog_upgrade.findViewById(R.id.dialog_upgrade_bt_cancel);
		Button bt_upgrade = (Button) dialog_upgrade.findViewById(R.id.dialog_upgrade_bt_upgrade);
		bt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_upgrade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upgrading closes this screen before opening the download url in the web view.
				finish();
				MiscUtil.jumpToWebView(url);
			}
		});
	}

	@Override
	protected void onResume() {
		isLogin = MiscUtil.isLogin();
		JPushInterface.onResume(this);
		UserInfomation info = MiscUtil.getUserInfo();
		if (info != null) {
			String image = info.getImage_web();
			if (!TextUtils.isEmpty(image)) {
				RoundImageView iv_head = (RoundImageView) findViewById(R.id.home_head);
				ImageLoaderUtil.getImageLoader().displayImage(image, iv_head);
			}
		}
		super.onResume();
	}

	private void startTimer() {
		// The task is scheduled once with no delay; its own loop supplies the 4-second rhythm, so
		// the Timer never runs it again.
		timer = new Timer();
		myTimer = new MyTimer();
		timer.schedule(myTimer, 0);
	}

	private void initSlideMenu() {
		SlideMenuFragment leftMenuFragment = new SlideMenuFragment();
		setBehindContentView(R.layout.left_menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, leftMenuFragment).commit();
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		// Margin touch mode lets the menu be swiped open only from the screen edge, leaving swipes
		// across the middle to the banner pager.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setBehindOffsetRes(R.dimen.size_100);
		sm.setFadeDegree(0.35f);
	}

	private void initViews() {
		vp = (ViewPager) findViewById(R.id.activity_home_vp);
		ll_dot = (LinearLayout) findViewById(R.id.activity_home_ll_dot);
		iv_user = (ImageView) findViewById(R.id.title_iv_user);
		findViewById(R.id.activity_home_bt_set).setOnClickListener(this);
		findViewById(R.id.activity_home_bt_chong).setOnClickListener(this);
		iv_sao = (ImageView) findViewById(R.id.activity_home_bt_sao);
		iv_sao.setOnClickListener(this);
		findViewById(R.id.activity_home_bt_cha).setOnClickListener(this);
		iv_user.setOnClickListener(this);
		// Cached banner first, then the network; both post their updates, so the updates run after
		// onCreate returns, when the adapter set below is attached, and whichever posts last
		// decides what is shown.
		updateBannerByCache();
		fetchBannerByNet();
		vp.setAdapter(adapter);
		controlViewPagerSpeed();
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float offsetPx, int offsetPosition) {}

			@Override
			public void onPageScrollStateChanged(int position) {
				// On settling, a page that is a wrap copy is swapped without animation for the
				// real page with the same image. Example with A B C stored as C A B C A (count 5):
				// resting on 4 jumps to 1, resting on 0 jumps to 3, and the dot index is the page
				// minus one, so page 1 lights dot 0.
				if (position == ViewPager.SCROLL_STATE_IDLE) {
					int count = infos.size();
					if (mPosition == (count - 1)) {
						vp.setCurrentItem(1, false);
					}
					if (mPosition == 0) {
						vp.setCurrentItem(count - 2, false);
					}
					int pos = vp.getCurrentItem() - 1;
					selectDot(pos);
					// A touch pauses auto-advance; lifting the finger or a settled scroll ends the pause.
					isTouching = false;
					isScrolling = false;
				}
				// Dragging and settling both count as scrolling, so the timer waits until the
				// pager is idle again.
				if (position == ViewPager.SCROLL_STATE_DRAGGING) {
					isScrolling = true;
				}
				if (position == ViewPager.SCROLL_STATE_SETTLING) {
					isScrolling = true;
				}
			}
		});
		vp.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isTouching = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isTouching = true;
					break;
				case MotionEvent.ACTION_UP:
					isTouching = false;
					break;
				default:
					break;
				}
				// Returning false leaves the event to the ViewPager, so this listener only records
				// touch state.
				return false;
			}
		});
	}

	/**
	 * Highlights the dot at pos and resets every other one; a pos at or beyond the dot count
	 * leaves all dots unchanged, and a negative pos sets all of them to normal.
	 */
	private void selectDot(int pos) {
		if (ll_dot.getChildCount() > pos) {
			for (int i = 0; i < ll_dot.getChildCount(); i++) {
				ImageView iv_dot = (ImageView) ll_dot.getChildAt(i);
				if (i== pos) {
					iv_dot.setImageResource(R.drawable.home_yuan_select);
				} else {
					iv_dot.setImageResource(R.drawable.home_yuan_normal);
				}
			}
		}
	}

	private void updateBannerByCache() {
		// The cache holds a whole ApiResponse serialized with fastjson by fetchBannerByNet; an
		// unparsable value is logged and the banner stays empty until the network answers.
		String jsonOfBanner = sp.getString(KEY_BANNER_CACHE);
		if (!TextUtils.isEmpty(jsonOfBanner)) {
			try {
				ApiResponse resp = JSON.parseObject(jsonOfBanner, ApiResponse.class);
				updateBannerByResponse(resp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void fetchBannerByNet() {
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				AdApi api = new AdApi();
				try {
					final ApiResponse res = api.advert(null);
					if (res.isSuc()) {
						// Only successful responses are cached, so a failed fetch keeps the
						// previous cache for the next start.
						sp.putString(KEY_BANNER_CACHE, JSON.toJSONString(res));
						updateBannerByResponse(res);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void updateBannerByResponse(final ApiResponse res) {
		// All list and view changes happen in the posted runnable because this method is also
		// called from the worker thread in fetchBannerByNet.
		MyApplication.post(new Runnable() {
			@Override
			public void run() {
				infos.clear();
				List<AdInfo> ret = res.getList(AdInfo.class);
				if (ret != null) {
					infos.addAll(ret);
				}
				int count = infos.size();
				// addDot gets the real item count, taken before the wrap copies are added, so
				// there is one dot per advertisement.
				addDot(count);
				// wrap the list with copies of the last and first item for endless paging
				if (count > 0) {
					// The last item is read before the insert, so the front copy is the last
					// entry; after the insert, index 1 holds the first entry, which is then
					// appended. A B C becomes C A B C A.
					infos.add(0, infos.get(infos.size() - 1));
					infos.add(infos.get(1));
				}
				adapter.notifyDataSetChanged();
				images.clear();
				for (AdInfo info : infos) {
					ImageView iv = new ImageView(HomeActivity.this);
					ImageLoaderUtil.getImageLoader().displayImage(info.getImage(), iv);
					images.add(iv);
				}
				// Jumps to the first real entry only when there are at least two real items; one
				// item gives A A A and the pager stays where it is.
				if (infos.size() - 2 >= 2) {
					vp.setCurrentItem(1, false);
				}
			}
		});
	}

	private void addDot(int count) {
		ll_dot.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.home_yuan_normal);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The 22 right margin is in pixels, since setMargins takes pixel values.
			lp.setMargins(0, 0, 22, 0);
			iv.setLayoutParams(lp);
			ll_dot.addView(iv);
		}
		selectDot(0);
	}

	private PagerAdapter adapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			// Counts the wrap copies too, so the pager has N + 2 pages for N advertisements.
			return infos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a new full-size ImageView. Its click listener captures position, so a
			// tap on a wrap copy opens the same entry as its real page, and only entries of type
			// "1" open their url.
			ImageView iv_temp = new ImageView(HomeActivity.this);
			iv_temp.setScaleType(ImageView.ScaleType.FIT_XY);
			ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			ImageLoaderUtil.getImageLoader().displayImage(infos.get(position).getImage(), iv_temp);
			container.addView(iv_temp, lp);
			iv_temp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdInfo adInfo = infos.get(position);
					String type = adInfo.getType();
					if ("1".equals(type)) {
						MiscUtil.jumpToWebView(adInfo.getUrl());
					}
				}
			});
			return iv_temp;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	private void controlViewPagerSpeed() {
		Field mField;
		try {
			// Swaps ViewPager's private mScroller by reflection for a FixedSpeedScroller with an
			// accelerating interpolator and a duration of 500, so page changes animate at that
			// fixed pace; if the field cannot be found or set, the error is logged and the default
			// scroller stays.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(HomeActivity.this, new AccelerateInterpolator());
			mScroller.setmDuration(500);
			mField.set(vp, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This runs until the screen is destroyed on the Timer thread, checking every 4 s. Paging
	 * goes through mHandler because the ViewPager must be changed on the main thread.
	 */
	private class MyTimer extends TimerTask {
		@Override
		public void run() {
			while (!isDestroyed()) {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!isTouching && !isScrolling) {
					// Example with C A B C A: from page 3 the index becomes 4, the copy of A, and
					// once the pager is idle the page listener swaps to page 1 without animation.
					currentIndex = vp.getCurrentItem();
					currentIndex++;
					// The index advances by one and wraps to 0 after the last entry (the banner may
					// be empty while it loads).
					currentIndex = currentIndex % Math.max(infos.size(), 1);
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_user:
			getSlidingMenu().showMenu();
			break;
		case R.id.activity_home_bt_sao:
			// The check runs on a worker. A successful canScan opens the scanner with request code
			// 30, whose result returns through onActivityResult to onScanned. Status -362 opens
			// ChargingActivity instead, and any other failure shows the server message.
			if (saoClickable) {
				if (NetUtil.isNetWorkAvailable(this)) {
					if (isLogin) {
						Log.i("aa", "正在检查扫码状态...");
						final ProgressDialog pd = UIUtil.showProgress("正在检查扫码状态...");
						Map<String, String> params = new HashMap<String, String>();
						String userId = MiscUtil.getUserId();
						params.put("userId", userId);
						saoClickable = false;
						MyApplication.submit(new Runnable() {
							@Override
							public void run() {
								ChargingApi api = new ChargingApi();
								try {
									ApiResponse res = api.canScan(params);
									Log.i("aaa", res.getMessage());
									if (res.isSuc()) {
										try {
											Intent intent = new Intent();
											intent.setClass(HomeActivity.this, ScanCaptureAct.class);
											startActivityForResult(intent, 30);
										} catch (Exception e) {
											UIUtil.toastShort("相机打开失败,请检查相机是否可正常使用");
										}
									} else if (res.getStatus() == -362) {
										// 正在充电
										ChargingActivity.startActivity(ChargingActivity.class);
									} else {
										UIUtil.toastShort(res.getMessage());
									}
								} catch (Exception e) {
									UIUtil.toastShort(e.getMessage());
									e.printStackTrace();
								} finally {
									// The button is re-enabled and the progress dialog closed on
									// success, failure and exception alike.
									saoClickable = true;
									pd.dismiss();
								}
							}
						});
					} else {
						// 未登录,跳转登录界面
						LoginActivity.startActivity(LoginActivity.class, null);
					}
				} else {
					UIUtil.toastShort("无网络");
				}
			}
			break;
		case R.id.activity_home_bt_cha:
			ChargeStationMapActivity.startActivity(ChargeStationMapActivity.class);
			break;
		case R.id.activity_home_bt_chong:
			if (isLogin) {
				ChargeHisActivity.startActivity(ChargeHisActivity.class);
			} else {
				// 未登录,跳转登录界面
				LoginActivity.startActivity(LoginActivity.class, null);
			}
			break;
		case R.id.activity_home_bt_set:
			if (isLogin) {
				UserInfoActivity.startActivity(UserInfoActivity.class);
			} else {
				// 未登录,跳转登录界面
				LoginActivity.startActivity(LoginActivity.class, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Only request code 30, the scanner started from onClick, is handled; other results are
		// ignored.
		case 30:
			onScanned(resultCode, intent);
			break;
		default:
			break;
		}
	}

	public static void startActivity() {
		// The context is whatever activity last stored itself in MyApplication.currentAcivity, so
		// some activity must have set that field first.
		Intent intent = new Intent(MyApplication.currentAcivity, HomeActivity.class);
		MyApplication.currentAcivity.startActivity(intent);
	}

	private long exitTime = 0L;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press shows a toast and records the time; a second one within 2000 ms
		// finishes and ends the process. Example: presses at 0 and 1500 ms exit, while presses at
		// 0 and 2500 ms show the toast twice. Returning true consumes the key in both cases.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			//和上次点击时间对比
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 扫码结果: 扫到的桩号交给选枪, 成功后进入充电页; 取消时提示 */
	static void onScanned(int resultCode, Intent intent) {
		// The SCAN_RESULT extra is sent as the pile code with the user id to selGun on a worker;
		// on success the info field carries the gun number, passed with the pile code to
		// ChargingActivity. Result codes other than OK and CANCELED do nothing.
		if (resultCode == RESULT_OK) {
			final String result = intent.getStringExtra("SCAN_RESULT");
			MyApplication.submit(new Runnable() {
				@Override
				public void run() {
					ChargingApi api = new ChargingApi();
					String userId = MiscUtil.getUserId();
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", userId);
					params.put("Electricpile_code", result);
					try {
						ApiResponse res = api.selGun(params);
						if (res.isSuc()) {
							String gun_no = res.getInfo();
							ChargingActivity.startActivity(ChargingActivity.class, gun_no, result);
						
						} else {
							UIUtil.toastShort(res.getMessage());
						}
					} catch (Exception e) {
						UIUtil.toastShort(e.getMessage());
						e.printStackTrace();
					}
				}
			});
		} else if (resultCode == RESULT_CANCELED) {
			UIUtil.toastShort("扫描失败");
		}
	}
}
