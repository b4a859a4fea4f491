/*
 * Serializable holder for the three totals of the charge history. Each total is kept as the string
 * it was set with. Nothing here parses or validates it, so callers must handle null or non-numeric
 * text before doing arithmetic.
 */
package com.welberel.charge.bean;

import java.io.Serializable;

/**
 * 充电记录的总计: 总金额(元), 总电量(度), 总时长(小时)
 */
public class ChargeHisBaseInfo implements Serializable {

	private String total_money;
	private String total_electricity;
	private String total_times;

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getTotal_electricity() {
		return total_electricity;
	}

	public void setTotal_electricity(String total_electricity) {
		this.total_electricity = total_electricity;
	}

	public String getTotal_times() {
		return total_times;
	}

	public void setTotal_times(String total_times) {
		this.total_times = total_times;
	}

}
