/*
 * Adds two car catalogue calls, for vehicle models and brand categories, each a token-bearing form
 * post through ChargeApi.post to a fixed path.
 */
package com.example.chargetwo.api;

import com.example.chargetwo.bean.ApiResponse;

import java.util.Map;

public class CarApi extends ChargeApi{
	/**获取车型列表*/
	public ApiResponse models(Map<String,String> params)throws Exception{
		return post("index.php/APIes/Cars/models",params);
	}
	/**获取品牌分类*/
	public ApiResponse categories(Map<String,String> params)throws Exception{
		return post("index.php/APIes/Cars/categories",params);
	}
}
