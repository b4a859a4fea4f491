/*
 * Comment list response: a text status and the comments in info, with no message field.
 */
package com.example.chargetwo.bean;

import java.util.List;

/**
 * 评论列表的应答：status 与评论 info。
 */
public class ContactBean {

	private String status;
	/** 评论列表 */
	private List<ContactInfomation> info;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<ContactInfomation> getInfo() {
		return info;
	}

	public void setInfo(List<ContactInfomation> info) {
		this.info = info;
	}

}
