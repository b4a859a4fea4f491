/*
 * Sends requests to paths under Constant.BASE_URL and parses each JSON reply into an ApiResponse
 * with fastjson. get puts the parameters into the URL. post sends them as a form-encoded body.
 * upload sends a multipart body of text fields plus one file. buildParams encodes the parameters
 * for both get and post, and readStream gathers a whole response body into bytes for each of the
 * three.
 */
package com.welberel.charge.api;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.NetUtil;
import com.echongdian.charge.R;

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

public class BaseApi {

	private String baseUrl = Constant.BASE_URL;

	/**
	 * get请求
	 */
	public ApiResponse get(String action, Map<String, String> params) throws Exception {
		// buildParams adds no '?' before the first pair, so the text is appended straight after
		// action. A non-200 reply leaves response null before parsing.
		String url = baseUrl + action + buildParams(params);
		HttpURLConnection urlConn = null;
		String response = null;
		try {
			urlConn = (HttpURLConnection) new URL(url).openConnection();
			urlConn.setConnectTimeout(5000);
			urlConn.connect();
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				byte[] data = readStream(urlConn.getInputStream());
				response = new String(data, "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			urlConn.disconnect();
		}
		return JSON.parseObject(response,ApiResponse.class);
	}

	/**
	 * post请求
	 */
	public ApiResponse post(String action, Map<String, String> params) throws Exception {
		// Its result is not used, so a missing network does not stop the request.
		NetUtil.isNetWorkAvailable(MyApplication.currentAcivity);
		String paramStr = buildParams(params);
		String url = baseUrl + action;
		HttpURLConnection urlConn = null;
		String response = null;
		try {
			urlConn = (HttpURLConnection) new URL(url).openConnection();
			urlConn.setConnectTimeout(5000);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			urlConn.connect();
			PrintWriter pw = new PrintWriter(urlConn.getOutputStream());
			pw.print(paramStr);
			pw.flush();
			pw.close();
			int code = urlConn.getResponseCode();
			Log.e("code", code+"");
			if (code == HttpURLConnection.HTTP_OK){
				if (urlConn != null) {
					byte[] data = readStream(urlConn.getInputStream());
					response = new String(data, "utf-8");
				}
			}else{
				ApiResponse res = new ApiResponse();
				res.setMessage(code+"");
				res.setStatus(code);
				response = JSON.toJSONString(res);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An IOException is rethrown as a RuntimeException carrying the localized net_error
			// text. Any other exception is only printed, leaving response null.
			if(e instanceof IOException){
				throw new RuntimeException(MyApplication.currentAcivity.getResources().getString(R.string.net_error));
			}
		} finally {
			urlConn.disconnect();
		}
		return JSON.parseObject(response,ApiResponse.class);
	}

	/**
	 * 读取数据
	 * @param is 流对象
	 * @return 字节数组
	 */
	private byte[] readStream(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies in chunks of up to 1024 bytes until read returns -1, so the body can have any
			// length.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is closed on both success and failure, so callers need not close it.
			is.close();
		}
	}

	/**
	 * 发送文件上传请求
	 * 
	 * @param action 请求接口
	 * @param file 文件对象
	 * @param fileKeyName 文件对应的键名
	 * @param params 其他参数
	 * @return 解析后的响应
	 */
	protected ApiResponse upload(String action, File file,String fileKeyName, Map<String, String> params) throws Exception {
		MultipartEntity mpEntity = new MultipartEntity();
		// Each parameter becomes a UTF-8 text part. A null or empty map adds only the file part.
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				StringBody par = new StringBody(entry.getValue(), Charset.forName("UTF-8"));
				mpEntity.addPart(entry.getKey(), par);
			}
		}
		// The file part is always labelled image/jpg, whatever the file's real type.
		FileBody uploadBody = new FileBody(file, "image/jpg");
		mpEntity.addPart(fileKeyName, uploadBody);
		HttpPost post = new HttpPost(baseUrl + action);
		post.setEntity(mpEntity);
		DefaultHttpClient dhc = new DefaultHttpClient();
		HttpResponse response = dhc.execute(post);
		byte[] data = readStream(response.getEntity().getContent());
		// The connection manager is shut down only after the body has been read into bytes,
		// because the stream comes from this client.
		dhc.getConnectionManager().shutdown();
		String ret = new String(data, "utf-8");
		return JSON.parseObject(ret,ApiResponse.class);
	}

	/**
	 * 构建请求参数
	 */
	private String buildParams(Map<String, String> params) throws Exception {
		if (params == null || params.size() == 0)
			return "";
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			// Entries with an empty key are skipped; values are URL-encoded as UTF-8, e.g. {a=1, b=2}
			// gives "a=1&b=2" in map iteration order.
			if (!TextUtils.isEmpty(key)) {
				// The first kept pair gets no separator and each later one gets "&". Keys are not
				// encoded, and a null value is written as "null" by String.valueOf.
				if (isFirst) {
					builder.append("");
					isFirst = false;
				} else {
					builder.append("&");
				}
				builder.append(key + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return builder.toString();
	}
}
