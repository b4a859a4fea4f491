/*
 * Favourites list response, with a text status and the saved stations in info. It has no message
 * field, so fastjson skips a message key in the JSON.
 */
package com.example.chargetwo.bean;

import java.util.List;

/**
 * 收藏列表的应答：status 与收藏的站点 info。
 */
public class Collection_listsBean {

	private String status;
	/** 收藏的站点 */
	private List<Collection_listsInfo> info;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<Collection_listsInfo> getInfo() {
		return info;
	}

	public void setInfo(List<Collection_listsInfo> info) {
		this.info = info;
	}

}
