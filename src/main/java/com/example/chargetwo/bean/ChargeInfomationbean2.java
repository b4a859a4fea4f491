/*
 * Response wrapper for a station with its piles. Here the station data and the pile list sit at
 * the top level beside status instead of inside info. Field names must match the JSON keys, so
 * renaming station_info or pile_info leaves those fields unset.
 */
package com.example.chargetwo.bean;

import java.util.List;

/**
 * 电站电桩详情的应答（Electricpile/lists）：站点信息 station_info 与电桩列表 pile_info 在顶层。
 */
public class ChargeInfomationbean2 {

	private String status;
	private String message;
	/** 站点信息 */
	private ChargeInfomation station_info;
	/** 电桩列表 */
	private List<ChargedZhuangInfomation_two> pile_info;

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

	public ChargeInfomation getStation_info() {
		return station_info;
	}

	public void setStation_info(ChargeInfomation station_info) {
		this.station_info = station_info;
	}

	public List<ChargedZhuangInfomation_two> getPile_info() {
		return pile_info;
	}

	public void setPile_info(List<ChargedZhuangInfomation_two> pile_info) {
		this.pile_info = pile_info;
	}

}
