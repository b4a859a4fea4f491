package com.echongdian.charge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import charge.stub.ChargeServer;

import com.alibaba.fastjson.JSON;
import com.example.chargetwo.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.SpUtil;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the back-end stand-in once for the test JVM, points the app at it through the
 * charge.server setting, keeps the codes it "texts" on its console, and waits on the app's
 * background work.
 */
public final class TestSupport {

	private static final Pattern SMS = Pattern.compile("\\[SMS\\] to=(\\S+) (?:code|password)=(\\S+)");

	private TestSupport() {
	}

	/** Phone -> last code or password the server printed (kept in the system properties, which every sandbox shares). */
	@SuppressWarnings("unchecked")
	private static synchronized Map<String, String> texts() {
		Object m = System.getProperties().get("charge.sms");
		if (m == null) {
			m = new ConcurrentHashMap<String, String>();
			System.getProperties().put("charge.sms", m);
		}
		return (Map<String, String>) m;
	}

	public static synchronized void startServer() {
		if (System.getProperty("charge.server") != null)
			return;
		final Map<String, String> texts = texts();
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				Matcher m = SMS.matcher(String.valueOf(line));
				if (m.find())
					texts.put(m.group(1), m.group(2));
				super.println(line);
			}
		});
		int port = ChargeServer.start(0);
		System.setProperty("charge.server", "http://127.0.0.1:" + port + "/");
	}

	/** The last code (or password) the server sent to phone. */
	public static String textTo(String phone) {
		return texts().get(phone);
	}

	/** Runs the main looper until cond holds, letting worker threads finish their requests. */
	public static void waitUntil(BooleanSupplier cond) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	private static int next = (int) (System.nanoTime() % 90000000);

	/** A phone number not used before in this run. */
	public static synchronized String newPhone() {
		next = (next + 1) % 100000000;
		return String.format("139%08d", next);
	}

	/** Registers phone with password through the server, as the register screen does. */
	public static void register(String phone, String password) throws Exception {
		UserApi api = new UserApi();
		Map<String, String> p = new HashMap<String, String>();
		p.put("phone", phone);
		ok(api.verify(p));
		p.put("verify", textTo(phone));
		p.put("password", password);
		p.put("car_model", "1");
		ok(api.register(p));
	}

	/** Registers a new user and stores it as logged in, as the login screen does; returns the user. */
	public static UserInfomation loggedIn(String password) throws Exception {
		String phone = newPhone();
		register(phone, password);
		Map<String, String> p = new HashMap<String, String>();
		p.put("phone", phone);
		p.put("password", password);
		ApiResponse res = ok(new UserApi().login(p));
		UserInfomation info = res.get(UserInfomation.class);
		new SpUtil(MyApplication.get()).putString(Constant.USER_INFO, JSON.toJSONString(info));
		return info;
	}

	private static ApiResponse ok(ApiResponse res) {
		if (!res.isSuc())
			throw new AssertionError(res.getStatus() + " " + res.getMessage());
		return res;
	}
}
