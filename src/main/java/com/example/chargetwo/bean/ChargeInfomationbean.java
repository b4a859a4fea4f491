/*
 * Response wrapper for one station's detail: status and message as text, plus a single
 * ChargeInfomation that stays null if the JSON has no info.
 */
package com.example.chargetwo.bean;

/**
 * 充电站详情的应答：status、message 与详情 info。
 */
public class ChargeInfomationbean {

	private String status;
	private String message;
	/** 站点详情 */
	private ChargeInfomation info;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ChargeInfomation getInfo() {
		return info;
	}

	public void setInfo(ChargeInfomation info) {
		this.info = info;
	}

}
