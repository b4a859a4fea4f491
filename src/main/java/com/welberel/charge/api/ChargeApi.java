/*
 * Adds the session token to every POST made through this class or its subclasses, and offers
 * login. The post override routes each request through fillToken before BaseApi.post, so each call
 * needs Constant.TOKEN set.
 */
package com.welberel.charge.api;

import android.text.TextUtils;

import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.util.Constant;
import com.echongdian.charge.R;

import java.util.HashMap;
import java.util.Map;

public class ChargeApi extends BaseApi {
	public ApiResponse login(HashMap<String, String> params) throws Exception {
		// Goes through the overriding post, so login also needs a non-empty token.
		return post("index.php/APIes/Users/login", params);
	}

	@Override
	public ApiResponse post(String action, Map<String, String> params)
			throws Exception {
		return super.post(action, fillToken(params));
	}

	/**
	 * Changes the caller's map in place, or a new map when it gets null. It throws with the
	 * no_token text before any request when Constant.TOKEN is empty.
	 */
	protected Map<String, String> fillToken(Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		String token = Constant.TOKEN;
		if (TextUtils.isEmpty(token)) {
			throw new RuntimeException(MyApplication.get().getString(R.string.no_token));
		}
		params.put("token", token);
		return params;
	}
}
