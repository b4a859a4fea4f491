/*
 * Sends requests to Constant.BASE_URL plus a relative path and parses each reply body into an
 * ApiResponse with fastjson. get and post use HttpURLConnection with parameters encoded by
 * buildParams, while upload sends a multipart form through Apache HttpClient. All three read the
 * body through readStream as UTF-8, and subclasses add endpoint methods on top of post.
 */
package com.example.chargetwo.api;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/** 
 * 	net work connect Api
 */
public class BaseApi  {

	/**网络api*/
	private String baseUrl = Constant.BASE_URL;
	/** get*/
	public ApiResponse get(String url, Map<String, String> params) throws Exception {

		// No '?' is inserted: the buildParams output is appended straight after url, and null or
		// empty params add nothing.
		String requestUrl = baseUrl + url + buildParams(params);
		HttpURLConnection urlConn = null;
		String response = null;
		try {
			URL url0 = new URL(requestUrl);
			urlConn = (HttpURLConnection) url0.openConnection();
			// get方式不用设置urlConn.setDoOutput(true);特别是请求大数据的时候会有禁止操作
			urlConn.setConnectTimeout(5 * 1000);
			// 连接
			urlConn.connect();
			// Only a 200 reply is read; for any other status response stays null, and that null is
			// what gets parsed on return.
			int code = urlConn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				byte[] data = readStream(urlConn.getInputStream());
				response = new String(data, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			urlConn.disconnect();
		}
		return JSON.parseObject(response, ApiResponse.class);
	}

	/** post*/
	public ApiResponse post(String url, Map<String, String> params) throws Exception {
		NetUtil.isNetWorkAvailable(MyApplication.currentAcivity);
		// The encoded pairs go in the request body here, not the URL, e.g. {phone=138, pwd=a b} is
		// sent as phone=138&pwd=a+b.
		String data = buildParams(params);
		String requestUrl = baseUrl + url;

		HttpURLConnection urlConn = null;
		String response = null;
		try {
			URL url0 = new URL(requestUrl);
			urlConn = (HttpURLConnection) url0.openConnection();
			urlConn.setConnectTimeout(5 * 1000);
			// Must be set before connect so the output stream can carry the form body.
			urlConn.setDoOutput(true);
			// post方式必须等于post
			urlConn.setRequestMethod("POST");
			// 设置发送消息的Content-Type为urlencoded
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConn.connect();
			PrintWriter out = new PrintWriter(urlConn.getOutputStream());
			out.print(data);
			out.flush();
			out.close();
			int code = urlConn.getResponseCode();
			Log.e("code", code + "");
			if (code == HttpURLConnection.HTTP_OK) {
				if (urlConn != null) {
					byte[] back = readStream(urlConn.getInputStream());
					response = new String(back, "utf-8");
				}
			} else {
				// A non-200 status becomes a synthetic reply so callers still get an ApiResponse:
				// a 404 yields status 404 and message "404".
				ApiResponse res = new ApiResponse();
				res.setMessage(code + "");
				res.setStatus(code);
				response = JSON.toJSONString(res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An IOException is rethrown as a RuntimeException whose message is the localized
			// net_error string from the current activity's resources.
			if (e instanceof IOException) {
				throw new RuntimeException(MyApplication.currentAcivity.getResources().getString(R.string.net_error));
			}
		} finally {
			urlConn.disconnect();
		}
		return JSON.parseObject(response, ApiResponse.class);
	}

	/**
	 * 
	 * @param is
	 *            链接后的inputStream
	 * @throws Exception
	 *             异常
	 */
	private byte[] readStream(InputStream is) throws Exception {
		// Reads to end of stream in 1 KB chunks; the input is closed however the read ends. The whole
		// body is held in memory.
		try {// 循环读取
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			return baos.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			is.close();
		}
	}

	/**
	 * Posts a multipart form: each mParams entry as a UTF-8 text part, then the file as an
	 * image/jpg part named fileKeyValue. A new DefaultHttpClient is used for each call; the body
	 * is read whatever the status code, and then its connection manager is shut down.
	 */
	protected ApiResponse upload(String url, File file, String fileKeyValue, Map<String, String> mParams)
			throws Exception {
		MultipartEntity mpEntity = new MultipartEntity();
		if (mParams != null && !mParams.isEmpty()) {
			// 传参数
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				StringBody par = new StringBody(entry.getValue(), Charset.forName("UTF-8"));
				mpEntity.addPart(entry.getKey(), par);
			}
		}
		FileBody uploadBody = new FileBody(file, "image/jpg");
		mpEntity.addPart(fileKeyValue, uploadBody);
		HttpPost post = new HttpPost(baseUrl + url);
		post.setEntity(mpEntity);
		DefaultHttpClient dhc = new DefaultHttpClient();
		HttpResponse response = dhc.execute(post);
		byte[] b = readStream(response.getEntity().getContent());
		dhc.getConnectionManager().shutdown();
		String ret = new String(b, "utf-8");
		return JSON.parseObject(ret, ApiResponse.class);
	}

	/**
	 * 拼接参数
	 * 
	 * @param params
	 * @return 拼接结果
	 */
	private String buildParams(Map<String, String> params) throws Exception {
		if (params == null || params.size() == 0) {
			return "";
		}
		// flag marks the first pair written, so only later pairs get a leading '&'; entries with
		// empty keys are skipped without clearing it.
		boolean flag = true;
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			if (TextUtils.isEmpty(key))
				continue;
			if (flag) {
				flag = false;
				builder.append("");
			} else
				builder.append("&");
			// Only the value is URL-encoded, and a null value becomes the text "null" via
			// String.valueOf; {q=a&b} yields q=a%26b.
			builder.append(key + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return builder.toString();
	}

}
