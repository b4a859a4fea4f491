/*
 * Serializable car model record filled from JSON by matching property names. Capacity in kWh and
 * range in km are strings, not numbers, so they must be parsed before any arithmetic.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 车型。属性名即 JSON 键名。
 */
public class CarTypeInfo implements Serializable {

	/** 车型id */
	private String id;
	/** 车型名称 */
	private String name;
	/** 电池容量（度） */
	private String rongliang;
	/** 满电续航（公里） */
	private String xuhang;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRongliang() {
		return rongliang;
	}

	public void setRongliang(String rongliang) {
		this.rongliang = rongliang;
	}

	public String getXuhang() {
		return xuhang;
	}

	public void setXuhang(String xuhang) {
		this.xuhang = xuhang;
	}
}
