/*
 * One station entry from the station list, holding its id, name and coordinates. Latitude and
 * longitude are strings and need parsing before any numeric use. Unlike most beans here, it is not
 * Serializable, so it cannot go into an Intent as it is.
 */
package com.example.chargetwo.bean;

/**
 * 站点列表中的一个充电站（Electricities/lists 的 info 元素）。字段名即 JSON 键。
 */
public class ChargeAddressInfo {

	/** 站点id */
	private String station_id;
	/** 站点名称 */
	private String name;
	/** 纬度 */
	private String lat;
	/** 经度 */
	private String lng;

	public String getStation_id() {
		return station_id;
	}

	public void setStation_id(String station_id) {
		this.station_id = station_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

}
