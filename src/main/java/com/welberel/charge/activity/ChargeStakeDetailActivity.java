/*
 * Shows one charging stake's details, found by the "code" extra, and lets a logged-in user start a
 * scan from it. onCreate reads the code and puts it in the title, then fetches the details on a
 * worker thread and fills the views on the main thread through handleRes. The scan button checks
 * network and login, asks the server whether scanning is allowed, and opens the scanner with
 * request code 30. onActivityResult passes that result on to HomeActivity.onScanned.
 */
package com.welberel.charge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welberel.charge.api.ChargingApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.ChargeStakeDetailInfo;
import com.example.chargetwo.util.ImageLoaderUtil;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.NetUtil;
import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

public class ChargeStakeDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv;
	private TextView tv_address;
	private TextView tv_code;
	private TextView tv_price;
	private TextView tv_status;
	private TextView tv_times;
	private TextView tv_type;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_charge_stake_detail);
		super.onCreate(savedInstanceState);
		// Read before setTitle, which puts the code into the title.
		code = getIntent().getStringExtra("code");
		setTitle();
		findviews();
		fetchData();
	}

	private void findviews() {
		iv = (ImageView) findViewById(R.id.activity_charge_stake_detail_iv);
		tv_address = (TextView) findViewById(R.id.activity_charge_stake_detail_tv_address);
		tv_code = (TextView) findViewById(R.id.activity_charge_stake_detail_tv_code);
		tv_price = (TextView) findViewById(R.id.activity_charge_stake_detail_tv_price);
		tv_status = (TextView) findViewById(R.id.activity_charge_stake_detail_tv_status);
		tv_times = (TextView) findViewById(R.id.activity_charge_stake_detail_tv_times);
		tv_type = (TextView) findViewById(R.id.activity_charge_stake_detail_tv_type);

		findViewById(R.id.activity_charge_stake_detail_bt_saoma)
				.setOnClickListener(this);
	}

	private void fetchData() {
		final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));
		
		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				ChargingApi api = new ChargingApi();
				final Map<String, String> params = new HashMap<String, String>();
				params.put("Electricpile_code", code);
				// The detail request sends an empty userId.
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
				} finally{
					// Runs on every path, so the dialog closes on success, on a server error or on
					// an exception.
					pd.dismiss();
				}
			}
		});
	}

	private void handleRes(ApiResponse res) {
		ChargeStakeDetailInfo info = res.get(ChargeStakeDetailInfo.class);
		String image = info.getImage();
		String code = info.getCode();
		String address = info.getAddress();
		String times = info.getTimes();
		String type = info.getType();
		String price = info.getPrice();
		String status = info.getFlag();

		DisplayImageOptions.Builder builder = ImageLoaderUtil
				.getDefaultDisplayImagebuilder();
		// Shows the station drawable when the image URI is empty.
		builder.showImageForEmptyUri(R.drawable.charge_station);
		ImageLoaderUtil.getImageLoader().displayImage(image, iv,
				builder.build());

		tv_code.setText(code);
		tv_address.setText(address);
		tv_type.setText(type);
		// The usage count gets 次 and the price gets 元/度; for example, a price of "1.2" reads
		// 1.2元/度.
		tv_times.setText(times + "次");
		tv_price.setText(price + "元/度");
		tv_status.setText(status);
	}

	@Override
	public void setTitle() {
		TextView tv_title = ((TextView) findViewById(R.id.title));
		tv_title.setText("电桩" + code);
	}
	
	/**
	 * Takes a String, so it overloads BaseActivity's generic startActivity rather than replacing
	 * it; it launches from the activity last recorded as current.
	 */
	public static void startActivity(String stakeCode){
		Intent intent = new Intent(MyApplication.currentAcivity,ChargeStakeDetailActivity.class);
		intent.putExtra("code", stakeCode);
		MyApplication.currentAcivity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.activity_charge_stake_detail_bt_saoma:
			// Network is checked first, then login, and only with both does the server check run.
			if (NetUtil.isNetWorkAvailable(this)) {
				if (MiscUtil.isLogin()) {
					Log.i("aa", "正在检查扫码状态...");
					final ProgressDialog pd = UIUtil.showProgress("正在检查扫码状态...");
					final Map<String, String> params = new HashMap<String, String>();
					String userId = MiscUtil.getUserId();
					params.put("userId", userId);

					MyApplication.submit(new Runnable() {

						@Override
						public void run() {

							ChargingApi api = new ChargingApi();
							try {
								final ApiResponse res = api.canScan(params);
								// A successful canScan opens ScanCaptureAct; if starting it
								// throws, a toast says the camera could not be opened.
								if (res.isSuc()) {
									try {
										Intent intent = new Intent();
										intent.setClass(ChargeStakeDetailActivity.this,
												ScanCaptureAct.class);
										startActivityForResult(intent, 30);
									} catch (Exception e) {

										UIUtil.toastShort("相机打开失败,请检查相机是否可正常使用");
									}

								} else {

									if (res.getStatus() == -362) {// 已经在充电了
										ChargingActivity
												.startActivity(ChargingActivity.class);
									} else {
										// Any failure status other than -362 shows the server's
										// message.
										UIUtil.toastShort(res.getMessage());
									}
								}
							} catch (Exception e) {
								UIUtil.toastShort(e.getMessage());
								e.printStackTrace();
							} finally {
								pd.dismiss();
							}
						}
					});
				} else {
					// When not logged in, LoginActivity opens with null extras instead of the scan
					// check.
					LoginActivity.startActivity(LoginActivity.class, null);
				}
			} else {
				UIUtil.toastShort("无网络");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 扫码结果与首页同样处理: 桩号交给选枪
		if (requestCode == 30) {
			// Only request code 30, the one used for the scanner above, is handled; the result
			// code and data are passed on unchanged.
			HomeActivity.onScanned(resultCode, intent);
		}
	}

}
