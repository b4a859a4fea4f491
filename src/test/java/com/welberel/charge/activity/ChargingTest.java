/*
 * Robolectric tests that drive the charging flow from start to finish against the test server,
 * which is started once per class. They cover scanning a pile's QR code into the charging screen,
 * starting, continuing and ending a charge while ChargingService is bound, and the charge history
 * with its paging, payment and navigation. Each test starts from a Home screen that the @Before
 * method builds with the upgrade dialog dismissed and a user logged in. The helpers feed the
 * screens real input (a scanned code, key presses on the seek bar, slow touch drags on the history
 * list), so the activities' own listeners do the work.
 */
package com.welberel.charge.activity;

import static com.echongdian.charge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.echongdian.charge.R;
import com.echongdian.charge.TestSupport;
import com.example.chargetwo.BNDemoGuideActivity;
import com.example.chargetwo.api.ChargingApi;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.services.ChargingService;
import com.welberel.charge.api.UserApi;
import com.welberel.charge.bean.ChargeHisBaseInfo;
import com.welberel.charge.service.LocationService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {

	/**
	 * The Home controller is kept so tests can click its buttons and read the intents it starts.
	 */
	ActivityController<HomeActivity> home;
	/**
	 * The logged-in user; tests change it and store it again to act as a different user or car.
	 */
	UserInfomation user;

	/**
	 * Runs once before any test of the class, so every test talks to the same server.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** Home, its upgrade dialog closed, with a user logged in. */
	@Before
	public void home() throws Exception {
		// a new process: the charging screen keeps its view and state in static fields
		ReflectionHelpers.setStaticField(ChargingActivity.class, "view", null);
		// Reset together with the view field; both are static, so without this an earlier test's
		// state would reach this one.
		ChargingActivity.isCharging = false;
		// setup() takes the activity through create, start and resume, which shows the upgrade
		// dialog that the next line dismisses.
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		TestSupport.dialogWith(R.id.dialog_upgrade_bt_cancel).findViewById(R.id.dialog_upgrade_bt_cancel).performClick();
		// The login happens after Home is shown. The pause and resume below make Home pick it up,
		// as HomeTest shows: the buttons switch from the login screen to their own screens only
		// after a resume.
		user = TestSupport.loggedIn("123456");
		home.pause().resume();
	}

	/**
	 * True while the application holds any bound service connection; tests use it to see whether a
	 * screen still holds ChargingService or LocationService.
	 */
	static boolean bound() {
		return !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty();
	}

	/** Scans the pile with the capture screen the activity started, and returns what it starts next. */
	static Intent scan(Activity from, String pile) throws Exception {
		// The intent the activity started for the capture screen; it is also the request that the
		// result below is matched to.
		Intent scan = TestSupport.next(from);
		ScanCaptureAct capture = Robolectric.buildActivity(ScanCaptureAct.class, scan).setup().get();
		TestSupport.showQr(capture, pile);
		// Hands the capture screen's result code and intent back to the starting activity so its
		// result handling runs; only after that does the activity start the screen that the next
		// line reads.
		shadowOf(from).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		return TestSupport.next(from);
	}

	/** Raises the battery level on the seek bar with the arrow key, 5% a press. */
	static void levelUp(Activity a, int percent) {
		// Integer division: 50 gives ten presses, a value below 5 gives none, and a percentage
		// that is not a multiple of 5 is rounded down.
		for (int k = 0; k < percent / 5; k++)
			a.findViewById(R.id.activity_charging_seekbar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
					new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
	}

	/** Drags the list up to its last row, slowly enough not to fling. */
	static void toEnd(ListView v) {
		do {
			// Lets pending main-thread work, such as loading a further page of rows, run between
			// drags.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			long t = SystemClock.uptimeMillis();
			// Each drag runs down the middle column, from just above the bottom edge up to y = 1.
			int x = v.getWidth() / 2, h = v.getHeight();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h - 1, 0));
			// Ten moves, 100 ms apart. Step k sits at h − 1 − k(h − 2)/10, so k = 10 reaches y =
			// 1. For h = 502 each step covers 50 px, about 500 px per second, and the up event
			// comes 1 s after the last move.
			for (int k = 1; k <= 10; k++)
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE, x, h - 1 - k * (h - 2) / 10, 0));
			// The loop repeats whole drags until the last row is visible, so a list that keeps
			// growing keeps the loop going.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 1, 0));
		} while (v.getLastVisiblePosition() < v.getCount() - 1);
	}

	/** A charging session of about ms on the pile, started and stopped through the API: one history row. */
	static void chargeSession(Map<String, String> p, long ms) throws Exception {
		// p is changed in place and is left holding type 2 afterwards, so a caller that reuses the
		// map sends that value too.
		p.put("type", "1");
		new ChargingApi().switchs(p);
		// The sleep sets the session length; a length of 0 still sends a start and a stop, and so
		// still adds a row.
		Thread.sleep(ms);
		p.put("type", "2");
		new ChargingApi().switchs(p);
	}

	@Test
	public void scansFromHomeAndFromAStakeDetailIntoCharging() throws Exception {
		// The scan button on Home starts the capture screen that scan() reads.
		home.get().findViewById(R.id.activity_home_bt_sao).performClick();
		Intent charging = scan(home.get(), "CHARGEPT:510105000301");
		assertEquals(ChargingActivity.class.getName(), charging.getComponent().getClassName());
		assertEquals("1", charging.getStringExtra("gunNo"));
		assertEquals("CHARGEPT:510105000301", charging.getStringExtra("electricpileCode"));

		// Builds the stake detail directly with its code, without going through Home.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChargeStakeDetailActivity.class);
		i.putExtra("code", "CHARGEPT:510104000202");
		ChargeStakeDetailActivity detail = Robolectric.buildActivity(ChargeStakeDetailActivity.class, i).setup().get();
		detail.findViewById(R.id.activity_charge_stake_detail_bt_saoma).performClick();
		charging = scan(detail, "CHARGEPT:510104000202");
		assertEquals(ChargingActivity.class.getName(), charging.getComponent().getClassName());
		assertEquals("CHARGEPT:510104000202", charging.getStringExtra("electricpileCode"));
	}

	@Test
	public void chargesWithAPickedCarToFullAndPaysUnpaid() throws Exception {
		// The service is made bindable before the screen is built, so the screen's bind finds it;
		// the controller is kept to destroy the service once the screen unbinds.
		ServiceController<ChargingService> service = TestSupport.bindable(ChargingService.class);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChargingActivity.class);
		i.putExtra("gunNo", "2");
		i.putExtra("electricpileCode", "CHARGEPT:510105000101");
		ChargingActivity a = Robolectric.buildActivity(ChargingActivity.class, i).setup().get();
		// Waits for the screen's loads in turn: the button label, the user's car, then the stake's
		// code, followed by its address and kind.
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_bt_finish).equals("开始充电"));
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_tv_car_type).equals("比亚迪 e6"));
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_tv_stake_code).equals("CHARGEPT:510105000101"));
		assertEquals("成都市青羊区天府广场地下停车场B2", text(a, R.id.activity_charging_tv_stake_address));
		assertEquals("快充", text(a, R.id.activity_charging_tv_stake_kind));
		a.findViewById(R.id.activity_charging_tv_car_type).performClick();
		// Picks the second entry of the car chooser opened by the click above.
		TestSupport.choose(1);
		assertEquals("北汽 EV200", text(a, R.id.activity_charging_tv_car_type));
		// Ten right presses, so the charge starts from a battery level of 50%.
		levelUp(a, 50);

		a.findViewById(R.id.activity_charging_bt_finish).performClick();
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_bt_finish).equals("结束充电"));
		// Starting the charge binds the screen to ChargingService.
		assertTrue(bound());
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_tv_pay).endsWith("元"));
		// car 2: 30.4 kWh, 200 km; the pile gives 30 kW
		assertEquals("50", text(a, R.id.activity_charging_tv_fenshu));
		assertEquals("100公里", text(a, R.id.activity_charging_tv_xuhang));
		assertTrue(text(a, R.id.activity_charging_tv_shengyu).matches("00:30:\\d\\d"));

		View bt = a.findViewById(R.id.activity_charging_bt_finish);
		// The button is pressed only once it is enabled again after the start.
		TestSupport.waitRunning(bt::isEnabled);
		bt.performClick();
		// Ending the charge unbinds the service. The controller is then destroyed, so continuing
		// needs a new bindable service.
		TestSupport.waitUntil(() -> !bound());
		service.destroy();
		Dialog finish = TestSupport.dialogWith(R.id.dialog_bt_continue_charge);
		// The end dialog repeats the amount the screen showed, and the session lasted under a
		// minute.
		assertEquals(text(a, R.id.activity_charging_tv_pay), text(finish, R.id.dialog_charge_tv_pay));
		assertTrue(text(finish, R.id.dialog_charge_tv_long).matches("00:00:\\d\\d"));

		// continue, then set the battery to full: the next live data ends the charge
		View go = finish.findViewById(R.id.dialog_bt_continue_charge);
		TestSupport.waitRunning(go::isEnabled);
		// A new service for the bind that continuing makes, since the first one was destroyed
		// above.
		service = TestSupport.bindable(ChargingService.class);
		go.performClick();
		TestSupport.waitUntil(() -> !finish.isShowing());
		View set = a.findViewById(R.id.activity_charging_iv_set);
		TestSupport.waitRunning(set::isEnabled);
		// After the set icon the button shows the continue label, and ten more presses move the
		// level from 50 to 100.
		set.performClick();
		assertEquals("继续充电", text(a, R.id.activity_charging_bt_finish));
		levelUp(a, 50);
		bt.performClick();
		// At full level the charge ends and unbinds without another press; the dialog that follows
		// offers payment.
		TestSupport.waitRunning(() -> !bound());
		service.destroy();
		Dialog full = TestSupport.dialogWith(R.id.dialog_over_bt_to_pay);
		assertEquals("100", text(a, R.id.activity_charging_tv_fenshu));
		full.findViewById(R.id.dialog_over_bt_to_pay).performClick();
		TestSupport.waitUntil(() -> ShadowToast.showedToast("支付失败dd"));
	}

	@Test
	public void chargesACarModelMissingFromTheListAndLetsTheClosedScreenGo() throws Exception {
		// Car model 9 is not in the car list; the screen is expected to show a range of 0 km for
		// it.
		user.setCar_models("9");
		TestSupport.store(user);
		// No controller is kept, because this test never destroys the service.
		TestSupport.bindable(ChargingService.class);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChargingActivity.class);
		i.putExtra("gunNo", "1");
		i.putExtra("electricpileCode", "CHARGEPT:510104000202");
		ActivityController<ChargingActivity> c = Robolectric.buildActivity(ChargingActivity.class, i).setup();
		ChargingActivity a = c.get();
		View bt = a.findViewById(R.id.activity_charging_bt_finish);
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_bt_finish).equals("开始充电"));
		bt.performClick();
		TestSupport.waitUntil(() -> text(a, R.id.activity_charging_tv_pay).endsWith("元"));
		assertEquals("0公里", text(a, R.id.activity_charging_tv_xuhang));
		// Same order as in the test above: wait for the button to be re-enabled, end the charge,
		// then wait for the unbind.
		TestSupport.waitRunning(bt::isEnabled);
		bt.performClick();
		TestSupport.waitUntil(() -> !bound());

		// closed when not charging: neither its pay receiver nor its views stay with it
		c.pause().stop().destroy();
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(w.broadcastReceiver instanceof ChargingActivity.MessageReceiver);
		// Built with the same intent after the first screen is gone. The button's context must be
		// the new activity, so its views were inflated again rather than kept from the closed
		// screen.
		ChargingActivity b = Robolectric.buildActivity(ChargingActivity.class, i).setup().get();
		assertSame(b, b.findViewById(R.id.activity_charging_bt_finish).getContext());
	}

	@Test
	public void historyOfAUserTheServerLacksClosesItsProgress() throws Exception {
		// The server has no user with this id; the id is stored so the history screen reads it.
		user.setId("999999");
		TestSupport.store(user);
		Robolectric.buildActivity(ChargeHisActivity.class).setup();
		TestSupport.waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is taken to be the loading progress dialog; the test passes once it is
		// hidden after the error toast.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !pd.isShowing());
	}

	@Test
	public void historyShowsTotalsLoadsPagesPaysAndNavigates() throws Exception {
		// Request parameters shared by the sessions and the totals query.
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", user.getId());
		p.put("Electricpile_code", "CHARGEPT:510104000201");
		p.put("gun", "1");
		// One session of 1.2 s and five of zero length give six history rows, one more than the
		// first page of five.
		chargeSession(p, 1200);
		for (int k = 0; k < 5; k++)
			chargeSession(p, 0);
		// The totals come from the API, so the screen is checked against the server rather than
		// against fixed figures.
		ChargeHisBaseInfo totals = new UserApi().consumptions(p).get(ChargeHisBaseInfo.class);

		home.get().findViewById(R.id.activity_home_bt_chong).performClick();
		ChargeHisActivity his = Robolectric.buildActivity(ChargeHisActivity.class, TestSupport.next(home.get())).setup().get();
		TestSupport.waitUntil(() -> text(his, R.id.activity_charge_his_tv_allpay).endsWith("元"));
		assertEquals(totals.getTotal_money() + "元", text(his, R.id.activity_charge_his_tv_allpay));
		assertEquals(totals.getTotal_electricity() + "度", text(his, R.id.activity_charge_his_tv_allquantity));
		assertEquals(totals.getTotal_times() + "小时", text(his, R.id.activity_charge_his_tv_alltime));
		ListView rows = (ListView) his.findViewById(R.id.activity_charge_his_lv);
		// The first page holds five rows. The first drag to the end loads the sixth, and the
		// second drag brings it into view.
		TestSupport.waitUntil(() -> rows.getCount() == 5);
		toEnd(rows);
		TestSupport.waitUntil(() -> rows.getCount() == 6);
		toEnd(rows);
		// After the last drag the last child is the sixth row, whose pay and navigate links are
		// tried.
		View last = rows.getChildAt(rows.getChildCount() - 1);
		last.findViewById(R.id.item_charge_his_tv_topay).performClick();
		TestSupport.waitUntil(() -> ShadowToast.showedToast("支付失败"));

		// Made bindable so the navigate link's location request reaches a service; bound() being
		// false once the guide starts shows the connection was released first.
		TestSupport.bindable(LocationService.class);
		last.findViewById(R.id.item_charge_his_tv_daohang).performClick();
		Intent guide = TestSupport.next(his);
		assertFalse(bound());
		// The guide is built from the intent that was started, and it shows the start point that
		// intent carries.
		BNDemoGuideActivity g = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup().get();
		// from my position (the location stand-in's default, in GCJ-02)
		assertEquals(30.5667, Double.parseDouble(text(g, R.id.bn_guide_tv_start_lat)), 0.0001);
		assertEquals(104.0604, Double.parseDouble(text(g, R.id.bn_guide_tv_start_lng)), 0.0001);
	}
}
