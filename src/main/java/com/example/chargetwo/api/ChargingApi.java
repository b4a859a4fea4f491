/*
 * Groups the charging endpoints for stations, piles and guns, including the QR-code and
 * scan-to-charge calls. Each method is one ChargeApi.post to a fixed path. As a result, every call
 * carries the token and returns the parsed ApiResponse. A call fails before any network work when
 * no token is set.
 */
package com.example.chargetwo.api;

import com.example.chargetwo.bean.ApiResponse;

import java.util.Map;

public class ChargingApi extends ChargeApi {
	public ApiResponse stationList(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Electricities/lists", params);
	}

	public ApiResponse stationDetail(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Electricities/detail", params);
	}

	public ApiResponse getRealData(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Cars/categories", params);
	}

	/** 桩列表 */
	public ApiResponse stakeList(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Electricpile/lists", params);
	}

	/** 桩详情 */
	public ApiResponse stakeDetail(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Electricpile/detail", params);
	}
	/**选枪*/
	public ApiResponse selGun(Map<String,String> params)throws Exception{
		return post("index.php/APIes/Electricpile/sel_gun",params);
	}
	/**刷新*/
	public ApiResponse switchs(Map<String,String> params)throws Exception{
		return post("index.php/APIes/Electricpile/switchs", params);
	}
	/**扫描二维码解析*/
	public ApiResponse selElectric(Map<String,String> params)throws Exception{
		// A null params map is allowed here; fillToken then creates a map holding only the token.
		return post("index.php/APIes/Electricpile/sel_electric", params);
	}
	/** 扫码充电 */
	public ApiResponse canScan(Map<String,String> params)throws Exception{
		return post("index.php/APIes/Electricpile/can_scan", params);
	}
	
	/** 获取设备状态*/
	public ApiResponse gunStatus(Map<String,String> params)throws Exception{
		return post("index.php/APIes/Electricpile/gun_status", params);
	}
}
