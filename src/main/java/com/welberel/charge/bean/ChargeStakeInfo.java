/*
 * Serializable holder for one charging pile of a station, with four string fields and plain
 * getters and setters. Nothing is validated, so code that shows a pile must allow for a null name,
 * type or image.
 */
package com.welberel.charge.bean;

import java.io.Serializable;

/**
 * 充电站的充电桩列表的一项
 */
public class ChargeStakeInfo implements Serializable {

	/** 桩编号 */
	private String code;
	/** 桩名称 */
	private String name;
	/** 桩类型 */
	private String type;
	/** 桩图片地址 */
	private String image;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

}
