/*
 * Serializable id and name pair for a car condition, either an age band or a mileage band, with
 * both values kept as text.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 车况（年限或里程）。属性名即 JSON 键名。
 */
public class CarNature implements Serializable {

	/** 车况id */
	private String id;
	/** 车况名称 */
	private String name;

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
}
