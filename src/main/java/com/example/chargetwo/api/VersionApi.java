/*
 * Asks the server for version information with a single token-bearing post to the version
 * endpoint.
 */
package com.example.chargetwo.api;

import com.example.chargetwo.bean.ApiResponse;

import java.util.Map;

/**
 * about version
 * 
 */
public class VersionApi extends ChargeApi {

	/** get version from server */
	public ApiResponse getVersion(Map<String, String> params) throws Exception {
		return post("index.php/APIes/Version/index", params);
	}


}
