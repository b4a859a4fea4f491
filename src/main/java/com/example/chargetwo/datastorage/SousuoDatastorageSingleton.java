/*
 * Building an instance only appends names to the shared static list; the object itself holds no
 * state.
 */
package com.example.chargetwo.datastorage;

import com.example.chargetwo.bean.ChargeAddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用的数据存储。lists 保存地图上加载到的所有站点名称，供搜索页模糊匹配；
 * lists_onuse 保存最近选过的站点名称。两个列表都是静态的，整个应用共用一份。
 */
public class SousuoDatastorageSingleton {

	/** 所有站点名称 */
	public static List<String> lists = new ArrayList<String>();
	/** 最近使用过的站点名称 */
	public static List<String> lists_onuse = new ArrayList<String>();

	/**
	 * 把站点列表中每个站点的名称存入 lists
	 */
	public SousuoDatastorageSingleton(List<ChargeAddressInfo> info) {
		// Appends without clearing or removing duplicates, so every call adds its names again.
		for (int i = 0; i < info.size(); i++) {
			lists.add(info.get(i).getName());
		}
	}
}
