/*
 * Drives one charging gun on one stake. The gun number and stake code come from preferences or the
 * launching intent, and each resume asks the server for the gun status and the stake details. A
 * single button whose label encodes the next action calls switchGun. A successful start stores the
 * order ids, shows the live panel, and starts and binds ChargingService. Readings arrive as
 * CHARGING_DATA messages on the static mHandler, which refresh money, energy, time, percent, range
 * and remaining time, and request an end at 100%. The static view and isCharging survive across
 * instances so a running charge keeps its layout.
 */
package com.example.chargetwo;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.echongdian.charge.R;
import com.welberel.charge.activity.BaseActivity;
import com.example.chargetwo.api.CarApi;
import com.example.chargetwo.api.ChargingApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.CarTypeInfo;
import com.example.chargetwo.bean.ChargeStakeDetailInfo;
import com.example.chargetwo.bean.ElectricData;
import com.example.chargetwo.bean.GunStatus;
import com.example.chargetwo.bean.OrderInfo;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.services.ChargingService;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.PayResult;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 充电界面
 * 
 */
public class ChargingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code handled by mHandler; such a message's obj must be an ApiResponse.
	 */
	public static final int CHARGING_DATA = 2;
	private TextView tv_progress, tv_pay, tv_dushu, tv_shengyu, tv_xuhang,
			tv_fenshu, tv_stake_code, tv_stake_address, tv_stake_kind,
			tv_car_type, tv_gun_status, tv_start;
	/**
	 * Public and static so code outside this instance can post to it; reassigned in every
	 * onCreate, so messages update the newest instance's views.
	 */
	public static Handler mHandler;
	private Button bt_finish;
	private LinearLayout activity_charging_ll_bg;
	private RelativeLayout charge_energy_second;
	/**
	 * Set true after a successful start and false after a successful finish; onDestroy and
	 * onKeyDown read it to decide whether the cached view and stored gun/stake are kept.
	 */
	public static boolean isCharging;
	private LinearLayout ll_normal, ll_set;
	private String gunNo, electricpileCode;
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_MESSAGE = "message";
	public static final String ELECTRICPILE_CODE = "electricpileCode";
	public static final String GUN_NO = "gunNo";

	/**
	 * Layout shared across instances; while charging it is reused so the live panel stays visible,
	 * and it is cleared in onDestroy when not charging.
	 */
	private static View view;
	private Context mcontext;
	private ServiceConnection sc;
	/**
	 * Pairs bindService with unbindservice so the connection is bound and unbound at most once
	 * each.
	 */
	private boolean hasBindService;
	private Dialog dialog, dialog_fail, dialog_over;
	private TextView tv_long, tv_long_over;
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;
	private long start_time;
	// 支付成功获取订单号存储
	public static String orderNum, orderId, code, address, type, money;
	private SpUtil sp;
	/**
	 * Battery capacity of the matched car type; stays "0" when no type matches, so the range input
	 * bili_d * 0 becomes "0.0".
	 */
	private String rongliang = "0", xuhang;
	private String dushu;
	private String beforSetDushu;
	private double bili_d;
	/**
	 * Stops the finish dialog being shown twice; reset when its pay button is pressed.
	 */
	private boolean dialogIsShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = this;
		// A View can have only one parent, so a cached view still attached to the previous
		// activity must be detached before setContentView, which would otherwise throw
		// IllegalStateException.
		if (view == null) {
			view = LayoutInflater.from(mcontext).inflate(
					R.layout.charging_energy, null);
			bt_finish = (Button) view
					.findViewById(R.id.activity_charging_bt_finish);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		sp = new SpUtil(this);
		// onKeyDown writes these when back is pressed during charging; when empty, onResume falls
		// back to the intent extras.
		gunNo = sp.getString(GUN_NO);
		electricpileCode = sp.getString(ELECTRICPILE_CODE);

		setContentView(view);
		initViews();
		registerMessageReceiver();
		// Bound to the main looper so the view updates below run on the UI thread whichever thread
		// sends the message.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CHARGING_DATA:
					ApiResponse res = (ApiResponse) msg.obj;
					if (res.isSuc()) {
						ElectricData data = res.get(ElectricData.class);
						money = data.getMoney();
						dushu = data.getAmount();
						tv_pay.setText(money + "元");// 充电金额
						tv_dushu.setText(dushu);// 充了多少度电
						Date current_date = new Date();
						long current_time = current_date.getTime();
						// Elapsed milliseconds since start_time, which switchGun sets when it
						// builds the start request.
						long gap = current_time - start_time;

						// 充电时间
						String gap_str = MiscUtil.formatTimeDuration(gap);
						tv_long.setText(gap_str);

						// 计算百分比
						bili_d = MiscUtil.getbili(bili, dushu, rongliang,
								beforSetDushu);
						tv_progress.setText((int) bili_d + "%");
						tv_fenshu.setText((int) bili_d + "%");

						seek_bar.setProgress((int) bili_d);
						// 续航公里

						String xuhang_d = MiscUtil
								.getXuhang(
										rongliang,
										xuhang,
										(bili_d * Double.parseDouble(rongliang))
												+ "");
						tv_xuhang.setText(xuhang_d + "Km");

						// 计算剩余时间
						String time = MiscUtil.getShengyuTime(bili_d, rongliang,
								data.getVoltage(), data.getCurrent());
						tv_shengyu.setText(time);
						// Shows the over dialog and sends flag "5", which requests type "2"
						// without an order id and unbinds the service on success.
						if (bili_d >= 100) {
							dialog_over.show();
							switchGun("5");
						}
					} else {
						// On a failed reading the service is stopped and the failure dialog offers
						// the way to the order page.
						unbindservice();

						UIUtil.toastShort(res.getMessage());

						dialog_fail.show();
					}
					break;
				default:
					break;
				}
			}
		};

		// Used only to call fetchRealChargeData once bound; disconnection is ignored.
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

	@Override
	protected void onResume() {
		// A fresh sync thread per resume; it is started only when the user releases the seek bar.
		thread = new MyThread();
		isForeground = true;
		if (TextUtils.isEmpty(gunNo)) {
			gunNo = getIntent().getStringExtra(GUN_NO);
		}
		if (TextUtils.isEmpty(electricpileCode)) {
			electricpileCode = getIntent().getStringExtra(ELECTRICPILE_CODE);
		}
		// Both requests run on every resume, each behind its own progress dialog.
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
		Log.i("aaa", "chargingActivity onDestroy");
		unregisterReceiver(mMessageReceiver);
		if (!isCharging) {
			view = null;
		}
		super.onDestroy();
	}

	/**
	 * Queries the gun via MyApplication.submit and applies the result with MyApplication.post. The
	 * button text set here is what onClick compares to choose its action: "0" gives check_gun, "1"
	 * start_charge, "2" finish_charge. Any other status leaves the screen unchanged.
	 */
	private void checkGunStatus() {

		final ProgressDialog pd = UIUtil.showProgress(getString(R.string.checking),
				mcontext);
		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				ChargingApi api = new ChargingApi();
				Map<String, String> params = new HashMap<String, String>();
				params.put("Electricpile_code", electricpileCode);
				params.put("gun", gunNo);
				try {
					final ApiResponse res = api.gunStatus(params);
					if (res.isSuc()) {
						GunStatus gunStatus = res.get(GunStatus.class);
						String status = gunStatus.getGun_status();
						if ("0".equals(status)) {
							MyApplication.post(new Runnable() {

								@Override
								public void run() {

									activity_charging_ll_bg
											.setBackgroundResource(R.drawable.im_chas);
									tv_gun_status
											.setText(R.string.gun_error);
									bt_finish.setText(getString(R.string.check_gun));
								}
							});

						} else if ("1".equals(status))// 关闭
						{
							MyApplication.post(new Runnable() {

								@Override
								public void run() {

									activity_charging_ll_bg
											.setBackgroundResource(R.drawable.im_chargb);
									tv_gun_status
											.setText(R.string.gun_normal);
									bt_finish
											.setText(getString(R.string.start_charge));
								}
							});
						} else if ("2".equals(status))// 执行充电
						{
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									tv_gun_status
											.setText(R.string.gun_normal);
									activity_charging_ll_bg
											.setBackgroundResource(R.drawable.im_chargb);
									bt_finish
											.setText(getString(R.string.finish_charge));
								}
							});
						}
					} else {
						UIUtil.toastShort(res.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success, failure and exception alike, so the progress dialog never
					// stays up.
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * 获取充电桩的详情
	 */
	private void fetchStakeDetail() {
		// Failure and exceptions are silent here; only a successful response touches the views.
		final ProgressDialog pd = UIUtil.showProgress("正在获取充电桩详情...", mcontext);
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				ChargingApi api = new ChargingApi();
				Map<String, String> params = new HashMap<String, String>();
				params.put("Electricpile_code", electricpileCode);
				// Sent empty; the lookup is keyed on the stake code alone.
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
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * Copies code, address and type into static fields readable from other classes as well as onto
	 * the screen.
	 */
	private void handleRes(ApiResponse res) {
		ChargeStakeDetailInfo info = res.get(ChargeStakeDetailInfo.class);
		code = info.getCode();
		address = info.getAddress();
		type = info.getType();
		tv_stake_code.setText(code);
		tv_stake_address.setText(address);
		tv_stake_kind.setText(type);
	}

	/**
	 * Starting before binding keeps the service alive after unbinding until stopService; a second
	 * call only shows a toast.
	 */
	private void bindService() {
		if (!hasBindService) {
			hasBindService = true;
			startService(new Intent(this, ChargingService.class));
			bindService(new Intent(this, ChargingService.class), sc,
					Context.BIND_AUTO_CREATE);
		} else {
			UIUtil.toastShort("  ");
		}

	}

	private RelativeLayout rl_charge_status;
	private SeekBar seek_bar;

	@Override
	public void setTitle() {

	}

	/**
	 * Last progress seen by the seek-bar listener; MyThread pushes it back into the bar.
	 */
	int seekBarProgress;
	MyThread thread;

	/**
	 * Finds the views, builds the three dialogs, and resolves the user's car type to get capacity
	 * and range.
	 */
	private void initViews() {
		bt_finish = (Button) findViewById(R.id.activity_charging_bt_finish);
		tv_progress = (TextView) findViewById(R.id.activity_charging_tv_progress);
		seek_bar = (SeekBar) findViewById(R.id.activity_charging_seekbar);
		activity_charging_ll_bg = (LinearLayout) findViewById(R.id.activity_charging_ll_bg);
		charge_energy_second = (RelativeLayout) findViewById(R.id.charge_energy_second);
		tv_gun_status = (TextView) findViewById(R.id.activity_charging_tv_gun_status);
		ll_normal = (LinearLayout) findViewById(R.id.activity_charging_ll_normal);
		tv_car_type = (TextView) findViewById(R.id.activity_charging_tv_car_type);
		ll_set = (LinearLayout) findViewById(R.id.activity_charging_ll_set);
		tv_dushu = (TextView) findViewById(R.id.activity_charging_tv_dushu);
		tv_fenshu = (TextView) findViewById(R.id.activity_charging_tv_fenshu);
		tv_shengyu = (TextView) findViewById(R.id.activity_charging_tv_shengyu);
		tv_xuhang = (TextView) findViewById(R.id.activity_charging_tv_xuhang);
		tv_pay = (TextView) findViewById(R.id.activity_charging_tv_pay);
		tv_stake_code = (TextView) findViewById(R.id.activity_charging_tv_stake_code);
		tv_stake_address = (TextView) findViewById(R.id.activity_charging_tv_stake_address);
		tv_stake_kind = (TextView) findViewById(R.id.activity_charging_tv_stake_kind);
		
		//开始时间
		tv_start = (TextView) findViewById(R.id.activity_charge_station_detail_tv_start);
		
		seek_bar.setMax(100);

		seek_bar.setOnSeekBarChangeListener(new SeekBarListener());

		View dialog_charge = LayoutInflater.from(this).inflate(
				R.layout.dialog_charge, null);

		dialog_charge.findViewById(R.id.dialog_bt_to_pay).setOnClickListener(
				this);

		tv_long = (TextView) dialog_charge.findViewById(R.id.dialog_charge_tv_long);

		// Finish dialog; its button (dialog_bt_to_pay) opens the order page.
		dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(dialog_charge);
		dialog.setCancelable(false);

		dialog_fail = payDialog(R.layout.dialog_charge_fail, R.id.dialog_fail_bt_to_pay);
		dialog_over = payDialog(R.layout.dialog_charge_over, R.id.dialog_over_bt_to_pay);

		bt_finish.setOnClickListener(this);
		// Car model id from the stored user info, matched against each CarTypeInfo id.
		UserInfomation info = MiscUtil.getUserInfo();
		String carTypeNo = info.getCar_models();// 车型号
		carType = "";

		carTypes = MiscUtil.getCarTypes();
		// A non-empty cached list always ends the method here, matched or not; only an empty or
		// null list triggers the network fetch.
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
			return;
		}

		if (carTypes == null) {
			carTypes = new ArrayList<CarTypeInfo>();
		}

		// Local copy shadowing the field, built from the current activity and used inside the
		// posted callback.
		SpUtil sp = new SpUtil(MyApplication.currentAcivity);

		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				CarApi api = new CarApi();
				try {
					// Fetches every model; on success the raw info is stored under
					// Constant.CAR_TYPE and the list is matched exactly as the cached one is.
					final ApiResponse response = api.models(null);
					MyApplication.post(new Runnable() {

						@Override
						public void run() {
							if (response.isSuc()) {
								sp.putString(Constant.CAR_TYPE,
										response.getInfo());
								List<CarTypeInfo> typeList = response
										.getList(CarTypeInfo.class);
								carTypes.addAll(typeList);
								for (CarTypeInfo type : typeList) {
									String typeNo = type.getId();
									if (carTypeNo.equals(typeNo)) {
										carType = type.getName();
										tv_car_type.setText(carType);
										rongliang = type.getRongliang();
										xuhang = type.getXuhang();
										break;
									}
								}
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

	/**
	 * Unbinds and stops the service and clears the flag; when nothing is bound it only shows a
	 * toast.
	 */
	private void unbindservice() {
		Log.i("aaa", "unbindservice 执行 手动unbindservice");
		if (hasBindService) {
			unbindService(sc);
			stopService(new Intent(this, ChargingService.class));
			hasBindService = false;
		} else {
			UIUtil.toastShort("服务未绑定！");
		}
	}

	/** 与结束充电对话框同样的不可取消对话框: 布局 layout 中的 button 进入订单页 */
	private Dialog payDialog(int layout, int button) {
		View view = LayoutInflater.from(this).inflate(layout, null);
		view.findViewById(button).setOnClickListener(this);
		Dialog d = new Dialog(this, R.style.FullHeightDialog);
		d.setContentView(view);
		d.setCancelable(false);
		return d;
	}

	@Override
	public void onClick(final View v) {
		// Every clicked view is disabled for three seconds to absorb repeated taps, then
		// re-enabled through mHandler.
		v.setEnabled(false);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 3000);
		switch (v.getId()) {
		case R.id.activity_charging_bt_finish:
			// The label is the state: e.g. a button reading finish_charge calls switchGun("2"),
			// while check_gun re-runs the status query.
			String text = bt_finish.getText().toString();

			if (getString(R.string.check_gun).equals(text)) {
				checkGunStatus();
				return;
			}

			if (getString(R.string.start_charge).equals(text)) {
				switchGun("1");
				return;
			}

			if (getString(R.string.finish_charge).equals(text)) {
				switchGun("2");
			}
			break;
		// No break, so these cases continue into dialog_bt_to_pay; dismissing a dialog that is not
		// showing has no effect.
		case R.id.dialog_fail_bt_to_pay:
		case R.id.dialog_over_bt_to_pay:
			// 与结束充电对话框的支付相同: 关闭对话框, 进入订单页
			dialog_fail.dismiss();
			dialog_over.dismiss();
		case R.id.dialog_bt_to_pay:
			Intent intent = new Intent(mcontext, OrderPageActivity.class);
			startActivity(intent);
			dialog.dismiss();
			dialogIsShowing = false;
		}

	}

	
	/**
	 * Flag "1" starts a charge, "2" finishes the current order using orderId, and "5", sent from
	 * mHandler at 100%, requests type "2" without an order id. The request runs on a worker
	 * thread; UI work is posted back.
	 */
	private void switchGun(final String flag) {
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				ChargingApi api = new ChargingApi();
				final String userId = MiscUtil.getUserId();
				final Map<String, String> params = new HashMap<String, String>();
				params.put("userId", userId);
				params.put("Electricpile_code", electricpileCode);
				params.put("gun", gunNo);
				if ("5".equals(flag)) {
					params.put("type", "2");
					Log.i("chargingActivity", flag + "..关闭");
				} else {
					// Only a finish carries the stored order id; a start sends an empty one.
					params.put("order_id", "2".equals(flag) ? orderId : "");
					if ("1".equals(flag)) {
						final Date date = new Date();
						// Set before the request, so the start time changes even if the request
						// fails.
						start_time = date.getTime();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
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
					final ApiResponse res = api.switchs(params);
					// Read back from params, so flag "5" reaches the "2" branch and clears
					// isCharging.
					String type = params.get("type");

					if (res.isSuc()) {

						UIUtil.toastShort(res.getMessage());

						if("1".equals(type))
						{
							isCharging = true;
							UIUtil.toastShort(res.getMessage());
						}
						else if("2".equals(type))
						{
							isCharging = false;
							UIUtil.toastShort(res.getMessage());
						}
						else
						{
							Toast.makeText(mcontext, "充电枪打开失败", Toast.LENGTH_SHORT).show();
						}
						// After a successful start: keep the order ids, swap to the live panel,
						// bind the service, save the charge info, and lock the button for three
						// seconds.
						if (flag.equals("1")) {
							OrderInfo info = res.get(OrderInfo.class);
							orderId = info.getOrder_id();
							orderNum = info.getOrder_number();
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									isCharging = true;
									activity_charging_ll_bg
											.setVisibility(View.GONE);
									ll_set.setVisibility(View.GONE);
									charge_energy_second
											.setVisibility(View.VISIBLE);
									bt_finish
											.setText(R.string.finish_charge);
									ll_normal.setVisibility(View.VISIBLE);
									bindService();

									// Saved under the "charge_statusinfo" preferences; currentBili
									// is the displayed text, e.g. "0%".
									SpUtil sp_status = new SpUtil(mcontext,
											"charge_statusinfo");
									sp_status.putString("useID", userId);
									sp_status.putString("scanCode",
											electricpileCode);
									sp_status.putString("gunCode", gunNo);
									sp_status.putString("startTime",
											String.valueOf(start_time));
									sp_status.putString("currentBili",
											tv_fenshu.getText().toString());

									bt_finish.setEnabled(false);
									mHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											bt_finish.setEnabled(true);
										}
									}, 3000);
								}
							});
						}

						if (flag.equals("5")) {
							MyApplication.post(new Runnable() {

								@Override
								public void run() {
									unbindservice();
								}
							});

						}
						if (flag.equals("2")) {
							MyApplication.post(new Runnable() {

								@Override
								public void run() {

									// Unbinding and the finish dialog happen only while bound, and
									// the dialog is shown at most once.
									if (hasBindService) {
										unbindservice();
										if( !dialogIsShowing)
										{
											dialog.show();
											dialogIsShowing = true;
										}
										
									}

								}
							});
						}
					}

				} catch (Exception e) {
					// Any failure, including a bad response, ends in a toast of the exception
					// message.
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				}
			}
		});
	}

	/**
	 * The extra keys match GUN_NO and ELECTRICPILE_CODE; the intent is launched from
	 * MyApplication.currentAcivity.
	 */
	public static <T> void startActivity(Class<T> clazz, String gunNo,
			String electricpileCode) {
		Intent intent = new Intent(MyApplication.currentAcivity, clazz);
		intent.putExtra("gunNo", gunNo);
		intent.putExtra("electricpileCode", electricpileCode);
		MyApplication.currentAcivity.startActivity(intent);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(Constant.PAY_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.PAY_ACTION.equals(intent.getAction())) {
				// The result string is parsed by PayResult to obtain its status code.
				String result = intent.getStringExtra("result");
				PayResult payResult = new PayResult(result);
				payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Log.i("aaa", "支付成功 9000");
					// Finishes whichever activity is current, which need not be this one.
					MyApplication.currentAcivity.finish();
					Log.i("aaa", "MyApplication.currentAcivity.finish();");
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						UIUtil.toastShort("支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败
						UIUtil.toastShort("支付失败dd");
					}
				}

			}

		}
	}

	/**
	 * A drag by the user sets bili, the target used in the percent calculation; every change, user
	 * or code, updates seekBarProgress and the label.
	 */
	class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			if (fromUser) {
				Log.d("test", "" + progress);
				bili = progress + "";
			}
			seekBarProgress = progress;

			tv_progress.setText(progress + "%");

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pausing the sync lets the drag take effect; releasing starts a new MyThread.
			keepSyncing = false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			keepSyncing = true;
			thread = new MyThread();
			thread.start();
		}
	}

	String bili = "";

	/**
	 * Loops while keepSyncing holds, wrapping values above 100 back to 0.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			// 持续把进度同步到进度条，直到用户开始拖动
			while (keepSyncing) {
				if (seekBarProgress > 100) {
					seekBarProgress = 0;
				}
				seek_bar.setProgress(seekBarProgress);
			}
		}
	}

	/**
	 * Shared between the UI thread (seek-bar listener) and MyThread.
	 */
	boolean keepSyncing = true;

	/**
	 * Back while charging stores gun and stake so the next instance restores them. Otherwise it
	 * clears them and inflates a fresh layout so the next instance starts blank. Default handling
	 * then runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isCharging) {
				sp.putString(GUN_NO, gunNo);
				sp.putString(ELECTRICPILE_CODE, electricpileCode);
			} else {
				sp.putString(GUN_NO, "");
				sp.putString(ELECTRICPILE_CODE, "");
				view = LayoutInflater.from(this).inflate(
						R.layout.charging_energy, null);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private String carType;

	/**
	 * Car types from MiscUtil or the network; extended by the fetch in initViews.
	 */
	private List<CarTypeInfo> carTypes = new ArrayList<CarTypeInfo>();
}
