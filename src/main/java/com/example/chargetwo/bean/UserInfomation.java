/*
 * Profile of the logged-in user, mapped by property name from the login response and stored as
 * JSON under Constant.USER_INFO, so adding or renaming a property changes the stored form. Every
 * field is text, including coded ones such as sex ("1" or "2") and the car fields, which hold ids
 * rather than names.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 用户信息（登录返回，按 Constant.USER_INFO 存为 JSON）。属性名即 JSON 键名。
 */
public class UserInfomation implements Serializable {

	/** 用户id */
	private String id;
	/** 手机号 */
	private String phone;
	/** 昵称 */
	private String name;
	/** 性别 1男 2女 */
	private String sex;
	/** 年龄 */
	private String age;
	/** 等级 */
	private String level;
	/** 积分 */
	private String integral;
	/** 头像（服务器路径） */
	private String image;
	/** 头像（显示用地址） */
	private String image_web;
	/** 车型id */
	private String car_models;
	/** 车况：年限id */
	private String car_categories_year;
	/** 车况：里程id */
	private String car_categories_mileage;
	/** 驾龄 */
	private String driving;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * MyFragment masks this by character position, so it expects an 11-character number.
	 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage_web() {
		return image_web;
	}

	public void setImage_web(String image_web) {
		this.image_web = image_web;
	}

	public String getCar_models() {
		return car_models;
	}

	public void setCar_models(String car_models) {
		this.car_models = car_models;
	}

	public String getCar_categories_year() {
		return car_categories_year;
	}

	public void setCar_categories_year(String car_categories_year) {
		this.car_categories_year = car_categories_year;
	}

	public String getCar_categories_mileage() {
		return car_categories_mileage;
	}

	public void setCar_categories_mileage(String car_categories_mileage) {
		this.car_categories_mileage = car_categories_mileage;
	}

	public String getDriving() {
		return driving;
	}

	public void setDriving(String driving) {
		this.driving = driving;
	}
}
