/*
 * Shows one charging station's details and lets a logged-in user add the station to, or remove it
 * from, their collection. onCreate reads the station id from the launching intent. checkLogin then
 * either fetches the station detail at once or, for a logged-in user, first fetches the collection
 * status, and the handler starts the detail fetch when that status arrives. Each network call runs
 * on its own thread and posts its parsed reply to the shared handler, which updates fields and
 * views on the main thread. When the detail arrives, the cursor geometry and the two-page
 * ViewPager are built from it in a fixed order.
 */
package com.example.chargetwo;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.example.chargetwo.adapter.MyFragmentPagerAdapter;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ChargeInfomation;
import com.example.chargetwo.bean.ChargeInfomationbean2;
import com.example.chargetwo.bean.ChargedZhuangInfomation_two;
import com.example.chargetwo.bean.CollectionBean;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.fragment.Fragment_contact;
import com.example.chargetwo.fragment.Fragment_message;
import com.example.chargetwo.fragment.SearchFragment;
import com.example.chargetwo.httpclient.HttpUrlConection;
import com.example.chargetwo.util.AlertDialog;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.ImageLoaderUtil;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * isCollec, station_info and pile_info are written only inside the handler, so the icon and the
 * pager reflect the last server reply rather than the user's taps.
 */
public class ChargeInfor2Activity extends FragmentActivity implements
		View.OnClickListener {
	private TextView StationName, StationAddress, tvMessage, tvContact;
	/**
	 * Message codes: 1 means added to collection, 2 means a network failure, 3 means removed from
	 * collection, 4 carries the collection status and 5 carries the station detail. Every code
	 * except 4 dismisses the progress dialog. Replies that arrive after the screen was left are
	 * dropped; onDestroy dismisses the progress dialog.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// 加入收藏成功
			case 1:
				UIUtil.dismiss(ps);
				CollectionBean add_bean = (CollectionBean) msg.obj;
				String mess = add_bean.getMessage();
				// The icon switches to the collected state only when the reply status is "1". The
				// server's message is shown either way.
				if ("1".equals(add_bean.getStatus())) {
					isCollec = true;
					collec.setBackgroundResource(R.drawable.collec_bs);
				}
				Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				UIUtil.dismiss(ps);
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				UIUtil.dismiss(ps);
				CollectionBean cancel_bean = (CollectionBean) msg.obj;
				// Any status other than "1" leaves isCollec and the icon unchanged and only shows
				// the server's message.
				if (!"1".equals(cancel_bean.getStatus())) {
					Toast.makeText(mContext, cancel_bean.getMessage(), Toast.LENGTH_SHORT).show();
					break;
				}
				isCollec = false;
				collec.setBackgroundResource(R.drawable.colle);
				Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case 4: {
				CollectionBean status_bean = (CollectionBean) msg.obj;
				String status = status_bean.getStatus();
				// Statuses -1 and 1 set the icon and the flag. Any other number leaves both as
				// they were.
				switch (Integer.valueOf(status)) {
				case -1:
					// 未收藏

					collec.setBackgroundResource(R.drawable.colle);
					isCollec = false;
					break;
				case 1:
					// 已收藏
					collec.setBackgroundResource(R.drawable.collec_bs);
					isCollec = true;
					break;
				default:
					break;
				}
				// The detail fetch is chained here, so for a logged-in user the progress dialog
				// stays up across both requests until code 5 or code 2 arrives.
				fetchStationDetail();
				break;
			}
			case 5: {
				UIUtil.dismiss(ps);
				ChargeInfomationbean2 info_bean = (ChargeInfomationbean2) msg.obj;
				String status = info_bean.getStatus();
				String message = info_bean.getMessage();
				// Statuses 1 and -1 both fill the screen from the returned station and pile info.
				// Statuses -999 and -888 only show the server message, so the placeholder text and
				// image from initView stay.
				switch (Integer.parseInt(status)) {
				case 1:
					station_info = info_bean.getStation_info();
					pile_info = info_bean.getPile_info();
					StationName.setText(station_info.getName());
					StationAddress.setText(station_info.getAddress());
					String ss = station_info.getImage();
					if (ss != null) {
						ImageLoaderUtil.getImageLoader().displayImage(
								ss,
								charge_z);

					}
					// InitImage must run before InitViewPager, because the page listener created
					// there reads offset and bmpW once, when it is constructed.
					InitImage();
					initTabLineWidth();
					InitViewPager();

					break;
				case -1:

					station_info = info_bean.getStation_info();
					pile_info = info_bean.getPile_info();
					StationName.setText(station_info.getName());
					StationAddress.setText(station_info.getAddress());
					String sss = station_info.getImage();
					if (sss != null) {
						ImageLoaderUtil.getImageLoader()
								.displayImage(
										sss,
										charge_z);
					}

					InitImage();
					initTabLineWidth();
					InitViewPager();

					break;
				case -999:
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					break;
				case -888:
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				break;
			}

			default:
				break;
			}
		};
	};
	private Context mContext;
	private ImageView mTabLineIv;
	private ViewPager mViewPager;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private int screenWidth;// 屏幕宽度

	private ArrayList<Fragment> fragmentList;
	private ImageView collec, charge_z;
	private String charged_id;
	private String info;
	private boolean isLogin;
	private SpUtil sp;
	private ChargeInfomation station_info;
	private ProgressDialog ps;
	private List<ChargedZhuangInfomation_two> pile_info;
	/**
	 * Tracks whether the server reports this station as collected. onClick uses it to choose
	 * between adding and removing.
	 */
	private boolean isCollec = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.charge_info);
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
		checkLogin();
	}

	/**
	 * An empty stored user-info string counts as logged out: the collection-status request is
	 * skipped and only the detail is requested. The progress dialog opened here is closed by the
	 * handler.
	 */
	private void checkLogin() {
		MyApplication.currentAcivity = this;
		ps = UIUtil.showProgress("正在加载", mContext);
		info = MiscUtil.getUserInfoJson();
		sp = new SpUtil(mContext);
		if (TextUtils.isEmpty(info)) {
			isLogin = false;
			fetchStationDetail();

		} else {
			isLogin = true;
			initViewCollecStatus();
		}
	}

	private void initViewCollecStatus() {

		new Thread(new Runnable() {
			// These field initialisers run on the calling main thread when the Runnable is built,
			// so the stored user info is read and parsed before the thread starts. Only the status
			// request itself runs in the background.
			private String infoStr = sp.getString(Constant.USER_INFO);
			private UserInfomation user = JSON.parseObject(infoStr,
					UserInfomation.class);
			private String userId = user.getId();

			public void run() {

				String str_two = HttpUrlConection.getInstance()
						.GetCollecStatus(HttpUrlConection.TOKEN, charged_id,userId);
				// A reply equal to the failure text is posted as code 2 instead of being parsed.
				if (str_two.equals("网络异常")) {
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				}else{
					Gson gson = new Gson();
					CollectionBean bean = gson.fromJson(str_two,
							CollectionBean.class);
					Message m = new Message();
					m.what = 4;
					m.obj = bean;
					handler.sendMessage(m);
				}
				
			}
		}).start();

	}

	/* 控件初始化 */
	public void initView() {
		// The station id from the launching intent is the key for every request this screen sends.
		charged_id = getIntent().getStringExtra("charged_id");
		collec = (ImageView) findViewById(R.id.collec);
		findViewById(R.id.b_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Besides finishing, this closes the dialog held statically in SearchFragment and
				// clears its is_tan flag. The back key does the same in onKeyDown.
				finish();
				SearchFragment.dialog.dismiss();
				SearchFragment.is_tan=false;
			}
		});
		// 页卡标签控件初始化
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvContact = (TextView) findViewById(R.id.tv_contact);

		// 充电站标题项
		charge_z = (ImageView) findViewById(R.id.charge_z);
		// The placeholder image and texts stay until a detail reply with status 1 or -1 replaces
		// them.
		charge_z.setImageResource(R.drawable.cclljj);
		StationName = (TextView) findViewById(R.id.charge_infomation_name);
		StationName.setText("正在建设中...");
		StationAddress = (TextView) findViewById(R.id.charge_infomation_address);
		StationAddress.setText("正在建设中...");
		mTabLineIv = (ImageView) findViewById(R.id.cursor);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		collec.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collec:
			// Logged-out users get a notice whose button does nothing. Otherwise the request
			// direction depends on isCollec, which changes only after the server reply has been
			// handled.
			if (!isLogin) {
				new AlertDialog(mContext).builder().setMsg("请登录后再收藏")
						.setNegativeButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
			} else {
				if (!isCollec) {
					addCollection();

				} else if (isCollec) {
					deleteCollection();
				}
			}
			break;
		default:
			break;
		}
	}

	public void InitImage() {// 初始化游标的宽度以及开始的位置
		// InitImage是在对应的控件创建以后的进行调用的相关初始化操作。
		// 获取游标的宽度
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_blue_bg_i).getWidth();
		// 获取手机的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor image inside the first half of the screen. For example, a 1080 px
		// wide screen and a 200 px cursor give (540 - 200) / 2 = 170 px.
		offset = (screenW / 2 - bmpW) / 2;// 固定好了游标的位置。
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mTabLineIv.setImageMatrix(matrix);
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		// The cast requires the cursor's parent to be a LinearLayout. The cursor is then made half
		// the screen wide, which is one tab's width.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		lp.width = screenWidth / 2;
		mTabLineIv.setLayoutParams(lp);
	}

	public void InitViewPager() {// 固定相关的页卡和viewpager的播放监听器
		fragmentList = new ArrayList<Fragment>();
		// Page 0 is built from the station and pile info and page 1 from the station id. These
		// indices match the tab listeners set below.
		Fragment message = new Fragment_message(station_info, pile_info);

		Fragment contact = new Fragment_contact(charged_id);
		fragmentList.add(message);
		fragmentList.add(contact);
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tvMessage.setOnClickListener(new tvOnclickListener(0));
		tvContact.setOnClickListener(new tvOnclickListener(1));
		mViewPager.setCurrentItem(0);// 默认在第一个页卡。
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the two tab positions. With offset 170 and bmpW 200 it is 2 * 170 + 200
		 * = 540 px, half of a 1080 px screen.
		 */
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {// 切换页卡时移动游标并重置标签颜色
			// Animates from the old tab's position to the new one. Going from page 0 to page 1
			// with one = 540 moves the cursor from 0 to 540 px.
			Animation anim = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);// 平移动画

			// currIndex is updated only after the animation is built, because the start point must
			// use the previous page.
			currIndex = position;
			anim.setFillAfter(true);// 图片的停留位置不会被重置
			anim.setDuration(200);
			mTabLineIv.startAnimation(anim);
			tvMessage.setTextColor(Color.BLACK);
			tvContact.setTextColor(Color.BLACK);
			switch (position) {

			case 0:
				break;
			case 1:
				break;

			}
		}
	}

	// 用于点击tab页卡使用的监听
	public class tvOnclickListener implements View.OnClickListener {
		private int index = 0;

		/**
		 * i is the page index the tab selects: 0 for the message label and 1 for the contact
		 * label.
		 */
		public tvOnclickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	private void addCollection() {
		new Thread(new Runnable() {

			public void run() {

				// The stored user info is parsed on the worker thread here, and the user id is
				// sent together with the station id.
				String infoStr = sp.getString(Constant.USER_INFO);
				UserInfomation user = JSON.parseObject(infoStr,
						UserInfomation.class);
				String userId = user.getId();
				String str = HttpUrlConection.getInstance().GetCollection(
						HttpUrlConection.TOKEN, charged_id, userId);
				// On success the parsed reply is posted as code 1.
				if (str.equals("网络异常")) {
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				} else {
					Gson gson = new Gson();
					CollectionBean bean = gson.fromJson(str,
							CollectionBean.class);
					Message m = new Message();
					m.what = 1;
					m.obj = bean;
					handler.sendMessage(m);
				}

			}
		}).start();
	}

	// 取消某个电站的收藏
	private void deleteCollection() {
		new Thread(new Runnable() {

			public void run() {

				String infoStr = sp.getString(Constant.USER_INFO);
				UserInfomation user = JSON.parseObject(infoStr,
						UserInfomation.class);
				String userId = user.getId();
				String str_two = HttpUrlConection.getInstance()
						.GetCollection_cancel(HttpUrlConection.TOKEN,
								charged_id, userId);
				if (str_two.equals("网络异常")) {
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				}
				else {
					// The reply is parsed and posted as code 3 without checking its status here.
					Message m = new Message();
					m.what = 3;
					m.obj = new Gson().fromJson(str_two, CollectionBean.class);
					handler.sendMessage(m);
				}
			}
		}).start();
	}

	// 获取电站详细情况
	private void fetchStationDetail() {
		new Thread(new Runnable() {

			public void run() {
				// Only the station id is passed; the other three arguments are null.
				String str = HttpUrlConection.getInstance()
						.GetStationPilesDetail(HttpUrlConection.TOKEN, null,
								charged_id, null, null);
				if (str.equals("网络异常")) {
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				} else {
					Gson gson = new Gson();
					ChargeInfomationbean2 bean = gson.fromJson(str,
							ChargeInfomationbean2.class);
					Message m = new Message();
					m.what = 5;
					m.obj = bean;
					handler.sendMessage(m);
				}
			}

		}).start();
	}

	@Override
	protected void onDestroy() {
		UIUtil.dismiss(ps);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    finish();
	    SearchFragment.dialog.dismiss();
		SearchFragment.is_tan=false;
	  }

	  // The event still goes to the superclass after the screen has been finished.
	  return super.onKeyDown(keyCode, event);
	}

}
