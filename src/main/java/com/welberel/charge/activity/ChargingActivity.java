/*
 * Runs one charging session on one gun of a charging pile. On resume it asks ChargingApi for the
 * gun status and pile details in background tasks, and the status it gets sets the main button's
 * text. That text then decides which request switchGun sends. When a request succeeds, switchGun
 * updates the static orderId and isCharging, binds or unbinds ChargingService, and shows the
 * stopped, failed or full dialogs. Messages with what CHARGING_DATA arrive through the static
 * mHandler and refresh money, amount, elapsed time and progress. The root view is kept in a static
 * field so a later instance can reuse it, and a registered receiver handles the payment result
 * broadcast.
 */
package com.welberel.charge.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.chargetwo.adapter.DialogChooseAdapter;
import com.example.chargetwo.api.CarApi;
import com.welberel.charge.api.ChargingApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.CarTypeInfo;
import com.example.chargetwo.bean.ChargeStakeDetailInfo;
import com.example.chargetwo.bean.ElectricData;
import com.example.chargetwo.bean.GunStatus;
import com.example.chargetwo.bean.OrderInfo;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.PayResult;
import com.welberel.charge.pay.PayUtil;
import com.example.chargetwo.services.ChargingService;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargingActivity extends BaseActivity implements View.OnClickListener {
	public static final int SDK_PAY_FLAG = 1;
	/**
	 * The only message code mHandler acts on; its obj must be an ApiResponse holding ElectricData.
	 */
	public static final int CHARGING_DATA = 2;
	private Button bt_finish;
	private TextView tv_progress;
	private SeekBar seekbar;
	private LinearLayout ll_normal;
	private LinearLayout ll_set;
	private TextView tv_dushu,tv_fenshu;
	private TextView tv_shengyu;
	private TextView tv_xuhang;
	private TextView tv_pay;
	private TextView tv_stake_code;
	private TextView tv_stake_address;
	private TextView tv_stake_kind;
	private RelativeLayout rl_charge_status;
	private LinearLayout activity_charging_ll_bg;
	private TextView tv_gun_status;
	private String xuhang;
	private Button dialog_fail_bt_to_pay;
	private Button dialog_over_bt_to_pay;//充满电
	private String money;
	private String dushu;
	/**
	 * Snapshot of dushu taken when the settings panel opens; it is passed to MiscUtil.getbili
	 * together with bili.
	 */
	private String beforSetDushu;
	private double bili_d;
	/**
	 * This value is parsed with Double.parseDouble in mHandler, so it must stay a numeric string;
	 * the "0" default keeps that parse working before any car type matches.
	 */
	private String rongliang = "0";
	/**
	 * Set while a flag "1" request is built; mHandler subtracts it from the current time to show
	 * the elapsed charging time.
	 */
	private long start_time;
	private View dialog_choose;
	MyThread thread;
	/**
	 * Loop condition of MyThread; it is cleared when a drag starts and set again when the drag
	 * ends.
	 */
	boolean keepSyncing = true;
	/**
	 * String form of the value handed to MiscUtil.getbili; it is written by user drags on the
	 * seekbar and by opening the settings panel.
	 */
	String bili = "";
	int seekBarProgress;
	private Dialog dialog;
	/**
	 * Static so the inflated layout outlives one activity instance. onCreate reuses it, onDestroy
	 * clears it unless isCharging is set, and onKeyDown re-inflates it when isCharging is not set.
	 */
	private static View view;
	private TextView tv_long;
	private TextView tv_long_over;
	private ImageView iv_set;
	private TextView tv_pay2;
	private TextView tv_pay3;
	private RelativeLayout rl_sel_cartype;
	private TextView tv_car_type;
	private Dialog dialog_choose_cartype;
	private ListView dialog_choose_lv;
	private DialogChooseAdapter chooseAdapter;
	private Dialog dialog_fail;
	private Dialog dialog_over;
	/**
	 * Filled from the OrderInfo returned by a successful flag "1" request and sent back with flags
	 * "2", "3" and "4".
	 */
	public static String orderId;
	/**
	 * Static and set from the type of each successful switch request; onDestroy and onKeyDown read
	 * it to decide whether to keep state.
	 */
	public static boolean isCharging;
	/**
	 * Keeps bindService and unbindservice paired: a second bind or an unbind without a bind only
	 * shows a toast.
	 */
	private boolean hasBindService;
	private ServiceConnection sc;
	private String carType;
	private Button bt_dialog_continue_charge;
	private SpUtil sp;
	private String orderNum;
	/**
	 * Stops a repeated successful flag "2" request from showing the stopped dialog a second time;
	 * the dialog's buttons reset it.
	 */
	private boolean dialogIsShowing;
	private boolean gunUsable;
	private String gunNo;
	private String electricpileCode;
	/**
	 * Public and static so code outside this activity can post CHARGING_DATA messages; onClick and
	 * switchGun also use it for their delayed re-enabling. Each onCreate replaces it.
	 */
	public static Handler mHandler;
	private TextView tv_start;
	private List<CarTypeInfo> carTypes = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A View can have only one parent, so a reused static view is detached from its old parent
		// before setContentView attaches it again.
		if (view == null) {
			view = LayoutInflater.from(this).inflate(
					R.layout.activity_charging, null);
			bt_finish = (Button) view
					.findViewById(R.id.activity_charging_bt_finish);
		} else {
			/* 从当前的父布局中移除 重新加入到新的布局中 */
			ViewGroup group = (ViewGroup) view.getParent();
			if (group != null) {
				group.removeView(view);
			}
		}
		// The gun and pile codes come first from SpUtil, where onKeyDown stores them while
		// charging; onResume falls back to the intent extras when they are empty.
		sp=new SpUtil(this);
		gunNo = sp.getString(GUN_NO);
		electricpileCode = sp.getString(ELECTRICPILE_CODE);
		// This must come before setTitle and initViews, because both look views up with
		// findViewById on the activity.
		setContentView(view);
		setTitle();
		initViews();
		registerMessageReceiver();
		/**
		 * 实时返回充电信息
		 */
		mHandler = new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CHARGING_DATA:
					ApiResponse res = (ApiResponse) msg.obj;
					if (res.isSuc()) {
						// 充电参数
						ElectricData data = res.get(ElectricData.class);
						money = data.getMoney();
						dushu = data.getAmount();
						tv_pay.setText(money + "元");
						tv_pay2.setText(money + "元");
						tv_pay3.setText(money + "元");
						tv_dushu.setText(dushu);
						Date current_date = new Date();
						long current_time = current_date.getTime();
						// Elapsed time in milliseconds: a start at 10:00:00 and a message at
						// 10:05:30 give 330000, which formatTimeDuration turns into text.
						long gap = current_time - start_time;
						String gap_str = MiscUtil.formatTimeDuration(gap);
						tv_long.setText(gap_str);
						tv_long_over.setText(gap_str);
						bili_d = MiscUtil.getbili(bili, dushu, rongliang,
								beforSetDushu);
						
						// bili_d is truncated for display, so 57.8 shows as "57%" and the seekbar
						// moves to 57.
						tv_progress.setText((int) bili_d+"%");
						tv_fenshu.setText((int) bili_d+"");
						seekbar.setProgress((int) bili_d);
						// The third argument is bili_d times rongliang turned into a string; for
						// example 57.8 and "60" give "3468.0".
						String xuhang_d = MiscUtil.getXuhang(rongliang,
								xuhang, bili_d * Double.parseDouble(rongliang)
										+ "");
						tv_xuhang.setText(xuhang_d + "公里");
						String time = MiscUtil.getShengyuTime(bili_d,
								rongliang, data.getVoltage(),
								data.getCurrent());
						tv_shengyu.setText(time);
						// Once bili_d reaches 100, the full dialog is shown and flag "5" is sent.
						// The isShowing check keeps later messages from repeating this while the
						// dialog is up.
						if (bili_d >= 100 && !dialog_over.isShowing()) {
							dialog_over.show();
							switchGun("5");
						}
					} else {
						// 处理错误
						unbindservice();
						UIUtil.toastShort(res.getMessage());
						dialog_fail.show();
					}
					break;
				}
			}

		};
		// When the service connects, the binder is cast to ChargingService.MyBinder and data
		// fetching starts; a disconnect is ignored.
		sc = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ChargingService.MyBinder mBinder = (ChargingService.MyBinder) service;
				mBinder.fetchRealChargeData();
			}
		};
	}

	/**
	 * 查看电桩状态是否可用
	 */
	private void checkGunStatus() {
		// Runs the request on a worker through MyApplication.submit and posts view changes back
		// with MyApplication.post. Status "0", "1" and "2" set the button to check_gun,
		// start_charge or finish_charge, and onClick later reads that text. Any other status
		// leaves the screen unchanged.
		final ProgressDialog pd = UIUtil.showProgress(getString(R.string.checking));
		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				ChargingApi api = new ChargingApi();
				Map<String, String> params = new HashMap<>();
				params.put("Electricpile_code", electricpileCode);
				params.put("gun", gunNo);
				try {
					ApiResponse res = api.gunStatus(params);
					if (res.isSuc()) {
						GunStatus gunStatus = res.get(GunStatus.class);
						String status = gunStatus.getGun_status();
						if ("0".equals(status)) {
							// 不可用
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									activity_charging_ll_bg
											.setBackgroundResource(R.drawable.charging_bg_error);
									tv_gun_status.setText(R.string.gun_error);
									bt_finish.setText(getString(R.string.check_gun));
								}
							});
						} else if ("1".equals(status)) {
							// 空闲
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									tv_gun_status.setText(R.string.gun_normal);
									activity_charging_ll_bg
											.setBackgroundResource(R.drawable.charging_bg_normal);
									bt_finish.setText(getString(R.string.start_charge));
								}
							});
						} else if ("2".equals(status)) {
							// 工作中
							Log.i("aaa", "工作中");
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									tv_gun_status.setText(R.string.gun_normal);
									activity_charging_ll_bg
											.setBackgroundResource(R.drawable.charging_bg_normal);
									bt_finish.setText(getString(R.string.finish_charge));
								}
							});
						}
					} else {
						UIUtil.toastShort(res.getMessage());
					}
					Log.i("aaa", res.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				} finally {
					// The finally block closes the progress dialog whether the request succeeds,
					// fails or throws.
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * 获取充电桩信息
	 */
	private void fetchStakeDetail() {
		// Asks for the pile details with an empty userId; on success handleRes runs on the main
		// thread.
		final ProgressDialog pd = UIUtil.showProgress("获取充电桩详情...");
		MyApplication.submit(new Runnable() {
			
			@Override
			public void run() {
				ChargingApi api = new ChargingApi();
				Map<String, String> params = new HashMap<>();
				params.put("Electricpile_code", electricpileCode);
				params.put("userId", "");
				try {
					final ApiResponse res = api.stakeDetail(params);
					if (res.isSuc()) {
						MyApplication.post(new Runnable() {

							@Override
							public void run() {
								handleRes(res);
							}
						});
					} else {
						UIUtil.toastShort(res.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				} finally {
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * 设置充电桩信息
	 * 
	 * @param res
	 */
	private void handleRes(final ApiResponse res) {
		// Copies code, address and type from the ChargeStakeDetailInfo into the three pile labels.
		ChargeStakeDetailInfo info = res.get(ChargeStakeDetailInfo.class);
		String code = info.getCode();
		String address = info.getAddress();
		String type = info.getType();
		tv_stake_code.setText(code);
		tv_stake_address.setText(address);
		tv_stake_kind.setText(type);
	}

	/**
	 * 绑定服务
	 */
	private void bindService() {
		// The flag is set before binding, so a second call only shows a toast. The service is
		// started as well as bound, and unbindservice therefore both unbinds and stops it.
		if (!hasBindService) {
			hasBindService = true;
			startService(new Intent(this, ChargingService.class));
			bindService(new Intent(this, ChargingService.class), sc,

					BIND_AUTO_CREATE);
		} else {
			UIUtil.toastShort("不要重复绑定服务！");
		}
	}

	@Override
	protected void onResume() {
		thread = new MyThread();
		isForeground = true;
		 // The intent extras are read only when SpUtil gave no value, so a stored session wins
		 // over the launching intent.
		 if (TextUtils.isEmpty(gunNo)) {
			gunNo = getIntent().getStringExtra(GUN_NO);
		}
		if (TextUtils.isEmpty(electricpileCode)) {
			electricpileCode = getIntent().getStringExtra(ELECTRICPILE_CODE);
		}
		// Both queries run on every resume, each with its own progress dialog.
		checkGunStatus();
		fetchStakeDetail();
		Log.i("charging", "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("aaa", "charging onDestroy");
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mMessageReceiver);
		// While charging, the static view is kept so the next instance shows the same session
		// state.
		if (!isCharging) {
			view = null;
		}
		super.onDestroy();
	}

	private void initViews() {
		bt_finish = (Button) findViewById(R.id.activity_charging_bt_finish);

		activity_charging_ll_bg = (LinearLayout) findViewById(R.id.activity_charging_ll_bg);
		tv_progress = (TextView) findViewById(R.id.activity_charging_tv_progress);
		seekbar = (SeekBar) findViewById(R.id.activity_charging_seekbar);
		ll_normal = (LinearLayout) findViewById(R.id.activity_charging_ll_normal);
		ll_set = (LinearLayout) findViewById(R.id.activity_charging_ll_set);
		tv_dushu = (TextView) findViewById(R.id.activity_charging_tv_dushu);
		tv_fenshu=(TextView)findViewById(R.id.activity_charging_tv_fenshu);
		tv_shengyu = (TextView) findViewById(R.id.activity_charging_tv_shengyu);
		tv_xuhang = (TextView) findViewById(R.id.activity_charging_tv_xuhang);
		tv_pay = (TextView) findViewById(R.id.activity_charging_tv_pay);
		tv_stake_code = (TextView) findViewById(R.id.activity_charging_tv_stake_code);
		tv_stake_address = (TextView) findViewById(R.id.activity_charging_tv_stake_address);
		tv_stake_kind = (TextView) findViewById(R.id.activity_charging_tv_stake_kind);
		rl_charge_status = (RelativeLayout) findViewById(R.id.activity_charging_rl_charge_status);
		tv_gun_status = (TextView) findViewById(R.id.activity_charging_tv_gun_status);
		tv_car_type = (TextView) findViewById(R.id.activity_charging_tv_car_type);
		tv_car_type.setFocusable(true);
		tv_car_type.setClickable(true);
		tv_car_type.setOnClickListener(this);
		tv_start = (TextView) findViewById(R.id.activity_charge_station_detail_tv_start);
		rl_sel_cartype = (RelativeLayout) findViewById(R.id.activity_charging_rl_sel_cartype);
		// The user's car_models id is matched against the cached car types; the first match sets
		// the label, rongliang and xuhang.
		UserInfomation info = MiscUtil.getUserInfo();// 用户信息
		String carTypeNo = info.getCar_models();// 车型
		carType = "";
		carTypes = MiscUtil.getCarTypes();
		if (carTypes != null && carTypes.size() > 0) {
			for (CarTypeInfo type : carTypes) {
				String typeNo = type.getId();
				if (carTypeNo.equals(typeNo)) {
					carType = type.getName();
					tv_car_type.setText(carType);
					rongliang = type.getRongliang();
					xuhang = type.getXuhang();
					break;
				}
			}
			// The choice dialog is built only after carTypes holds the list the adapter will show.
			chooseCarType();
		} else { // 拉取车型
			if (carTypes == null) {
				carTypes = new ArrayList<>();
			}
			final SpUtil sp = new SpUtil(MyApplication.currentAcivity);
			MyApplication.submit(new Runnable() {

				@Override
				public void run() {
					CarApi api = new CarApi();
					try {
						final ApiResponse response = api.models(null);
						MyApplication.post(new Runnable() {

							@Override
							public void run() {
								if (response.isSuc()) {
									sp.putString(Constant.CAR_TYPE, response.getInfo());
									List<CarTypeInfo> typeList = response
											.getList(CarTypeInfo.class);
									carTypes.addAll(typeList);
									for (CarTypeInfo type : typeList) {
										String typeNo = type.getId();
										if (carTypeNo.equals(typeNo)) {
											carType = type.getName();
											rongliang = type.getRongliang();
											xuhang = type.getXuhang();
											tv_car_type.setText(carType);
											break;
										}
									}
									chooseCarType();
								} else {
									UIUtil.toastShort(response.getMessage());
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						UIUtil.toastShort(e.getMessage());
					}
				}
			});
		}
		findViewById(R.id.title_iv_back).setOnClickListener(this);
		// A maximum of 100 makes the seekbar progress a direct percentage, matching the "%"
		// labels.
		seekbar.setMax(100);
		seekbar.setOnSeekBarChangeListener(new SeekBarListener());

		View dialog_charge = LayoutInflater.from(this).inflate(
				R.layout.dialog_charge, null);
		bt_dialog_continue_charge = (Button) dialog_charge
				.findViewById(R.id.dialog_bt_continue_charge);
		bt_dialog_continue_charge.setOnClickListener(this);
		dialog_charge.findViewById(R.id.dialog_bt_to_pay).setOnClickListener(
				this);
		// tv_long and tv_pay2 sit in the stopped dialog, and mHandler updates them along with the
		// main labels.
		tv_long = (TextView) dialog_charge.findViewById(R.id.dialog_charge_tv_long);
		tv_pay2 = (TextView) dialog_charge.findViewById(R.id.dialog_charge_tv_pay);

		// The stopped dialog offers continue or pay. It and the fail and full dialogs are not
		// cancelable, so only their buttons close them.
		dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(dialog_charge);
		dialog.setCancelable(false);

		View dialog_charge_fail = LayoutInflater.from(this).inflate(
				R.layout.dialog_charge_fail, null);
		dialog_fail_bt_to_pay = (Button) dialog_charge_fail
				.findViewById(R.id.dialog_fail_bt_to_pay);
		dialog_fail_bt_to_pay.setOnClickListener(this);
		dialog_fail = new Dialog(this, R.style.FullHeightDialog);
		dialog_fail.setContentView(dialog_charge_fail);
		dialog_fail.setCancelable(false);

		View dialog_charge_over = LayoutInflater.from(this).inflate(
				R.layout.dialog_charge_over, null);
		dialog_charge_over.findViewById(R.id.dialog_over_bt_to_pay)
				.setOnClickListener(this);
		dialog_over = new Dialog(this, R.style.FullHeightDialog);
		dialog_over.setContentView(dialog_charge_over);
		dialog_over.setCancelable(false);
		// The full dialog's time and money labels, refreshed by every CHARGING_DATA message.
		tv_long_over= (TextView) dialog_charge_over.findViewById(R.id.dialog_charge_over_tv_long);
		tv_pay3 = (TextView) dialog_charge_over.findViewById(R.id.dialog_charge_over_tv_pay);
		iv_set = (ImageView) findViewById(R.id.activity_charging_iv_set);
		iv_set.setOnClickListener(this);
		bt_finish.setOnClickListener(this);

	}

	/**
	 * Builds a fresh dialog and adapter on each call. Choosing a row updates rongliang and xuhang,
	 * which later CHARGING_DATA messages use in their calculations.
	 */
	private void chooseCarType() {
		// 设置车型
		dialog_choose = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
		dialog_choose_lv = (ListView) dialog_choose.findViewById(R.id.dialog_choose_lv);
		dialog_choose_cartype = new Dialog(this, R.style.FullHeightDialog);
		dialog_choose_cartype.setContentView(dialog_choose);
		chooseAdapter = new DialogChooseAdapter(carTypes, this);
		chooseAdapter.setmCarType(carType);
		dialog_choose_lv.setAdapter(chooseAdapter);
		chooseAdapter.setChooseListner(new DialogChooseAdapter.ChooseListner() {

			@Override
			public void onChoose(int position) {
				// The position indexes carTypes, the same list the adapter was given.
				CarTypeInfo type = carTypes.get(position);
				rongliang = type.getRongliang();
				xuhang = type.getXuhang();
				carType = carTypes.get(position).getName();
				chooseAdapter.setmCarType(carType);
				tv_car_type.setText(carTypes.get(position).getName());
				dialog_choose_cartype.dismiss();
			}
		});
	}

	@Override
	public void setTitle() {
		((TextView) findViewById(R.id.title)).setText(R.string.charging_title);
	}

	@Override
	public void onClick(final View v) {
		// Every click disables the clicked view and re-enables it after 3000 ms through mHandler.
		v.setEnabled(false);// 设置按钮按击后不可用
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				v.setEnabled(true);// 设置按钮3S后可用
			}
		}, 3000);
		switch (v.getId()) {
		case R.id.activity_charging_iv_set:
			iv_set.setEnabled(false);// 设置按钮按击后不可用
			iv_set.setEnabled(true);
			ll_normal.setVisibility(View.GONE);
			ll_set.setVisibility(View.VISIBLE);
			bt_finish.setText(R.string.continue_charge);
			rl_charge_status.setVisibility(View.GONE);
			// Opening settings captures the current bili_d as text, for example 42.0 becomes
			// "42.0", and the current dushu. It then switches the button to continue_charge.
			bili = bili_d + "";
			beforSetDushu = dushu;
			break;
		case R.id.activity_charging_tv_car_type:
			if (carTypes != null && carTypes.size() > 0) {
				dialog_choose_cartype.show();
			}
			break;
		case R.id.activity_charging_bt_finish:
			// The button text works as the screen state. check_gun queries again, start_charge
			// sends flag "1" and finish_charge sends flag "2". continue_charge only restores the
			// panels, and pay pays. Each comparison is against a string resource, so those texts
			// must differ.
			String text = bt_finish.getText().toString();
			if (getString(R.string.check_gun).equals(text)) {
				checkGunStatus();
			} else if (getString(R.string.start_charge).equals(text)) {
				switchGun("1");
			} else if (getString(R.string.finish_charge).equals(text)) {
				switchGun("2");
			} else if (getString(R.string.continue_charge).equals(text)) {
				rl_charge_status.setVisibility(View.VISIBLE);
				ll_set.setVisibility(View.GONE);
				bt_finish.setText(R.string.finish_charge);
				ll_normal.setVisibility(View.VISIBLE);
			} else if (getString(R.string.pay).equals(text)) {
				PayUtil.pay(money, orderNum);
			}

			break;

		// Continuing from the stopped dialog sends flag "3", which reuses orderId.
		case R.id.dialog_bt_continue_charge:
			switchGun("3");
			break;
		case R.id.dialog_bt_to_pay:
			Log.i("aaa", "dialog_bt_to_pay 结束充电-》支付");
			// The button is set to pay so that a later tap on it pays again.
			bt_finish.setText(getString(R.string.pay));
			PayUtil.pay(money, orderNum);
			dialog.dismiss();
			dialogIsShowing = false;
			break;
		case R.id.dialog_fail_bt_to_pay:
			PayUtil.pay(money, orderNum);
			dialog_fail.dismiss();
			break;
		case R.id.dialog_over_bt_to_pay:
			Log.i("aaa", "前去支付");
			PayUtil.pay(money, orderNum);
			dialog_over.dismiss();
			break;
		case R.id.title_iv_back:
			finish();
			break;
		}

	}

	/**
	 * 向服务器发送开启，关闭或者结束的消息
	 * 
	 * @param flag
	 */
	private void switchGun(final String flag) {
		// Each flag sets the request parameters. "3" sends type 1 with orderId, "4" sends type 2
		// with orderId and "5" sends type 2 with no order_id. Any other flag sends itself as the
		// type, with orderId only for "2".
		final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));
		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				ChargingApi api = new ChargingApi();
				String userId = MiscUtil.getUserId();
				Map<String, String> params = new HashMap<>();
				params.put("userId", userId);

				params.put("Electricpile_code", electricpileCode);
				params.put("gun", gunNo);
				if ("3".equals(flag)) {
					Log.i("chargingActivity", flag + "..开启");
					params.put("type", "1");
					params.put("order_id", orderId);
					Log.i("order_id", "order_id=" + orderId);

				} else if ("4".equals(flag)) {// 配置参数
					params.put("type", "2");
					Log.i("chargingActivity", flag + "..关闭");
					params.put("order_id", orderId);
				} else if ("5".equals(flag)) {
					params.put("type", "2");
					Log.i("chargingActivity", flag + "..关闭");
				} else {
					params.put("order_id", "2".equals(flag) ? orderId : "");
					// For flag "1" the start time is recorded before the request is sent, and the
					// start label is set on the main thread.
					if ("1".equals(flag)) {
						Date date = new Date();
						start_time = date.getTime();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						final String date_str = sdf.format(date);
						MyApplication.post(new Runnable() {

							@Override
							public void run() {
								tv_start.setText(date_str);
							}
						});
					}
					if ("2".equals(flag)) {
						Log.i("chargingActivity", flag + "..关闭");
					}
					if ("1".equals(flag)) {
						Log.i("chargingActivity", flag + "..开启");
					}
					params.put("type", flag);
				}

				try {
					ApiResponse res = api.switchs(params);
					// isCharging follows the type that was sent: type 1 (flags "1" and "3") sets
					// it and type 2 clears it.
					String type = params.get("type");
					if (res.isSuc()) {
						if ("2".equals(type)) {
							isCharging = false;
						} else if ("1".equals(type)) {
							isCharging = true;
						}
						// A new session takes its order id and number from the response. The UI
						// step then shows the status panel, binds the service and locks bt_finish
						// and iv_set for 3 s.
						if (flag.equals("1")) {
							OrderInfo info = res.get(OrderInfo.class);
							orderId = info.getOrder_id();
							orderNum = info.getOrder_number();
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									isCharging = true;
									rl_charge_status.setVisibility(View.VISIBLE);
									ll_set.setVisibility(View.GONE);
									bt_finish.setText(R.string.finish_charge);
									ll_normal.setVisibility(View.VISIBLE);
									bindService();
									bt_finish.setEnabled(false);// 设置按钮按击后不可用
									iv_set.setEnabled(false);// 设置按钮按击后不可用
									mHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											bt_finish.setEnabled(true);// 设置按钮3S后可用
											iv_set.setEnabled(true);
										}
									}, 3000);
								}
							});
						}
						// Resuming binds the service again and closes the stopped dialog.
						if (flag.equals("3")) {// 继续充电
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									isCharging = true;
									bindService();
									dialog.dismiss();
									dialogIsShowing = false;
									bt_finish.setEnabled(false);// 设置按钮按击后不可用
									iv_set.setEnabled(false);// 设置按钮按击后不可用
									mHandler.postDelayed(
											new Runnable() {

												@Override
												public void run() {
													iv_set.setEnabled(true);
													bt_finish.setEnabled(true);// 设置按钮3S后可用
												}
											}, 3000);
								}
							});

						}
						// If the service is bound, stopping unbinds it and shows the stopped
						// dialog once, with its continue button locked for 3 s; otherwise the
						// button goes back to start_charge.
						if (flag.equals("2")) {
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									if (hasBindService) {
										unbindservice();
										if (!dialogIsShowing) {
											dialog.show();
											dialogIsShowing = true;
										}

										bt_dialog_continue_charge
												.setEnabled(false);// 设置按钮按击后不可用
										mHandler.postDelayed(
												new Runnable() {

													@Override
													public void run() {
														bt_dialog_continue_charge
																.setEnabled(true);// 设置按钮3S后可用
													}
												}, 3000);

									} else {
										bt_finish
												.setText(R.string.start_charge);
										UIUtil.toastShort("服务已经解除绑定，请勿重复执行！");
									}
								}
							});

						}
						// The full dialog is already showing from mHandler, so here only the
						// service is released.
						if (flag.equals("5")) {
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									unbindservice();
								}
							});

						}
						if (flag.equals("4")) {
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									if (hasBindService) {
										iv_set.setEnabled(true);
										unbindservice();
										ll_normal.setVisibility(View.GONE);
										ll_set.setVisibility(View.VISIBLE);
										bt_finish
												.setText(R.string.start_charge);
										rl_charge_status
												.setVisibility(View.GONE);
									} else {
										UIUtil.toastShort("配置：服务未绑定！");
									}
								}
							});

						}

					} else {// switch 接口
						UIUtil.toastShort(res.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				} finally {
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * 解绑服务
	 */
	private void unbindservice() {
		Log.i("aaa", "unbindservice 执行 手动unbindservice");
		// Unbinding and stopping go together because bindService both started and bound the
		// service.
		if (hasBindService) {
			unbindService(sc);
			stopService(new Intent(this, ChargingService.class));
			hasBindService = false;
		} else {
			UIUtil.toastShort("服务未绑定！");
		}
	}

	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private static final String GUN_NO = "gunNo";
	private static final String ELECTRICPILE_CODE = "electricpileCode";
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;

	// 支付结果广播
	public void registerMessageReceiver() {
		// The receiver is registered with priority 1000 for Constant.PAY_ACTION only.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(Constant.PAY_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The status comes from PayResult built on the "result" extra. On "9000" the receiver
			// finishes MyApplication.currentAcivity; "8000" and other values only show a toast.
			if(Constant.PAY_ACTION.equals(intent.getAction())){
				String result = intent.getStringExtra("result");
				PayResult payResult = new PayResult(result);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                	Log.i("aaa", "支付成功 9000");
                	MyApplication.currentAcivity.finish();
                	Log.i("aaa", "MyApplication.currentAcivity.finish();");
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                    	UIUtil.toastShort("支付结果确认中");

                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    	UIUtil.toastShort("支付失败dd");
                    }
                }
			}
		}
	}

	/**
	 * While keepSyncing is true, it keeps moving seekBarProgress back to 0 once it passes 100 and
	 * pushes the value to the seekbar.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (keepSyncing) {
				if (seekBarProgress > 100) {
					seekBarProgress = 0;
				}
				seekbar.setProgress(seekBarProgress);
			}
		}

	}

	// SeekBar滑动监听器
	class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		// 进度改变时触发
		@Override
		public void onProgressChanged(SeekBar sb, int progress,
				boolean isChangeByUser) {
			// Only user drags overwrite bili. Progress set from code still updates seekBarProgress
			// and both labels.
			if (isChangeByUser) {
				Log.d("test", progress + "");
				bili = progress + "";
			} // 显示当前进度
			seekBarProgress = progress;
			tv_progress.setText(progress+"%");
			tv_fenshu.setText(progress+"");
		}

		// 拖动滑动条时触发
		@Override
		public void onStartTrackingTouch(SeekBar sb) {
			// Clearing the flag ends the running MyThread loop for as long as the user holds the
			// thumb.
			keepSyncing = false;

		}

		// 停止拖动滑动条时触发
		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			// 开启线程
			keepSyncing = true;
			// Each drag that ends starts a new MyThread with keepSyncing set again.
			thread = new MyThread();
			thread.start();
		}

	}

	/**
	 * Starts the given class with the gun and pile codes as extras, under the same keys onResume
	 * reads, using MyApplication.currentAcivity as the context.
	 */
	public static <T> void startActivity(Class<T> clazz, String gunNo,
			String electricpileCode) {
		Intent intent = new Intent(MyApplication.currentAcivity, clazz);
		intent.putExtra(GUN_NO, gunNo);
		intent.putExtra(ELECTRICPILE_CODE, electricpileCode);
		MyApplication.currentAcivity.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while charging stores the gun and pile codes, so the next onCreate restores them.
		// Otherwise it clears them and replaces the static view with a fresh layout before default
		// handling goes on.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (isCharging) {
				sp.putString(GUN_NO, gunNo);
				sp.putString(ELECTRICPILE_CODE, electricpileCode);
			} else {
				sp.putString(GUN_NO, "");
				sp.putString(ELECTRICPILE_CODE, "");
				view = LayoutInflater.from(this).inflate(
						R.layout.activity_charging, null);
			}

		}
		return super.onKeyDown(keyCode, event);
	}
}
