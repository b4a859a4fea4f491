package com.echongdian.charge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import charge.stub.ChargeServer;

import com.alibaba.fastjson.JSON;
import com.example.chargetwo.api.UserApi;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.SpUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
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

	private static final Pattern SMS = Pattern.compile("\\[(?:SMS\\] to|SITE\\] from)=(\\S+) (?:code=|password=)?(.+)");

	private TestSupport() {
	}

	/** Phone -> last code, password or new-site report the server printed (kept in the system properties, which every sandbox shares). */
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

	/** The last code (or password) the server sent to phone, or the last new-site report from it. */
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
		// The API's network check asks the current screen, which the launcher sets before any call.
		if (MyApplication.currentAcivity == null)
			MyApplication.currentAcivity = Robolectric.buildActivity(Activity.class).create().get();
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
		UserInfomation info = login(phone, password);
		store(info);
		return info;
	}

	/** Stores user as the logged-in one, as the login screen does. */
	public static void store(UserInfomation user) {
		new SpUtil(MyApplication.get()).putString(Constant.USER_INFO, JSON.toJSONString(user));
	}

	private static ApiResponse ok(ApiResponse res) {
		if (!res.isSuc())
			throw new AssertionError(res.getStatus() + " " + res.getMessage());
		return res;
	}

	/** Holds text as a QR code before the capture screen's camera: one NV21 frame of its preview size. */
	public static void showQr(Activity capture, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 16 : 235);
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** The next activity the app starts, waiting for its worker threads. */
	public static Intent next(Activity a) {
		Intent[] i = new Intent[1];
		waitUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** As waitUntil, while the clock runs a second a round (for work the app schedules ahead, e.g. live data). */
	public static void waitRunning(BooleanSupplier cond) {
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return cond.getAsBoolean();
		});
	}

	/** The showing dialog that holds view id, waiting for it. */
	public static Dialog dialogWith(int id) {
		Dialog[] d = new Dialog[1];
		waitUntil(() -> {
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x.isShowing() && x.findViewById(id) != null)
					d[0] = x;
			return d[0] != null;
		});
		return d[0];
	}

	/** Makes bindService(cls) reach a created instance of the service, as the device does. */
	public static <T extends Service> ServiceController<T> bindable(Class<T> cls) {
		ServiceController<T> service = Robolectric.buildService(cls).create();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), service.get().onBind(intent));
		return service;
	}

	/** Logs in through the server as the login screens do and returns its reply. */
	public static ApiResponse loginReply(String phone, String password) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("phone", phone);
		p.put("password", password);
		return new UserApi().login(p);
	}

	/** The user as the server has it now (the login screen's call). */
	public static UserInfomation login(String phone, String password) throws Exception {
		return ok(loginReply(phone, password)).get(UserInfomation.class);
	}

	/** The text of the TextView id in root, in an activity or in a dialog. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/** The bytes the server serves at url. */
	public static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Picks, on a profile screen, row sex, row carType and the car condition's year and km rows. */
	public static void pickProfile(Activity a, int sex, int carType, int year, int km) {
		a.findViewById(R.id.activity_user_info_iv_choose_sex).performClick();
		choose(sex);
		a.findViewById(R.id.activity_user_info_iv_choose_car_type).performClick();
		choose(carType);
		a.findViewById(R.id.activity_user_info_iv_choose_car_nature).performClick();
		spin(R.id.yearpicker, year);
		spin(R.id.kmpicker, km);
	}

	/** Taps row i of the list in the choice dialog showing (the rows take their own clicks). */
	public static void choose(int i) {
		ListView lv = (ListView) dialogWith(R.id.dialog_choose_lv).findViewById(R.id.dialog_choose_lv);
		lv.getAdapter().getView(i, null, lv).performClick();
	}

	/** Turns the number picker id in the dialog showing it to value i, as a finger does. */
	public static void spin(int id, int i) {
		NumberPicker p = (NumberPicker) dialogWith(id).findViewById(id);
		// the screen fills the picker when its list arrives from the server
		waitUntil(() -> shadowOf(p).getOnValueChangeListener() != null);
		int from = p.getValue();
		p.setValue(i);
		shadowOf(p).getOnValueChangeListener().onValueChange(p, from, i);
	}

	/**
	 * Answers a's pending photo request (camera or gallery) and then its crop request as those apps
	 * do: the crop app writes the picture to the file the request names and answers without an
	 * intent. Returns the picture.
	 */
	public static byte[] supplyPhoto(Activity a) throws Exception {
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The crop goes to /sdcard/<dir>/, which this machine may lack: made here, removed at exit.
		for (File d : new File[] { out.getParentFile().getParentFile(), out.getParentFile() }) {
			d.mkdir();
			d.deleteOnExit();
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(out.toPath(), png.toByteArray());
		out.deleteOnExit();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		return png.toByteArray();
	}
}
