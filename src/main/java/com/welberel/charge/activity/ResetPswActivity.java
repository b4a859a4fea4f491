/*
 * Lets a user confirm a password reset for the phone number passed in the "phone" extra. On
 * creation it looks up the views, shows that number, and requests a verification code at once; the
 * verify button requests another code. Each network call runs as a Runnable handed to
 * MyApplication.submit, and its server message or exception text is shown as a short toast. A
 * successful code request starts a 60-second countdown on the verify button through
 * MyApplication.post. The submit button sends the phone number and the typed code to findPsw.
 */
package com.welberel.charge.activity;

import android.content.Intent;
import android.os.Bundle;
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
 * 重置密码页面
 * 
 */
public class ResetPswActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_phone;
	private Button bt_verify;
	private Button bt_submit;
	private EditText et_yangzhengma;
	/**
	 * Phone number read from the launching intent by setData; both background requests send it
	 * as-is, and it is null if the "phone" extra was absent.
	 */
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_psw);
		super.onCreate(savedInstanceState);
		setTitle();
		findviews();
		// setData must run before sendMsg because the code request reads mPhone.
		setData();
		// Requests a code as soon as the screen opens, before any tap.
		sendMsg();
	}

	/**
	 * 接收传递的数据，进行填充
	 */
	private void setData() {
		Intent intent = getIntent();
		mPhone = intent.getStringExtra("phone");
		tv_phone.setText(mPhone);
	}

	/**
	 * 查找View
	 */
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
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.modify_psw);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_findpsw_bt_verify:
			sendMsg();
			break;

		case R.id.activity_findpsw_bt_submit:// 验证重置密码
			// The code is read before the task is submitted, because the Runnable runs later; an
			// empty field is sent as an empty string.
			final String verify = et_yangzhengma.getText().toString();
			MyApplication.submit(new Runnable() {
				@Override
				public void run() {
					UserApi api = new UserApi();
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", mPhone);
					params.put("verify", verify);
					try {
						// Only the server's message is shown; success and failure are not
						// otherwise handled here.
						UIUtil.toastShort(api.findPsw(params).getMessage());
					} catch (Exception e) {
						UIUtil.toastShort(e.getMessage());
						e.printStackTrace();
					}
				}
			});
			break;
		}
	}

	/**
	 * 发送验证码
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
						// The countdown is created through MyApplication.post and only on success:
						// 60 * 1000 ms in steps of 1000 ms gives 60 ticks on bt_verify.
						MyApplication.post(new Runnable() {
							@Override
							public void run() {
								TimeCountUtil timeCountUtil = new TimeCountUtil(MyApplication.currentAcivity, 60 * 1000, 1000, bt_verify);
								timeCountUtil.start();
							}
						});
					}
					// The message is toasted whether or not isSuc returned true.
					UIUtil.toastShort(res.getMessage());
				} catch (Exception e) {
					UIUtil.toastShort(e.getMessage());
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 跳转当前页面
	 */
	public static void startActivity(String phone) {
		// Uses the application's current activity as the context, so that activity must be
		// non-null when this is called.
		Intent intent = new Intent(MyApplication.currentAcivity, ResetPswActivity.class);
		intent.putExtra("phone", phone);
		MyApplication.currentAcivity.startActivity(intent);
	}
}
