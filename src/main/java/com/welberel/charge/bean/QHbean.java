/*
 * Serializable holder for one area-code entry. firstletter is stored as given and is not checked
 * against name, so grouping code depends on whatever value was set.
 */
package com.welberel.charge.bean;

import java.io.Serializable;

/**
 * 区号列表的一项
 */
public class QHbean implements Serializable {

	/** 区号编号, 修改手机号时作为 type 提交 */
	private String id;
	/** 国家或地区名称 */
	private String name;
	/** 分组用的首字母 */
	private String firstletter;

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

	public String getFirstletter() {
		return firstletter;
	}

	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}

}
