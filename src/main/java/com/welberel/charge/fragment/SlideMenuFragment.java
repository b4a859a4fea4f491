/*
 * Inflates the slide menu and sends its three entries through one onClick. Account management and
 * phone change go through startWithLogin, which opens the target only when MiscUtil.isLogin() is
 * true and opens the login screen otherwise. Version update opens directly.
 */
package com.welberel.charge.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.chargetwo.util.MiscUtil;
import com.welberel.charge.activity.LoginActivity;
import com.welberel.charge.activity.ModifyPhoneActivity;
import com.welberel.charge.activity.UpgradeActivity;
import com.welberel.charge.activity.UserManageActivity;
import com.echongdian.charge.R;

/**
 * 首页左侧滑动菜单: 账户管理, 修改手机号, 版本更新
 */
public class SlideMenuFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_slide_menu, container, false);
		// The fragment itself is the listener for all three items, so onClick must tell them apart
		// by view id.
		view.findViewById(R.id.slide_menu_tv_user_manage).setOnClickListener(this);
		view.findViewById(R.id.slide_menu_tv_modify_phone).setOnClickListener(this);
		view.findViewById(R.id.slide_menu_tv_upgrade).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slide_menu_tv_user_manage:
			// 账户管理和修改手机号都读取已保存的用户, 未登录先登录
			startWithLogin(UserManageActivity.class);
			break;
		case R.id.slide_menu_tv_modify_phone:
			startWithLogin(ModifyPhoneActivity.class);
			break;
		case R.id.slide_menu_tv_upgrade:
			// Version update needs no login, so it skips startWithLogin.
			startActivity(new Intent(getActivity(), UpgradeActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * clazz is not passed on to LoginActivity, so after logging in the requested screen does not
	 * open from this call.
	 */
	private void startWithLogin(Class<?> clazz) {
		if (MiscUtil.isLogin()) {
			startActivity(new Intent(getActivity(), clazz));
		} else {
			// 未登录,跳转登录界面
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}
}
