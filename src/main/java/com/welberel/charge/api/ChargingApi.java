/*
 * Names the charging-station, stake, gun and electricity endpoints, each a POST through ChargeApi
 * that adds the token. Every method passes its map unchanged, and the caller's map gains a "token"
 * entry.
 */
package com.welberel.charge.api;

import com.example.chargetwo.bean.ApiResponse;

import java.util.Map;

public class ChargingApi extends ChargeApi{
	public ApiResponse stationList(Map<String, String> params) throws Exception {
		// super.post resolves to ChargeApi.post, so the token is filled before BaseApi sends the
		// form.
		return super.post("index.php/APIes/Electricities/lists", params);
	}
	
	public ApiResponse stationDetail(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Electricities/detail", params);
	}
	
	public ApiResponse getRealData(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Cars/categories", params);
	}
	
	public ApiResponse stakeList(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Electricpile/lists", params);
	}
	
	public ApiResponse stakeDetail(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Electricpile/detail", params);
	}
	
	/**
	 * Like the other methods here, this sends the caller's parameters as given, and the reply's
	 * meaning depends only on the server path.
	 */
	public ApiResponse selGun(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Electricpile/sel_gun", params);
	}
	
	public ApiResponse switchs(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Electricpile/switchs", params);
	}
	
	public ApiResponse selElectric(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Electricpile/sel_electric", params);
	}
	
	public ApiResponse canScan(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Electricpile/can_scan", params);
	}
	
	public ApiResponse gunStatus(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Electricpile/gun_status", params);
	}
	
}
