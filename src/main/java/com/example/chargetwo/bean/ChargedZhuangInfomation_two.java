/*
 * One pile in a station's pile_info list, with its code, kind, status and price per kWh, all as
 * text. The status is a plain word such as 空闲 for free or 忙碌 for busy.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 电站下的一个电桩。
 */
public class ChargedZhuangInfomation_two implements Serializable {

	/** 电桩编号 */
	private String code;
	/** 类型，如 快充、慢充 */
	private String types;
	/** 状态：空闲、忙碌 或其他 */
	private String flag;
	/** 电价（元/度） */
	private String price;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
