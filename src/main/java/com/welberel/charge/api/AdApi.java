package com.welberel.charge.api;

import com.example.chargetwo.bean.ApiResponse;

import java.util.Map;

/**
 * 首页广告接口; goes through ChargeApi.post, so the token is added to the params.
 */
public class AdApi extends ChargeApi {
	/**
	 * 广告列表; info is the list of AdInfo.
	 */
	public ApiResponse advert(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Advertisements/lists", params);
	}
}
