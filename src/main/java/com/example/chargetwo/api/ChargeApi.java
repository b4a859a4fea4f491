/*
 * Overrides post so that every form post from this class or its subclasses first gets the user
 * token added by fillToken.
 */
package com.example.chargetwo.api;

import android.text.TextUtils;

import com.echongdian.charge.R;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.util.Constant;

import java.util.HashMap;
import java.util.Map;

public class ChargeApi extends BaseApi {

	/** login */
	public ApiResponse login(HashMap<String, String> params) throws Exception {
		
		return post("index.php/API/Users/login", params);
	}

	@Override
	public ApiResponse post(String url, Map<String, String> params) throws Exception {

		params = fillToken(params);
		return super.post(url, params);
	}
	
	/**填充token*/
	protected Map<String, String> fillToken(Map<String, String> params)  {
		// A null map is replaced by a new one; otherwise the caller's map is changed in place and
		// keeps the token. An empty Constant.TOKEN throws before any request is sent.
		if (params == null){
			params = new HashMap<String, String>();
		}
		String token = Constant.TOKEN;
		if (TextUtils.isEmpty(token)){
			throw new RuntimeException(MyApplication.get().getString(R.string.no_token));
		}
		params.put("token", token);
		return params;
	}

}
