/*
 * Serializable holder of one gun_status string, exposed through a getter and setter.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

public class GunStatus implements Serializable{

	private String gun_status;

	public String getGun_status() {
		return gun_status;
	}

	public void setGun_status(String gun_status) {
		this.gun_status = gun_status;
	}
	
	
}
