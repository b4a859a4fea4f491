package com.example.chargetwo.util;

/**
 * 常量：SharedPreferences 的键、广播 action、接口地址与 token。
 */
public class Constant {

	/** 服务器地址（带结尾的 /），取系统属性 charge.server */
	public static final String BASE_URL = System.getProperty("charge.server", "http://127.0.0.1:8080/");

	/** 应用的接口 token，每个请求都带上 */
	public static final String TOKEN = "ec-app-7f3a91";

	/** 登录用户信息（JSON） */
	public static final String USER_INFO = "user_info";
	/** 车型列表（JSON） */
	public static final String CAR_TYPE = "car_type";
	/** 车况：年限列表（JSON） */
	public static final String CAR_NATURE_YEAR = "car_nature_year";
	/** 车况：里程列表（JSON） */
	public static final String CAR_NATURE_KM = "car_nature_km";
	/** 手机区号列表（JSON） */
	public static final String TEL_LIST_INFO = "tel_list_info";

	/** 支付结果广播，结果文本在 extra "result" 中 */
	public static final String PAY_ACTION = "com.echongdian.charge.action.PAY_RESULT";
}
