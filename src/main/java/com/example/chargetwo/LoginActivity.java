/*
 * Phone-and-password login screen that also links to registration and password recovery. Login
 * input is checked on the UI thread, then UserApi.login runs through MyApplication.submit while a
 * progress dialog is shown. On success the returned UserInfomation is stored as JSON under
 * Constant.USER_INFO through SpUtil and the screen closes. KaiHuangActivity reads that entry. The
 * static startActivity lets FindPasswordActivity reopen this screen with a phone number after a
 * reset.
 */
package com.example.chargetwo;

import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.example.chargetwo.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.example.chargetwo.util.UIUtil;
import com.welberel.charge.activity.RegistActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements OnClickListener {
	private EditText et_phone, et_psw;
	private Button bt_login;
	private ImageView image;
	private TextView find_psw;
	private Button regist;
	private SpUtil sp;
	/**
	 * Sent as the "Android" login parameter; it starts as null.
	 */
	private String Android = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.login_main);
		super.onCreate(savedInstanceState);

		findViews();
		init();
		setListner();
		title_back();

	}

	private void findViews() {

		regist = (Button) findViewById(R.id.activity_login_tv_regist);
		find_psw = (TextView) findViewById(R.id.activity_login_tv_foget_psw);
		et_phone = (EditText) findViewById(R.id.activity_login_et_phone);
		et_psw = (EditText) findViewById(R.id.activity_login_et_psw);
		bt_login = (Button) findViewById(R.id.activity_login_bt_login);

	}

	private void init() {
		// Filled in when this screen is opened through the static startActivity, such as after a
		// password reset.
		String phone = getIntent().getStringExtra("phone");
		if (!TextUtils.isEmpty(phone)) {
			et_phone.setText(phone);
		}
	}

	private void setListner() {
		regist.setOnClickListener(this);
		find_psw.setOnClickListener(this);
		bt_login.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_bt_login:
			login();
			break;
		case R.id.activity_login_tv_regist:
			Intent intent = new Intent(LoginActivity.this,
					RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_login_tv_foget_psw:
			// Recovery needs only a non-empty number; the format check used by login is not
			// applied here.
			String phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				// 请输入电话号码
				UIUtil.toastShort(getString(R.string.input_phone));
				return;
			}
			FindPasswordActivity.startActivity(phone);
			break;
		default:
			break;
		}
	}

	private void login() {
		final String phone = et_phone.getText().toString();
		final String psw = et_psw.getText().toString();

		// The checks stop at the first failure: empty number, then MiscUtil.isMobileNO, then empty
		// password.
		if (TextUtils.isEmpty(phone)) {
			// 手机号错误
			UIUtil.toastShort(getString(R.string.shoujihao_error));
			return;
		}
		if (!MiscUtil.isMobileNO(phone)) {
			// 手机号格式错误
			UIUtil.toastShort(getString(R.string.shoujihao_geshierror));
			return;
		}
		if (TextUtils.isEmpty(psw)) {
			// 密码为空
			UIUtil.toastShort(getString(R.string.psw_nonull));
			return;
		}
		final ProgressDialog pd = UIUtil.showProgress(
				getString(R.string.uploading), this);
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				final UserApi api = new UserApi();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				params.put("password", psw);

				params.put("Android", Android);
				try {
					ApiResponse res = api.login(params);
					if (res.isSuc()) {
						SpUtil sp = new SpUtil(getApplicationContext());
						// The image value is copied into image_web before the record is serialised
						// and stored.
						UserInfomation info = res.get(UserInfomation.class);
						info.setImage_web(info.getImage());
						String userJson = JSON.toJSONString(info);
						sp.putString(Constant.USER_INFO, userJson);
						finish();
					} else {
						// The server message is shown only on failure; a successful login closes
						// the screen without a toast.
						UIUtil.toastShort(res.getMessage());
					}

				} catch (Exception e) {
					e.printStackTrace();
					UIUtil.toastShort(e.getMessage());
				}finally {
					pd.dismiss();
				}

			}
		});

	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing clazz instance in the task,
	 * and the phone extra travels in the intent.
	 */
	public static <T> void startActivity(Class<T> clazz, String phone) {
		Intent intent = new Intent(MyApplication.currentAcivity, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("phone", phone);
		MyApplication.currentAcivity.startActivity(intent);
	}

	public void title_back() {
		// ImageView初始化
		image = (ImageView) this.findViewById(R.id.b_back);

		// 为ImageView添加单击事件
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 销毁当前Activity，返回到上一个页面
				LoginActivity.this.finish();

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first event of a held Back key calls finish, and the event still reaches super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			this.finish(); // 此处一定要调用finish()方法
		}
		return super.onKeyDown(keyCode, event);
	}
}
