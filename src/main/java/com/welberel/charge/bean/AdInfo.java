/*
 * Serializable data holder for one home-page ad, so an instance can be carried in an Intent or
 * Bundle. The setters store values unchecked, so any field may be null or empty.
 */
package com.welberel.charge.bean;

import java.io.Serializable;

/**
 * 首页广告
 */
public class AdInfo implements Serializable {

	/** 广告图片地址 */
	private String image;
	/** 广告类型, "1" 表示点击打开 url */
	private String type;
	/** 广告链接 */
	private String url;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
