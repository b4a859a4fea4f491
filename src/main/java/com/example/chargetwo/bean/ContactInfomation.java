/*
 * One comment, with the author's name, avatar link, text and post time. add_time is seconds held
 * as text, e.g. "60", so it must be parsed to a long and multiplied by 1000 to get milliseconds.
 */
package com.example.chargetwo.bean;

/**
 * 一条评论。
 */
public class ContactInfomation {

	/** 评论人 */
	private String name;
	/** 评论人头像地址 */
	private String image;
	/** 评论内容 */
	private String content;
	/** 发表时间，秒数文本 */
	private String add_time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

}
