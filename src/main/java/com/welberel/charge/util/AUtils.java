/*
 * Sets the JPush alias for this device through the application context and only logs the outcome;
 * callers get no result back.
 */
package com.welberel.charge.util;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.chargetwo.application.MyApplication;

import java.util.Set;

/**
 * 推送别名工具
 */
public class AUtils {
	private static final String TAG = "AUtils";

	/**
	 * 设置推送别名: 登录后为用户 id, 切换用户时为 "" (清除别名).
	 */
	public static void setAlias(String alias) {
		JPushInterface.setAlias(MyApplication.get(), alias, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				// JPush reports 0 for success. Any other code is logged as an error, and the alias
				// is not retried.
				if (code == 0) {
					Log.i(TAG, "设置别名成功: " + alias);
				} else {
					Log.e(TAG, "设置别名失败, code=" + code + ", alias=" + alias);
				}
			}
		});
	}
}
