/*
 * Asks the server's version endpoint through the token-adding ChargeApi post.
 */
package com.welberel.charge.api;

import com.example.chargetwo.bean.ApiResponse;

import java.util.Map;

public class VersionApi extends ChargeApi{
	public ApiResponse getVersion(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Version/index", params);
	}
}
