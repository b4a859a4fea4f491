/*
 * Detail of one charging pile, filled by matching property names to JSON keys and Serializable so
 * it can go into Intent extras. Every value is a string, including the charge count and the price
 * per kWh, so each is either shown as it is or parsed before use.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 电桩详情。属性名即 JSON 键名。
 */
public class ChargeStakeDetailInfo implements Serializable {

	/** 电桩编号 */
	private String code;
	/** 地址 */
	private String address;
	/** 电桩类型 */
	private String type;
	/** 图片 */
	private String image;
	/** 充电次数 */
	private String times;
	/** 电价（元/度） */
	private String price;
	/** 状态 */
	private String flag;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
