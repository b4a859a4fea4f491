/*
 * One charging record, mapped from JSON by property name and Serializable so it can be put into an
 * Intent. Every field is text except date, which is a long count of seconds, so turning it into
 * milliseconds needs multiplying by 1000. pay_type is also text, so a paid order is told apart by
 * comparing it with "1".
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 充电记录。属性名即 JSON 键名。
 */
public class ChargeHisInfo implements Serializable {

	/** 订单号 */
	private String order_number;
	/** 支付状态 0未支付 1已支付 */
	private String pay_type;
	/** 金额（元） */
	private String money;
	/** 电站名称 */
	private String name;
	/** 充电时长 */
	private String times;
	/** 充电日期（秒） */
	private long date;
	/** 电站图片 */
	private String image;
	/** 电量（度） */
	private String electricity;
	/** 电站纬度 */
	private String lat;
	/** 电站经度 */
	private String lng;

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	/**
	 * Seconds rather than milliseconds: a value of 60 means 60000 ms after the epoch.
	 */
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getElectricity() {
		return electricity;
	}

	public void setElectricity(String electricity) {
		this.electricity = electricity;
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
