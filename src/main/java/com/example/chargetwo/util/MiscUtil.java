package com.example.chargetwo.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.CarTypeInfo;
import com.example.chargetwo.bean.UserInfomation;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 杂项工具：手机号校验、登录用户、车型缓存、版本、网页跳转和充电计算。
 */
public class MiscUtil {

	/** 手机号：1 开头，第二位 3-9，共 11 位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 是否手机号 */
	public static boolean isMobileNO(String mobiles) {
		// Example: 13800138000 matches; 12800138000 fails on the second digit, and a 12-digit
		// number fails the anchors.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/** 存有登录用户即为已登录 */
	public static boolean isLogin() {
		return !TextUtils.isEmpty(getUserInfoJson());
	}

	/** 存储的用户信息 JSON，未登录时为 "" */
	public static String getUserInfoJson() {
		return new SpUtil(MyApplication.get()).getString(Constant.USER_INFO);
	}

	/** 存储的用户信息，未登录时为 null */
	public static UserInfomation getUserInfo() {
		return JSON.parseObject(getUserInfoJson(), UserInfomation.class);
	}

	/** 登录用户的 id，未登录时为 "" */
	public static String getUserId() {
		UserInfomation info = getUserInfo();
		// Returns "" rather than null when not logged in, so the value can go straight into
		// request parameters.
		return info == null ? "" : info.getId();
	}

	/** 缓存的车型列表，没有缓存时为 null */
	public static List<CarTypeInfo> getCarTypes() {
		String json = new SpUtil(MyApplication.get()).getString(Constant.CAR_TYPE);
		return JSON.parseArray(json, CarTypeInfo.class);
	}

	/** 版本号 */
	public static int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	/** 版本名 */
	public static String getVersionName() {
		return getPackageInfo().versionName;
	}

	private static PackageInfo getPackageInfo() {
		PackageManager pm = MyApplication.get().getPackageManager();
		try {
			// Flag 0 asks only for basic package info, which is enough for versionCode and
			// versionName.
			return pm.getPackageInfo(MyApplication.get().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 自己的包总能找到
			throw new RuntimeException(e);
		}
	}

	/** 用浏览器打开网址 */
	public static void jumpToWebView(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needs MyApplication.currentAcivity to be set, because the browser is started from that
		// activity.
		MyApplication.currentAcivity.startActivity(intent);
	}

	/** 时长（毫秒）格式化为 时:分:秒，如 3725000 为 01:02:05 */
	public static String formatTimeDuration(long millis) {
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		// Hours are not wrapped at 24: 90000000 ms gives 25:00:00.
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, secs);
	}

	/**
	 * 当前电量百分比（0-100）。
	 * 
	 * @param bili
	 *            用户设置的电量百分比（未设置为空，按 0）
	 * @param dushu
	 *            本次已充度数
	 * @param rongliang
	 *            电池容量（度）
	 * @param beforSetDushu
	 *            设置电量百分比时已充的度数（未设置为空，按 0）
	 * @return 设置的百分比加上之后充入的电量占容量的百分比，最多 100
	 */
	public static double getbili(String bili, String dushu, String rongliang,
			String beforSetDushu) {
		double start = toDouble(bili);
		double capacity = toDouble(rongliang);
		// A zero or missing capacity gives no ratio, so the set percentage is returned unchanged.
		if (capacity <= 0) {
			return start;
		}
		double added = toDouble(dushu) - toDouble(beforSetDushu);
		// Example: bili 40, dushu 15, beforSetDushu 5 and capacity 50 give 40 + 10 / 50 × 100 =
		// 60; with dushu 40, the sum of 110 is capped at 100.
		return Math.min(100, start + added / capacity * 100);
	}

	/**
	 * 续航公里数。
	 * 
	 * @param rongliang
	 *            电池容量（度）
	 * @param xuhang
	 *            满电续航（公里）
	 * @param biliRongliang
	 *            电量百分比（0-100）乘以电池容量
	 * @return 现有电量可行驶的公里数（取整）
	 */
	public static String getXuhang(String rongliang, String xuhang,
			String biliRongliang) {
		double capacity = toDouble(rongliang);
		if (capacity <= 0) {
			return "0";
		}
		// 现有电量（度） = 百分比 × 容量 / 100
		double energy = toDouble(biliRongliang) / 100;
		// Example: capacity 50, range 300 and biliRongliang 60 × 50 = 3000 give an energy of 30
		// kWh, so 300 × 30 / 50 = 180 km; the long cast truncates any fraction.
		return String.valueOf((long) (toDouble(xuhang) * energy / capacity));
	}

	/**
	 * 充满还需的时间。
	 * 
	 * @param bili
	 *            当前电量百分比（0-100）
	 * @param rongliang
	 *            电池容量（度）
	 * @param voltage
	 *            电压（V）
	 * @param current
	 *            电流（A）
	 * @return 时:分:秒；功率为 0 时无法估算，返回 "--"
	 */
	public static String getShengyuTime(double bili, String rongliang,
			String voltage, String current) {
		double kw = toDouble(voltage) * toDouble(current) / 1000;
		if (kw <= 0) {
			return "--";
		}
		// Example: 400 V and 25 A give 10 kW; at bili 60 with capacity 50, 20 kWh remain, so the
		// result is 2 h, shown as 02:00:00. A bili above 100 is clamped to 0 kWh.
		double leftKwh = Math.max(0, 100 - bili) / 100 * toDouble(rongliang);
		return formatTimeDuration((long) (leftKwh / kw * 3600 * 1000));
	}

	/** 空串按 0 */
	private static double toDouble(String s) {
		// null and empty text both read as 0; any other text is trimmed and parsed, so non-numeric
		// text throws NumberFormatException out of the calling helper.
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		return Double.parseDouble(s.trim());
	}
}
