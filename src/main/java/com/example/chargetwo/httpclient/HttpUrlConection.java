/*
 * Sends GET requests to the charging server and returns the reply body as text. Each public method
 * fixes an interface path and two parallel arrays, one of parameter names and one of values, then
 * hands them to doGet. doGet builds the query string, opens one HttpURLConnection, reads the whole
 * body as UTF-8 and disconnects. Callers reach the class through the lazily created instance from
 * getInstance, and no state is kept between requests.
 */
package com.example.chargetwo.httpclient;

import com.example.chargetwo.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GET 请求封装。每个请求都访问 Constant.BASE_URL + 接口路径，token 作为第一个参数，
 * 其余参数按顺序拼接，值为 null 的参数不拼接。成功时返回服务器应答的文本，
 * 请求失败或应答码不是 200 时返回 "网络异常"。
 */
public class HttpUrlConection {

	/** 接口凭证，作为 token 参数随每个请求发送 */
	public static final String TOKEN = Constant.TOKEN;

	private static final String NET_ERROR = "网络异常";

	/**
	 * Created on the first getInstance call; the synchronized method stops two threads from each
	 * creating an instance.
	 */
	private static HttpUrlConection instance;

	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private HttpUrlConection() {
	}

	public static synchronized HttpUrlConection getInstance() {
		if (instance == null) {
			instance = new HttpUrlConection();
		}
		return instance;
	}

	/**
	 * 获取充电站列表
	 */
	public String GetElectricities(String token, String userId, String page,
			String pageSize) {
		// Example: GetElectricities("t", "7", null, "10") requests BASE_URL +
		// index.php/APIes/Electricities/lists?token=t&userId=7&pageSize=10, because doGet drops
		// the null page.
		return doGet("index.php/APIes/Electricities/lists", new String[] {
				"token", "userId", "page", "pageSize" }, new String[] { token,
				userId, page, pageSize });
	}

	/**
	 * 获取充电站详情
	 */
	public String GetChargeInfomation(String token, String userId, String id,
			String lat, String lng) {
		return doGet("index.php/APIes/Electricities/detail", new String[] {
				"token", "userId", "id", "lat", "lng" }, new String[] { token,
				userId, id, lat, lng });
	}

	/**
	 * 获取充电站及其电桩详情
	 */
	public String GetStationPilesDetail(String token, String userId,
			String electricityId, String page, String pageSize) {
		return doGet("index.php/APIes/Electricpile/lists", new String[] {
				"token", "userId", "electricityId", "page", "pageSize" },
				new String[] { token, userId, electricityId, page, pageSize });
	}

	/**
	 * 查询电站是否已收藏
	 */
	public String GetCollecStatus(String token, String electricityId,
			String userId) {
		return doGet("index.php/APIes/Collections/status", new String[] {
				"token", "electricityId", "userId" }, new String[] { token,
				electricityId, userId });
	}

	/**
	 * 收藏电站
	 */
	public String GetCollection(String token, String electricityId,
			String userId) {
		return doGet("index.php/APIes/Collections/add", new String[] { "token",
				"electricityId", "userId" }, new String[] { token,
				electricityId, userId });
	}

	/**
	 * 取消收藏电站
	 */
	public String GetCollection_cancel(String token, String electricityId,
			String userId) {
		return doGet("index.php/APIes/Collections/cancel", new String[] {
				"token", "electricityId", "userId" }, new String[] { token,
				electricityId, userId });
	}

	/**
	 * 获取收藏列表
	 */
	public String GetCollection_lists(String token, String userId) {
		return doGet("index.php/APIes/Collections/lists", new String[] {
				"token", "userId" }, new String[] { token, userId });
	}

	/**
	 * 获取电站评论列表
	 */
	public String GetContact(String token, String electricityId, String page,
			String pageSize) {
		return doGet("index.php/APIes/Comments/lists", new String[] { "token",
				"electricityId", "page", "pageSize" }, new String[] { token,
				electricityId, page, pageSize });
	}

	/**
	 * 发表评论
	 */
	public String GetContactfa(String token, String electricityId,
			String content, String userId) {
		return doGet("index.php/APIes/Comments/add", new String[] { "token",
				"electricityId", "content", "userId" }, new String[] { token,
				electricityId, content, userId });
	}

	/**
	 * 意见反馈
	 */
	public String GetSuggestion(String token, String userId, String content) {
		return doGet("index.php/APIes/Suggestions/add", new String[] {
				"token", "userId", "content" }, new String[] { token, userId,
				content });
	}

	/**
	 * 提交新的充电站点（开荒）
	 */
	public String GetQu_kai(String token, String userId, String name,
			String address, String kchong, String pchong, String fee,
			String tels, String price, String plate, String services,
			String supplier) {
		// The twelve names and twelve values must stay in the same order, because doGet pairs them
		// by index; a name added without its value would shift every later pair.
		return doGet("index.php/APIes/Newsites/add", new String[] { "token",
				"userId", "name", "address", "kchong", "pchong", "fee", "tels",
				"price", "plate", "services", "supplier" }, new String[] {
				token, userId, name, address, kchong, pchong, fee, tels, price,
				plate, services, supplier });
	}

	/**
	 * 拼接地址并发送 GET 请求，返回应答文本；出错时返回 "网络异常"。
	 */
	private String doGet(String path, String[] keys, String[] values) {
		// Declared outside the try so that finally can disconnect it, even when a return or an
		// exception leaves the block early.
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(Constant.BASE_URL);
			sb.append(path);
			// The first parameter actually written gets '?' and each later one gets '&'; if token
			// is null, the next non-null parameter takes the '?'.
			char sep = '?';
			// The loop runs to keys.length, so values must be at least as long as keys.
			for (int i = 0; i < keys.length; i++) {
				if (values[i] == null) {
					continue;
				}
				sb.append(sep).append(keys[i]).append('=')
						.append(URLEncoder.encode(values[i], "UTF-8"));
				sep = '&';
			}
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Both timeouts are 10000 ms (10 s); a timeout throws, is caught below and is reported
			// as NET_ERROR.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any code other than 200, including other 2xx codes, returns NET_ERROR without
			// reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return NET_ERROR;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Copies the body in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return NET_ERROR;
		} finally {
			// Runs after both returns above and after the catch, so the connection is released on
			// every path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
