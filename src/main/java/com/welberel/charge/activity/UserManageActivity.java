/*
 * Shows the signed-in user's name and a masked phone number, and offers two actions: switch user
 * or change password. initViews reads the user record that SpUtil stores under Constant.USER_INFO,
 * parses it with fastjson and fills the two text views. onClick then either clears that stored
 * record and opens the login screen, or opens the password screen.
 */
package com.welberel.charge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.chargetwo.bean.UserInfomation;
import com.welberel.charge.util.AUtils;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.SpUtil;
import com.echongdian.charge.R;

/**
 * 用户管理
 * */

public class UserManageActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout rl_change_user;
	private RelativeLayout rl_change_psw;
	private TextView tv_username;
	private TextView tv_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_manage);
		super.onCreate(savedInstanceState);
		setTitle();
		initViews();
	}
	
	private void initViews() {
		SpUtil sp = new SpUtil(this);
		String userJson = sp.getString(Constant.USER_INFO);
		UserInfomation info = JSON.parseObject(userJson, UserInfomation.class);
		rl_change_user = (RelativeLayout) findViewById(R.id.activity_user_manage_rl_change_user);
		rl_change_psw = (RelativeLayout) findViewById(R.id.activity_user_manage_rl_change_psw);
		tv_username = (TextView) findViewById(R.id.activity_user_mange_tv_username);
		tv_phone = (TextView) findViewById(R.id.activity_user_mange_tv_phone);
		rl_change_user.setOnClickListener(this);
		rl_change_psw.setOnClickListener(this);
		tv_username.setText(info.getName());
		String phone = info.getPhone();
		// Needs a phone string of at least 11 characters, or substring throws. It keeps the first
		// 3 and the characters at 7 to 10 and masks the middle four, e.g. "12345678901" becomes
		// "123****8901".
		phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
		tv_phone.setText(phone);
	}

	@Override
	public void setTitle() {
		((TextView)findViewById(R.id.title)).setText(R.string.user_manage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_user_manage_rl_change_user:
			// The alias is cleared and the stored user record is removed before
			// BaseActivity.finishAll and the login start. The login screen therefore starts with
			// no saved user.
			AUtils.setAlias("");
			SpUtil sp = new SpUtil(this);
			sp.removeString(Constant.USER_INFO);
			BaseActivity.finishAll();
			LoginActivity.startActivity(LoginActivity.class, null);
			break;
		case R.id.activity_user_manage_rl_change_psw:
			ModifyPswActivity.startActivity(ModifyPswActivity.class);
			break;
			default:
				break;
		}
	}
}
