/*
 * Live charging readings, mapped by property name and Serializable: money so far, energy in kWh,
 * voltage and current. Every reading is a string, so computing power means parsing voltage and
 * current first, e.g. 380 and 10 give 3800 W.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 充电实时数据。属性名即 JSON 键名。
 */
public class ElectricData implements Serializable {

	/** 已充金额（元） */
	private String money;
	/** 已充电量（度） */
	private String amount;
	/** 电压（V） */
	private String voltage;
	/** 电流（A） */
	private String current;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getVoltage() {
		return voltage;
	}

	public void setVoltage(String voltage) {
		this.voltage = voltage;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}
}
