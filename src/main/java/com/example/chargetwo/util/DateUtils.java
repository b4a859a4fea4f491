/*
 * Formats dates as text, creating a new SimpleDateFormat on each call and using the default time
 * zone and locale.
 */
package com.example.chargetwo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具
 */
public class DateUtils {

	/**
	 * 当前日期，格式 yyyy-MM-dd
	 */
	public static String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	/**
	 * 把毫秒时间转换成 yyyy-MM-dd HH:mm 格式的文字
	 */
	public static String getDateToString(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(time));
	}
}
