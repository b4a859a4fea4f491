/*
 * Drives a charging session end to end: logging in, scanning a pile's QR code, the charging screen
 * with its bound ChargingService, the finish, full and failure dialogs, the order page and the
 * payment page. Sessions start and end on the test server, either through the screen or directly
 * through ChargingApi.switchs. Live data advances only while waitRunning moves the main looper's
 * clock a second per round. Helpers build on each other: charging calls open, stop ends that
 * session, and order chains both to reach the order page. Each test resets the charging screen's
 * static state, builds MainActivity first, and destroys the service itself once a session is over.
 */
package com.example.chargetwo;

import static com.echongdian.charge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.echongdian.charge.R;
import com.echongdian.charge.TestSupport;
import com.example.chargetwo.api.ChargingApi;
import com.example.chargetwo.api.UserApi;
import com.example.chargetwo.bean.ChargeHisInfo;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.services.ChargingService;
import com.example.chargetwo.util.Constant;
import com.welberel.charge.activity.ScanCaptureAct;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * JUnit builds a new instance for each test, so the fields below start empty every time and only
 * link the helpers within one test.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingTest {

	/**
	 * The pile used by the QR scan, by every session and by the screen's pile code check.
	 */
	static final String PILE = "CHARGEPT:510104000201";

	ActivityController<MainActivity> main;
	UserInfomation user;
	/**
	 * Set by charging through TestSupport.bindable so the screen's bindService reaches a created
	 * instance; tests destroy it once the session has ended.
	 */
	ServiceController<ChargingService> service;
	/**
	 * Kept so a test can take the charging screen through pause, stop and destroy itself.
	 */
	ActivityController<ChargingActivity> screen;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void startApp() {
		// a new process: the charging screen keeps its view and state in static fields
		ReflectionHelpers.setStaticField(ChargingActivity.class, "view", null);
		ChargingActivity.isCharging = false;
		// A sticky broadcast also reaches receivers registered after it was sent, so the screens
		// built later receive it on registering.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Logs in (once) and opens the charging screen for gun 1 of the pile. */
	ChargingActivity open(String pile) throws Exception {
		// Only the first call in a test logs in; a test that stores its own user beforehand, such
		// as the unknown car model one, keeps that user.
		if (user == null)
			user = TestSupport.loggedIn("123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChargingActivity.class);
		i.putExtra(ChargingActivity.GUN_NO, "1");
		i.putExtra(ChargingActivity.ELECTRICPILE_CODE, pile);
		screen = Robolectric.buildActivity(ChargingActivity.class, i).setup();
		return screen.get();
	}

	/** Opens the charging screen for PILE, sets the battery level with the arrow key and starts. */
	ChargingActivity charging(int percent) throws Exception {
		// bindable has to run before the screen binds, so that the bind made when charging starts
		// reaches the created service.
		service = TestSupport.bindable(ChargingService.class);
		ChargingActivity a = open(PILE);
		// The start text shows the pile status has arrived and that the button will now start a
		// session.
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_bt_finish).equals("开始充电"));
		// One arrow-key press per 5 percent: 50 gives ten presses, 100 gives twenty and 0 gives
		// none, matching the "50%" the tests later read.
		for (int k = 0; k < percent / 5; k++)
			a.findViewById(R.id.activity_charging_seekbar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		a.findViewById(R.id.activity_charging_bt_finish).performClick();
		// The button text changing and the service being bound show the session started; the
		// amount ending in 元 shows the first live data has arrived.
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_bt_finish).equals("结束充电"));
		assertTrue(bound());
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_tv_pay).endsWith("元"));
		return a;
	}

	static void back(Activity a) {
		// Sends a back key-down straight to the screen, as the device would.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Stops charging with the button; the finish dialog shows. */
	static Dialog stop(ChargingActivity a) {
		View bt = a.findViewById(R.id.activity_charging_bt_finish);
		// The finish button can stay disabled for a while, so the clock is run a second per round
		// until it can be clicked.
		TestSupport.waitRunning(bt::isEnabled);
		bt.performClick();
		// Ending the session unbinds the service before the finish dialog is looked up.
		TestSupport.waitUntil(() -> !bound());
		return TestSupport.dialogWith(R.id.dialog_bt_to_pay);
	}

	/** Charges a moment, stops and goes from the finish dialog to the order page. */
	OrderPageActivity order() throws Exception {
		ChargingActivity a = charging(0);
		stop(a).findViewById(R.id.dialog_bt_to_pay).performClick();
		// The session is over, so the service is destroyed before the order page is built from the
		// intent the dialog's button started.
		service.destroy();
		return Robolectric.buildActivity(OrderPageActivity.class, TestSupport.next(a)).setup().get();
	}

	static boolean bound() {
		// True while any service connection is still bound, that is, while the screen holds the
		// charging service.
		return !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty();
	}

	@Test
	public void scanTabLogsInThenScansAPileAndOpensCharging() throws Exception {
		MainActivity m = main.get();
		// With no user stored, the scan tab sends the user to the login screen.
		m.findViewById(R.id.found_layout).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.next(m).getComponent().getClassName());

		user = TestSupport.loggedIn("123456");
		// Pausing and resuming makes main run its resume step again now that a user is stored.
		main.pause().resume();
		m.findViewById(R.id.found_layout).performClick();
		Intent scan = TestSupport.next(m);
		ScanCaptureAct capture = Robolectric.buildActivity(ScanCaptureAct.class, scan).setup().get();
		// showQr feeds a single camera frame holding the pile code; the capture screen decodes it
		// and finishes at once.
		TestSupport.showQr(capture, PILE);
		assertTrue(capture.isFinishing());
		// The capture's result is handed back to main by hand, as the system would; main then
		// opens the charging screen.
		shadowOf(m).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		Intent charging = TestSupport.next(m);
		assertEquals(ChargingActivity.class.getName(), charging.getComponent().getClassName());
		assertEquals("1", charging.getStringExtra(ChargingActivity.GUN_NO));
		assertEquals(PILE, charging.getStringExtra(ChargingActivity.ELECTRICPILE_CODE));

		// already charging (-362): the scan tab goes straight to the charging screen
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", user.getId());
		p.put("Electricpile_code", PILE);
		p.put("gun", "1");
		p.put("type", "1");
		// Opens a session on the server for this user, pile and gun, so the next scan tab click
		// finds one already running.
		assertTrue(new ChargingApi().switchs(p).isSuc());
		m.findViewById(R.id.found_layout).performClick();
		assertEquals(ChargingActivity.class.getName(), TestSupport.next(m).getComponent().getClassName());
		p.put("type", "2");
		// Type 2 is the call the broken-session test uses to end a session; here it ends this one
		// before the test returns.
		assertTrue(new ChargingApi().switchs(p).isSuc());
	}

	@Test
	public void chargesWithLiveDataAndStopsWithTheFinishDialog() throws Exception {
		// a gun out of order asks to be checked; the user leaves for another pile
		ChargingActivity broken = open("CHARGEPT:510105000102");
		// This pile reports an unplugged gun, so the status asks to plug the gun in and the button
		// offers a check instead of a start.
		TestSupport.waitUntil(() -> text(broken, R.id.activity_charging_tv_gun_status).equals("充电枪未连接，请插好充电枪"));
		assertEquals("检测充电枪", text(broken, R.id.activity_charging_bt_finish));
		back(broken);
		ChargingActivity a = charging(50);
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_tv_stake_code).equals(PILE));
		assertEquals("成都市锦江区春熙路88号B1层", text(a, R.id.activity_charging_tv_stake_address));
		assertEquals("快充", text(a, R.id.activity_charging_tv_stake_kind));
		// car 1: 82 kWh, 400 km; the pile gives 60 kW
		assertEquals("50%", text(a, R.id.activity_charging_tv_fenshu));
		assertEquals("200Km", text(a, R.id.activity_charging_tv_xuhang));
		// Half of 82 kWh is 41 kWh, which takes 41 minutes at 60 kW; 40 is also accepted because
		// the countdown may already have ticked below 41:00.
		assertTrue(text(a, R.id.activity_charging_tv_shengyu).matches("00:4[01]:\\d\\d"));
		String kwh = text(a, R.id.activity_charging_tv_dushu);
		// The reading is taken once, then the clock runs until the shown kWh exceeds it, showing
		// that live data keeps arriving.
		TestSupport.waitRunning(() -> Double.parseDouble(text(a, R.id.activity_charging_tv_dushu)) > Double.parseDouble(kwh));

		Dialog finish = stop(a);
		// The session lasted under a minute, so its length reads 00:00 and some seconds.
		assertTrue(text(finish, R.id.dialog_charge_tv_long).matches("00:00:\\d\\d"));
		service.destroy();
	}

	@Test
	public void fullOrBrokenOffChargeShowsItsDialogAndLeadsToTheOrder() throws Exception {
		// At 100 percent the session ends by itself without the stop button, so the test only
		// waits for the service to be unbound.
		ChargingActivity a = charging(100);
		TestSupport.waitUntil(() -> !bound());
		service.destroy();
		Dialog full = TestSupport.dialogWith(R.id.dialog_over_bt_to_pay);
		full.findViewById(R.id.dialog_over_bt_to_pay).performClick();
		assertEquals(OrderPageActivity.class.getName(), TestSupport.next(a).getComponent().getClassName());
		// The full dialog closes when its button opens the order page.
		assertFalse(full.isShowing());

		// the user leaves and charges again; the pile breaks the session off
		back(a);
		ChargingActivity b = charging(0);
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", user.getId());
		p.put("type", "2");
		// With only the user and type 2, the server ends this user's session; the screen learns it
		// from live data, which is why the clock has to run.
		assertTrue(new ChargingApi().switchs(p).isSuc());
		TestSupport.waitRunning(() -> !bound());
		service.destroy();
		assertEquals("充电已停止", ShadowToast.getTextOfLatestToast());
		Dialog fail = TestSupport.dialogWith(R.id.dialog_fail_bt_to_pay);
		fail.findViewById(R.id.dialog_fail_bt_to_pay).performClick();
		assertEquals(OrderPageActivity.class.getName(), TestSupport.next(b).getComponent().getClassName());
	}

	@Test
	public void finishDialogLeadsToTheOrderAndItsPaymentIsAnsweredUnpaid() throws Exception {
		OrderPageActivity order = order();
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", user.getId());
		// The order shown must match the first entry of the user's consumption list as the server
		// returns it.
		ChargeHisInfo record = new UserApi().consumptions_list(p).getList(ChargeHisInfo.class).get(0);
		assertEquals(record.getOrder_number(), text(order, R.id.tv_order_num));
		assertEquals("成都市锦江区春熙路88号B1层", text(order, R.id.online_address));
		// The order time shows to the minute, as year-month-day hour:minute.
		assertTrue(text(order, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		order.findViewById(R.id.queren_pay).performClick();
		PayModeActitity pay = Robolectric.buildActivity(PayModeActitity.class, TestSupport.next(order)).setup().get();
		assertEquals(record.getOrder_number(), text(pay, R.id.pay_mode_tv_order_num));
		// The amount comes from ChargingActivity.money, the static value the charging screen kept.
		assertEquals(ChargingActivity.money + "元", text(pay, R.id.pay_mode_tv_money));
		pay.findViewById(R.id.pay_mode_bt_pay).performClick();
		// Without the payment shadow the payment answers unpaid, so the failure text shows and the
		// page stays open.
		TestSupport.waitUntil(() -> text(pay, R.id.pay_mode_tv_result).equals("支付失败"));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void unknownCarModelChargesAndLeavingReleasesTheReceiver() throws Exception {
		user = TestSupport.loggedIn("123456");
		// Model 999 is missing from the car list: the battery percent still shows, but the range
		// reads 0Km.
		user.setCar_models("999");
		TestSupport.store(user);
		ChargingActivity a = charging(50);
		assertEquals("50%", text(a, R.id.activity_charging_tv_fenshu));
		assertEquals("0Km", text(a, R.id.activity_charging_tv_xuhang));

		// the user leaves while charging: the screen lets go of its payment receiver
		screen.pause().stop().destroy();
		// None of the receivers left for the payment action may be the screen's own, so leaving
		// has unregistered it.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Constant.PAY_ACTION)))
			assertFalse(r instanceof ChargingActivity.MessageReceiver);
		service.destroy();
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", user.getId());
		p.put("type", "2");
		// Ends the server session the destroyed screen left open.
		assertTrue(new ChargingApi().switchs(p).isSuc());
	}

	/** Test-only: the payment answers paid. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * Every pay call returns this fixed result string at once, without any payment app or
		 * network.
		 */
		@Implementation
		protected String pay(String payInfo, boolean isShowPayLoading) {
			return "resultStatus={9000};memo={};result={}";
		}
	}

	@Test
	@Config(shadows = PaidPayTask.class)
	public void paidOrderClosesThePayPage() throws Exception {
		OrderPageActivity order = order();
		order.findViewById(R.id.queren_pay).performClick();
		PayModeActitity pay = Robolectric.buildActivity(PayModeActitity.class, TestSupport.next(order)).setup().get();
		pay.findViewById(R.id.pay_mode_bt_pay).performClick();
		TestSupport.waitUntil(() -> text(pay, R.id.pay_mode_tv_result).equals("支付成功"));
		assertTrue(pay.isFinishing());
	}
}
