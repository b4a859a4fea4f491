/*
 * Status and message of a favourites query or add request, both kept as text.
 */
package com.example.chargetwo.bean;

/**
 * 收藏状态与加入收藏的应答。
 */
public class CollectionBean {

	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
