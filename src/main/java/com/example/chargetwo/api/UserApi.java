/*
 * Covers account operations: registration, login, SMS verification codes, password recovery and
 * change, phone and profile updates, hotline numbers, consumption records and avatar upload. All
 * but the upload are plain token-bearing posts. The upload builds its own parameter map because
 * the multipart path in BaseApi does not go through post.
 */
package com.example.chargetwo.api;

import com.example.chargetwo.bean.ApiResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户相关方法
 * 
 */
public class UserApi extends ChargeApi {

	/** 注册 */
	public ApiResponse register(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Users/register", params);
	}

	/** 登录 */
	public ApiResponse login(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Users/login", params);
	}

	/** 获取验证码 */
	public ApiResponse verify(Map<String, String> params) throws Exception {
		return post("index.php/APIes/ShortMessages/get", params);
	}

	/** 找回密码 */
	public ApiResponse findPsw(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Users/forget_password", params);
	}

	/** 修改密码 */
	public ApiResponse update_password(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Users/update_password", params);
	}

	/** 修改电话 */
	public ApiResponse update_phone(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Users/update_phone", params);
	}

	/** 修改个人信息 */
	public ApiResponse update_infos(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Users/update_infos", params);
	}

	/** 获取热线电话 */
	public ApiResponse lists(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Tels/lists", params);
	}

	/** 获取消费记录 */
	public ApiResponse consumptions(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Users/consumptions", params);
	}

	/** 获取消费记录列表 */
	public ApiResponse consumptions_list(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Users/consumptions_list", params);
	}

	/** 头像上传 */
	public ApiResponse upload(File file) throws Exception {

		// fillToken is called directly because upload skips the overridden post. It adds the token
		// to this new map in place, which is why its return value can be ignored.
		Map<String, String> params = new HashMap<String, String>();
		fillToken(params);
		params.put("extendName", getExtendName(file));
		return upload("index.php/APIes/Upload/index2", file, "name", params);
	}

	/**
	 * Returns the text after the last dot: photo.head.png gives png, a name ending in a dot gives
	 * an empty string, and a name with no dot gives null.
	 */
	private String getExtendName(File file) {

		String name = file.getName();
		if (null == name || name.trim().length() == 0 || !name.contains(".")) {
			return null;
		} else {
			return name.substring(name.lastIndexOf('.') + 1);
		}
	}
}
