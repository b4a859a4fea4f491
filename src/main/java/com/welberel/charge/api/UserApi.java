/*
 * Names the user endpoints for register, login, SMS code, password and phone changes, profile,
 * phone lists and consumption records, plus a file upload. Each POST goes through ChargeApi and so
 * carries the token.
 */
package com.welberel.charge.api;

import com.example.chargetwo.bean.ApiResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserApi extends ChargeApi {
	public ApiResponse register(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Users/register", params);
	}
	
	/**
	 * A HashMap argument picks ChargeApi.login(HashMap), which posts to the same path.
	 */
	public ApiResponse login(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Users/login", params);
	}
	
	public ApiResponse verify(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/ShortMessages/get", params);
	}
	
	public ApiResponse findPsw(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Users/forget_password", params);
	}
	
	public ApiResponse update_password(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Users/update_password", params);
	}
	
	public ApiResponse update_phone(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Users/update_phone", params);
	}

	public ApiResponse update_infos(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Users/update_infos", params);
	}
	
	public ApiResponse lists(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Tels/lists", params);
	}
	
	public ApiResponse consumptions(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Users/consumptions", params);
	}
	
	public ApiResponse consumptions_list(Map<String, String> params) throws Exception {
		return super.post("index.php/APIes/Users/consumptions_list", params);
	}
	
	/**
	 * BaseApi.upload does not pass through post, so the token is added here by calling fillToken
	 * directly. The file part is sent under the key "name", with the extension as a text field.
	 */
	public ApiResponse upload(File file) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		fillToken(params);
		params.put("extendName", getExtendName(file));
		return super.upload("index.php/APIes/Upload/index2", file,"name", params);
	}
	
	/**
	 * Returns the text after the last dot, e.g. "a.b.png" gives "png" and "x." gives "". It
	 * returns null for a blank name or one with no dot.
	 */
	private String getExtendName(File file) {
        String name = file.getName();
        if (name == null || name.trim().length() == 0 || !name.contains(".")) {
            return null;
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }
	
}
