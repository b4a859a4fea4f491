/*
 * An account screen that shows the logged-in user's name and masked phone, with rows to switch
 * user and change the password, and a logout button. onCreate sets the layout and decides the
 * login state from MiscUtil's user JSON. initView then reads the user record from SpUtil and binds
 * the views, and title_back wires the back arrow. Every click goes through onClick, which opens
 * LoginActivity or UpdataPwd; logout first deletes the stored USER_INFO entry.
 */
package com.example.chargetwo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;

public class UserManager extends SwipeBackActivity implements View.OnClickListener {
	private RelativeLayout rl_change_user;
	// 修改密码
	private RelativeLayout rl_change_psw;
	private Context mContext;
	private TextView tv_username, tv_phone, tv_mimi;

	// 退出登录
	private Button quit_btn;
	/**
	 * Set in initView from the SpUtil record; onClick checks it for null before reading the phone
	 * on logout.
	 */
	private UserInfomation userInfo;
	private SpUtil sp;
	private String userInfoJson;
	/**
	 * True when MiscUtil returns non-empty user JSON; it decides whether initView fills in the
	 * name and phone.
	 */
	private boolean isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initView and title_back, because their findViewById
		// lookups return null without it.
		setContentView(R.layout.user_manager);
		mContext = this;
		userInfoJson = MiscUtil.getUserInfoJson();
		sp = new SpUtil(mContext);
		if (TextUtils.isEmpty(userInfoJson)) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		initView();
		title_back();
	}

	/**
	 * Shows the name and phone of the stored USER_INFO entry; logged out, they stay empty.
	 */
	private void initView() {
		String userJson;
		UserInfomation info;
		sp = new SpUtil(mContext);
		// The shown record comes from SpUtil under USER_INFO, a different source from the MiscUtil
		// JSON that set isLogin.
		userJson = sp.getString(Constant.USER_INFO);
		info = JSON.parseObject(userJson, UserInfomation.class);
		userInfo = info;
		rl_change_user = (RelativeLayout) findViewById(R.id.qie);
		rl_change_psw = (RelativeLayout) findViewById(R.id.updat);
		tv_username = (TextView) findViewById(R.id.activity_user_mange_tv_username);
		tv_phone = (TextView) findViewById(R.id.activity_user_mange_tv_phone);
		tv_mimi = (TextView) findViewById(R.id.mimi);
		quit_btn = (Button) findViewById(R.id.activity_user_info_bt_quit);
		if (isLogin) {
			tv_username.setText(info.getName());
			String phone = info.getPhone();
			// Keeps the first three characters and those at indexes 7 to 10, so 12345678901 shows
			// as 123****8901; the phone needs at least 11 characters for substring(7, 11).
			phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
			tv_phone.setText(phone);
		}

		// All three controls share this activity as their listener, and onClick tells them apart
		// by view id.
		rl_change_user.setOnClickListener(this);
		rl_change_psw.setOnClickListener(this);
		quit_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qie:
			// Switching user opens the login screen with a null phone, unlike logout, which passes
			// the stored one.
			LoginActivity.startActivity(LoginActivity.class, null);
			break;
		case R.id.updat:
			Intent intent = new Intent(mContext, UpdataPwd.class);
			startActivity(intent);
			break;
		// The stored user info is removed before the login screen opens, which gets the user's phone;
		// with no user shown, the visible fields are blanked and the phone stays empty.
		case R.id.activity_user_info_bt_quit:
			sp.removeString(Constant.USER_INFO);// 移除存储的用户信息
			String phone = "";
			if (userInfo != null) {
				phone = userInfo.getPhone();
			} else {
				tv_phone.setText(" ");
				tv_username.setText(" ");
				tv_mimi.setText(" ");
			}
			LoginActivity.startActivity(LoginActivity.class, phone);
			break;

		default:
			break;
		}
	}

	private ImageView image;

	/**
	 * Called from onCreate after the layout is set; tapping the title bar's back image finishes
	 * this activity.
	 */
	public void title_back() {
		image = (ImageView) findViewById(R.id.b_back);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManager.this.finish();
			}
		});
	}

	// 按返回键关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the activity, since events repeated by a held key have a
		// repeat count above zero; every event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			UserManager.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
