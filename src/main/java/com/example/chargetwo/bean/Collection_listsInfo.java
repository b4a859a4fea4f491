/*
 * One saved station in the favourites list, with its id, name, address and image link. It is not
 * Serializable, so it cannot go into an Intent as a whole.
 */
package com.example.chargetwo.bean;

/**
 * 收藏列表中的一个站点。
 */
public class Collection_listsInfo {

	/** 站点id */
	private String station_id;
	/** 站点名称 */
	private String name;
	/** 地址 */
	private String address;
	/** 站点图片地址 */
	private String image;

	public String getStation_id() {
		return station_id;
	}

	public void setStation_id(String station_id) {
		this.station_id = station_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
