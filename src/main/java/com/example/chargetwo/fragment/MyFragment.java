/*
 * Profile tab fragment. onCreateView wires seven rows to onClick, and showUser refreshes the
 * header whenever the page resumes or is unhidden, reading login state and the stored user through
 * MiscUtil. onClick sends the rows that need the stored profile through startIfLogin and opens the
 * other four directly.
 */
package com.example.chargetwo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.echongdian.charge.R;
import com.example.chargetwo.CollectActivity;
import com.example.chargetwo.KaiHuangActivity;
import com.example.chargetwo.LoginActivity;
import com.example.chargetwo.SuggestionActivity;
import com.example.chargetwo.UnReadActivity;
import com.example.chargetwo.UpgradeActivity;
import com.example.chargetwo.UserInfoActivity;
import com.example.chargetwo.UserManager;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.MiscUtil;

/**
 * “我的”页面。顶部显示登录用户的名字和手机号，下面是账户管理、个人资料、我的收藏、
 * 意见反馈、我要开荒、检查更新和未读消息的入口。账户管理、个人资料和我的收藏要读取
 * 保存的用户信息，未登录时先打开登录页面。
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	private TextView tv_name, tv_phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_fragment, container, false);
		tv_name = (TextView) view.findViewById(R.id.my_fragment_tv_name);
		tv_phone = (TextView) view.findViewById(R.id.my_fragment_tv_phone);
		view.findViewById(R.id.my_fragment_rl_account).setOnClickListener(this);
		view.findViewById(R.id.my_fragment_rl_info).setOnClickListener(this);
		view.findViewById(R.id.my_fragment_rl_collect).setOnClickListener(this);
		view.findViewById(R.id.my_fragment_rl_suggestion).setOnClickListener(this);
		view.findViewById(R.id.my_fragment_rl_kaihuang).setOnClickListener(this);
		view.findViewById(R.id.my_fragment_rl_upgrade).setOnClickListener(this);
		view.findViewById(R.id.my_fragment_rl_unread).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again after any Activity on top closes, login included, so the header picks up a
		// new login.
		showUser();
	}

	/**
	 * MainActivity 切换标签时只隐藏或显示本页面，重新显示时刷新用户信息
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showUser();
		}
	}

	/**
	 * 显示登录用户的名字和手机号（中间四位隐藏），未登录时提示登录
	 */
	private void showUser() {
		if (MiscUtil.isLogin()) {
			UserInfomation info = MiscUtil.getUserInfo();
			tv_name.setText(info.getName());
			String phone = info.getPhone();
			// Keeps the first three and the last four characters, e.g. 12345678901 becomes
			// 123****8901. The number needs at least 11 characters, or substring throws.
			phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
			tv_phone.setText(phone);
		} else {
			// Both fields are reset so an earlier user's details do not stay on screen.
			tv_name.setText("未登录");
			tv_phone.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_fragment_rl_account:// 账户管理
			startIfLogin(UserManager.class);
			break;
		case R.id.my_fragment_rl_info:// 个人资料
			startIfLogin(UserInfoActivity.class);
			break;
		case R.id.my_fragment_rl_collect:// 我的收藏
			startIfLogin(CollectActivity.class);
			break;
		case R.id.my_fragment_rl_suggestion:// 意见反馈
			startActivity(new Intent(getActivity(), SuggestionActivity.class));
			break;
		case R.id.my_fragment_rl_kaihuang:// 我要开荒
			startActivity(new Intent(getActivity(), KaiHuangActivity.class));
			break;
		case R.id.my_fragment_rl_upgrade:// 检查更新
			startActivity(new Intent(getActivity(), UpgradeActivity.class));
			break;
		case R.id.my_fragment_rl_unread:// 未读消息
			startActivity(new Intent(getActivity(), UnReadActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 已登录时打开 clazz，未登录时打开登录页面。
	 * LoginActivity.startActivity 从 MyApplication.currentAcivity 启动，先把它设为本页面所在的Activity。
	 */
	private <T> void startIfLogin(Class<T> clazz) {
		if (MiscUtil.isLogin()) {
			// getActivity() serves as the context, which needs the fragment to be attached, as it
			// is during a click.
			startActivity(new Intent(getActivity(), clazz));
		} else {
			MyApplication.currentAcivity = getActivity();
			LoginActivity.startActivity(LoginActivity.class, null);
		}
	}
}
