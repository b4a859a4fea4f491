/*
 * Update check result. ver is display text only, verCode is an int so versions compare
 * numerically, content holds the notes and url the download address.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 版本信息。属性名即 JSON 键名。
 */
public class VersionInfo implements Serializable {

	/** 版本名称 */
	private String ver;
	/** 版本号 */
	private int verCode;
	/** 更新内容 */
	private String content;
	/** 下载地址 */
	private String url;

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
