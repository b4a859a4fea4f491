/*
 * Recovers a password through phone verification: the phone number comes from the launching
 * Intent, a verification message is requested as soon as the screen opens and again from the
 * verify button, and the submit button sends the phone and the typed code to UserApi.findPsw. Both
 * network calls run as MyApplication.submit background tasks. A successful request starts a
 * 60-second countdown on the verify button through a posted runnable, and a successful submit
 * opens LoginActivity with the phone and closes all BaseActivity screens. The static startActivity
 * is the entry point that supplies the phone extra.
 */
package com.welberel.charge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welberel.charge.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.util.TimeCountUtil;
import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 * 
 */
public class FindPswActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_phone;
	private Button bt_verify;
	private Button bt_submit;
	private EditText et_yangzhengma;

	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_findpsw);
		super.onCreate(savedInstanceState);
		setTitle();
		findviews();
		// setData must run before sendMsg, because the request reads mPhone.
		setData();
		sendMsg();
	}

	private void setData() {
		mPhone = getIntent().getStringExtra("phone");
		tv_phone.setText(mPhone);
	}

	private void findviews() {
		tv_phone = (TextView) findViewById(R.id.activity_findpsw_tv_phone);
		bt_verify = (Button) findViewById(R.id.activity_findpsw_bt_verify);
		bt_submit = (Button) findViewById(R.id.activity_findpsw_bt_submit);
		et_yangzhengma = (EditText) findViewById(R.id.activity_findpsw_et_yangzhengma);

		bt_submit.setOnClickListener(this);
		bt_verify.setOnClickListener(this);
	}

	@Override
	public void setTitle() {
		// 设置标题文字
		((TextView) this.findViewById(R.id.title))
				.setText(R.string.find_psw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_findpsw_bt_verify:
			sendMsg();
			break;
		case R.id.activity_findpsw_bt_submit:
			final String verify = et_yangzhengma.getText().toString();
			
			// An empty code stops here with a toast, and no request is sent.
			if (TextUtils.isEmpty(verify)) {
				UIUtil.toastShort(getString(R.string.yangzhengma_error));
				return;
			}
			final ProgressDialog pd = UIUtil.showProgress(getString(R.string.submiting));
			MyApplication.submit(new Runnable() {

				@Override
				public void run() {
					UserApi api = new UserApi();
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", mPhone);
					params.put("verify", verify);
					try {
						ApiResponse res = api.findPsw(params);
						if (res.isSuc()) {
							LoginActivity.startActivity(LoginActivity.class,mPhone);
							BaseActivity.finishAll();
						}
						UIUtil.toastShort(res.getMessage());
					} catch (Exception e) {
						UIUtil.toastShort(e.getMessage());
						e.printStackTrace();
					}finally{
						// Dismissed in finally, so the dialog closes after success, a server
						// failure or an exception.
						pd.dismiss();
					}
				}
			});
			break;
		}
	}

	/**
	 * 发送验证短信
	 */
	private void sendMsg() {
		MyApplication.submit(new Runnable() {

			@Override
			public void run() {
				UserApi api = new UserApi();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", mPhone);
				try {
					ApiResponse res = api.verify(params);
					if (res.isSuc()) {
						// 倒计时开始
						MyApplication.post(new Runnable() {
							@Override
							public void run() {
								// 60000 ms in total with 1000 ms ticks, bound to the verify
								// button.
								TimeCountUtil timeCountUtil = new TimeCountUtil(
										MyApplication.currentAcivity,
										60000L,
										1000L,
										bt_verify);
								timeCountUtil.start();
							}
						});
					}
					UIUtil.toastShort(res.getMessage());
				} catch (Exception e) {
					UIUtil.toastShort(e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * setData reads the phone back under the "phone" key; the launch goes through
	 * MyApplication.currentAcivity, so that field must be set before this is called.
	 */
	public static void startActivity(String phone) {
		Intent intent = new Intent(MyApplication.currentAcivity,
				FindPswActivity.class);
		intent.putExtra("phone", phone);
		MyApplication.currentAcivity.startActivity(intent);
	}
}
