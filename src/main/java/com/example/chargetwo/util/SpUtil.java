/*
 * Wraps one SharedPreferences instance chosen in the constructor. Every write uses commit(), which
 * writes to storage synchronously and returns only when done, so a caller on the main thread waits
 * for the disk.
 */
package com.example.chargetwo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 工具：不给文件名时用应用默认的文件，给了就用该名字的文件。
 */
public class SpUtil {

	private SharedPreferences sp;

	/** 默认文件 */
	public SpUtil(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 指定文件名 */
	public SpUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 取值，没有时返回 "" */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void removeString(String key) {
		sp.edit().remove(key).commit();
	}
}
