/*
 * Details of one charging station, used both as the info of the detail response and as
 * station_info of the pile list response. All fields are strings, the counts and fee included, and
 * the class is Serializable so an instance can be passed in an Intent.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 充电站详情（Electricities/detail 的 info，以及 Electricpile/lists 的 station_info）。
 */
public class ChargeInfomation implements Serializable {

	/** 站点名称 */
	private String name;
	/** 地址 */
	private String address;
	/** 纬度 */
	private String lat;
	/** 经度 */
	private String lng;
	/** 供应商，"第三方" 时桩数为 kchong + pchong */
	private String supplier;
	/** 快充桩数 */
	private String kchong;
	/** 慢充桩数 */
	private String pchong;
	/** 电桩总数 */
	private String num_all;
	/** 空闲桩数 */
	private String num_free;
	/** 电话 */
	private String tels;
	/** 停车费（元/小时） */
	private String fee;
	/** 服务内容，如 人工、自动、刷卡、扫码 */
	private String services;
	/** 站点图片地址 */
	private String image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	/**
	 * Pile counts are text; for a third-party station, "4" and "2" must be parsed to give a total
	 * of 6.
	 */
	public String getKchong() {
		return kchong;
	}

	public void setKchong(String kchong) {
		this.kchong = kchong;
	}

	public String getPchong() {
		return pchong;
	}

	public void setPchong(String pchong) {
		this.pchong = pchong;
	}

	public String getNum_all() {
		return num_all;
	}

	public void setNum_all(String num_all) {
		this.num_all = num_all;
	}

	public String getNum_free() {
		return num_free;
	}

	public void setNum_free(String num_free) {
		this.num_free = num_free;
	}

	public String getTels() {
		return tels;
	}

	public void setTels(String tels) {
		this.tels = tels;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	/**
	 * Free text that names several service kinds together, not a single code.
	 */
	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
