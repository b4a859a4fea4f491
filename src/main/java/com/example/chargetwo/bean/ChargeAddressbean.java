/*
 * Response wrapper for the station list, mapped from JSON by field name. Here status is text,
 * unlike the int status of ApiResponse, and info holds the station entries.
 */
package com.example.chargetwo.bean;

import java.util.List;

/**
 * 站点列表的应答：status、message 与站点列表 info。
 */
public class ChargeAddressbean {

	private String status;
	private String message;
	/** 站点列表 */
	private List<ChargeAddressInfo> info;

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

	public List<ChargeAddressInfo> getInfo() {
		return info;
	}

	public void setInfo(List<ChargeAddressInfo> info) {
		this.info = info;
	}

}
