/*
 * Lets a user reset a password for the phone number passed in the "phone" extra. A verification
 * code is requested as soon as the screen opens and again from the verify button. The submit
 * button checks the code and both password fields before sending them with UserApi.findPsw.
 * Network calls run through MyApplication.submit, and a successful code request starts a 60-second
 * countdown on the verify button through MyApplication.post. A successful reset reopens
 * LoginActivity with the number filled in.
 */
package com.example.chargetwo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.echongdian.charge.R;
import com.welberel.charge.activity.BaseActivity;
import com.example.chargetwo.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.util.TimeCountUtil;
import com.example.chargetwo.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity implements
		OnClickListener {
	private String mPhone;
	private TextView tv_phone;
	private EditText activity_regist_et_psw;
	private EditText activity_regist_et_psw2;
	private Button bt_submit;
	private EditText et_yangzhengma;
	/**
	 * Static, so every instance of this screen shares it; sendMsg hands it to the countdown timer
	 * after each successful code request.
	 */
	private static Button bt_verify;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpsw);
		findViews();
		// Must follow findViews because it writes into tv_phone, and must come before sendMsg,
		// whose request reads mPhone.
		setData();
		sendMsg();
		title_back();
	}

	private void setData() {
		mPhone = getIntent().getStringExtra("phone");
		tv_phone.setText(mPhone);

	}

	private void findViews() {
		activity_regist_et_psw = (EditText) findViewById(R.id.activity_regist_et_psw);
		activity_regist_et_psw2 = (EditText) findViewById(R.id.activity_regist_et_psw2);
		tv_phone = (TextView) findViewById(R.id.activity_findpsw_tv_phone);
		bt_submit = (Button) findViewById(R.id.activity_findpsw_bt_submit);
		et_yangzhengma = (EditText) findViewById(R.id.activity_findpsw_et_yangzhengma);
		bt_submit.setOnClickListener(this);
		bt_verify = (Button) findViewById(R.id.activity_findpsw_bt_verify);
		bt_verify.setOnClickListener(this);
	}

	@Override
	public void setTitle() {

	}

	/**
	 * Uses whatever activity MyApplication.currentAcivity holds as the launching context;
	 * LoginActivity calls this with the number typed on its screen.
	 */
	public static void startActivity(String phone) {
		Intent intent = new Intent(MyApplication.currentAcivity,
				FindPasswordActivity.class);
		intent.putExtra("phone", phone);
		MyApplication.currentAcivity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_findpsw_bt_verify:
			sendMsg();
			break;
		case R.id.activity_findpsw_bt_submit:
			// The checks run in order and stop at the first failure, so only one toast appears; an
			// empty code with mismatched passwords reports only the code error.
			final String verify = et_yangzhengma.getText().toString();
			final String psw = activity_regist_et_psw
					.getText().toString();
			final String psw2 = activity_regist_et_psw2
					.getText().toString();
			// 验证
			if (TextUtils.isEmpty(verify)) {
				// 验证码不正确
				UIUtil.toastShort(getString(R.string.yangzhengma_error));
				return;
			}
			if (TextUtils.isEmpty(psw)) {
				// 密码为空
				UIUtil.toastShort(getString(R.string.psw_nonull));
				return;
			}
			if (TextUtils.isEmpty(psw2)) {
				// 密码2为空
				UIUtil.toastShort(getString(R.string.psw2_nonull));

				return;
			}
			// Runs only after both fields are non-empty; "abc" and "abd" fail here with psw_error.
			if (!psw
					.equals(psw2)) {
				// 两次密码输入不一致
				UIUtil.toastShort(getString(R.string.psw_error));

				return;
			}
			// The dialog is dismissed in the finally block, so it closes after success, a failed
			// reply or an exception alike.
			final ProgressDialog pd = UIUtil.showProgress(
					getString(R.string.submiting), this);
			MyApplication.submit(new Runnable() {
				public void run() {
					UserApi api = new UserApi();
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", mPhone);
					params.put("verify", verify);
					params.put("password", psw);
					// Both passwords are sent under separate keys even though they are equal by
					// this point.
					params.put("newpasswords", psw2);
					try {
						ApiResponse res = api.findPsw(params);

						// On success the login screen opens with the number filled in before
						// this screen closes. The server message is shown whether or
						// not the reset succeeded.
						if (res.isSuc()) {
							LoginActivity.startActivity(LoginActivity.class,
									mPhone);
							finish();
						}
						UIUtil.toastShort(res.getMessage());
					} catch (Exception e) {
						UIUtil.toastShort(e.getMessage());
						e.printStackTrace();
					}finally {
						pd.dismiss();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Runs once from onCreate and again on each verify click, requesting a code for mPhone; only a
	 * successful reply starts the countdown, but the server message is shown either way.
	 */
	private void sendMsg() {

		MyApplication.submit(new Runnable() {
			public void run() {
				UserApi api = new UserApi();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", mPhone);
				try {

					ApiResponse res = api.verify(params);
					if (res.isSuc()) {
						MyApplication.post(new Runnable() {

							@Override
							public void run() {

								// 60000 ms in total with a 1000 ms tick gives 60 one-second steps
								// on bt_verify.
								TimeCountUtil timeCountUtil = new TimeCountUtil(
										MyApplication.currentAcivity, 60000,
										1000, bt_verify);// 构造CountDownTimer对象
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
	public void title_back() {
		// ImageView初始化
		image = (ImageView) this.findViewById(R.id.b_back);

		// 为ImageView添加单击事件
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁当前Activity，返回到上一个页面
				FindPasswordActivity.this.finish();

			}
		});

	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	  
	// A repeat count of 0 matches only the first event of a held key. The event is still passed on
	// to super after finish.
	if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)){  
	this.finish(); // 此处一定要调用finish()方法  
	}  
	return super.onKeyDown(keyCode, event);  
	}  

}
