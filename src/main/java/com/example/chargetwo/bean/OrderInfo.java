/*
 * Serializable holder of an order's id, number and command strings, each read and set through
 * plain accessors.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 订单信息
 * 
 */
public class OrderInfo implements Serializable{

	/**
	 * Stored as a string like the other fields; nothing here parses or checks it.
	 */
	private String order_id;
	/** 订单指令 */
	private String command;
	/**订单号*/
	private String order_number;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	

}
