/*
 * Exercises the station map tab and the screens it leads to, against the test server's four seeded
 * stations. start() clears SearchFragment's static popup state, builds MainActivity and waits for
 * one marker view per station. markerOf finds a marker by its title, the station id. tapMarker
 * clicks that marker, and popup waits until SearchFragment.dialog shows the expected name. detail
 * follows the popup into ChargeInfor2Activity and keeps its controller, so a test can tear the
 * screen down mid-request. Some results are also checked directly on the server through
 * HttpUrlConection.
 */
package com.example.chargetwo;

import static com.echongdian.charge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.echongdian.charge.R;
import com.echongdian.charge.TestSupport;
import com.example.chargetwo.fragment.SearchFragment;
import com.example.chargetwo.httpclient.HttpUrlConection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Station map tab, search, detail, comments and favourites, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

	/**
	 * Rebuilt in start() for each test. The wifi test replaces it with a second MainActivity.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * Set by detail(), so a test can pause, stop and destroy the last detail screen it opened.
	 */
	private ActivityController<ChargeInfor2Activity> detail;
	private MainActivity main;
	/**
	 * The map view's first child. Each of its children is a marker view tagged with its Marker.
	 */
	private ViewGroup surface;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** Starts the app with the station map tab and waits for the four seeded stations. */
	@Before
	public void start() {
		// the popup is kept in static fields; a new app process starts without one
		SearchFragment.is_tan = false;
		// Without this reset, a popup left over from an earlier test could satisfy popup() before
		// the new tap.
		SearchFragment.dialog = null;
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		surface = (ViewGroup) ((MapView) main.findViewById(R.id.b_map)).getChildAt(0);
		// Exactly four children, one per seeded station.
		TestSupport.waitUntil(() -> surface.getChildCount() == 4);
	}

	private Marker markerOf(String id) {
		for (int i = 0; i < surface.getChildCount(); i++)
			if (id.equals(((Marker) surface.getChildAt(i).getTag()).getTitle()))
				return (Marker) surface.getChildAt(i).getTag();
		// It throws instead of returning null, so a missing station fails with its id in the
		// message.
		throw new AssertionError("no marker " + id);
	}

	/** Taps the marker of station id and waits for its popup to show name. */
	private View tapMarker(String id, String name) {
		surface.findViewWithTag(markerOf(id)).performClick();
		return popup(name);
	}

	private static View popup(String name) {
		// The name is checked too, because the dialog may still be showing the previous station's
		// popup.
		TestSupport.waitUntil(() -> SearchFragment.dialog != null && SearchFragment.dialog.isShowing()
				&& name.equals(text(SearchFragment.dialog.getCustomView(), R.id.charge_zhan)));
		return SearchFragment.dialog.getCustomView();
	}

	/** Texts of the rows of a list, as its adapter draws them. */
	private static List<String> rows(ListView lv, int textId) {
		List<String> out = new ArrayList<String>();
		// Each row is drawn with no recycled view, so its text reflects the adapter's data for
		// that position alone.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(text(lv.getAdapter().getView(i, null, lv), textId));
		return out;
	}

	/** Opens the detail screen of a station from its popup and waits for both tabs. */
	private ChargeInfor2Activity detail(String id, String name) {
		// rela_masd in the popup starts the detail screen. The intent it started is replayed into
		// a new ChargeInfor2Activity.
		tapMarker(id, name).findViewById(R.id.rela_masd).performClick();
		detail = Robolectric.buildActivity(ChargeInfor2Activity.class, shadowOf(main).getNextStartedActivity()).setup();
		ChargeInfor2Activity d = detail.get();
		TestSupport.waitUntil(() -> d.findViewById(R.id.contact_listview) != null && d.findViewById(R.id.textView4) != null);
		return d;
	}

	private static int resOf(View root, int id) {
		// Images are compared by the resource id that Robolectric records for the drawable.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String dialogText() {
		// The message view of whichever dialog was shown most recently.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_dialog_msg);
	}

	@Test
	public void mapMarkerPopupCallAndNavigate() {
		// The map tab keeps the device position in SearchFragment's static fields, read here
		// before any tap.
		assertEquals(30.5728, SearchFragment.mLatitude, 1e-9);
		assertEquals(104.0668, SearchFragment.mLongtitude, 1e-9);
		View pop = tapMarker("1", "天府广场充电站");
		assertEquals("地址：成都市青羊区天府广场地下停车场B2", text(pop, R.id.address));
		assertEquals("共3个电桩", text(pop, R.id.number_zhuang));
		assertEquals("2个", text(pop, R.id.hang_out));

		pop.findViewById(R.id.button_phone).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent dials the station's phone number as listed on the server.
		assertEquals("tel:028-86001001", call.getDataString());

		pop.findViewById(R.id.button_daohang).performClick();
		// Navigation starts a little later than the click, so the test polls for the intent before
		// taking it.
		TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
		BNDemoGuideActivity g = Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup().get();
		assertEquals("我的位置", text(g.getWindow().getDecorView(), R.id.bn_guide_tv_start_name));
		assertEquals("104.0668", text(g.getWindow().getDecorView(), R.id.bn_guide_tv_start_lng));
		// No dialog may be left showing once navigation has started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchFiltersNamesPickOpensItsPopupAndIsRemembered() {
		// On the main screen, this view opens the search page.
		main.findViewById(R.id.feedback_content).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		SearchPagesActivity s = Robolectric.buildActivity(SearchPagesActivity.class, open).setup().get();
		((EditText) s.findViewById(R.id.search_EditT)).setText("公园");
		ListView lv = (ListView) s.findViewById(R.id.listView_search);
		// Of the four seeded names, only one matches the typed text.
		assertEquals(Arrays.asList("人民公园充电站"), rows(lv, R.id.search_textview));
		lv.performItemClick(null, 0, 0);
		assertTrue(s.isFinishing());

		// The pick is acted on when MainActivity resumes, which is when its popup appears.
		controller.pause().resume();
		View pop = popup("人民公园充电站");
		assertEquals("地址：成都市青羊区少城路12号", text(pop, R.id.address));
		// the map is centred on the picked station's marker
		View marker = surface.findViewWithTag(markerOf("3"));
		surface.layout(0, 0, 400, 600);
		assertEquals(200, (marker.getLeft() + marker.getRight()) / 2);
		// The surface laid out at 400 by 600 has its centre at (200, 300). The marker's horizontal
		// middle at 200 and its bottom at 300 show the map centred on the station's anchor.
		assertEquals(300, marker.getBottom());

		// A new search page built from the same intent lists the picked station without any
		// typing, so the pick was remembered.
		SearchPagesActivity again = Robolectric.buildActivity(SearchPagesActivity.class, open).setup().get();
		assertEquals(Arrays.asList("人民公园充电站"), rows((ListView) again.findViewById(R.id.listView_search), R.id.search_textview));
	}

	@Test
	public void stationDetailInfoTabNavigationAndProblemReport() {
		ChargeInfor2Activity d = detail("1", "天府广场充电站");
		View v = d.getWindow().getDecorView();
		assertEquals("天府广场充电站", text(v, R.id.charge_infomation_name));
		assertEquals("成都市青羊区天府广场地下停车场B2", text(v, R.id.charge_infomation_address));
		// The other info fields are read only after this image has changed from cclljj.
		TestSupport.waitUntil(() -> resOf(v, R.id.charge_z) != R.drawable.cclljj);
		assertEquals("共3个电桩", text(v, R.id.textView4));
		assertEquals("2个", text(v, R.id.textView_xian));
		assertEquals("028-86001001", text(v, R.id.textView7));
		assertEquals("5元/小时", text(v, R.id.textView13));
		assertEquals("1.20元/度", text(v, R.id.textView2));
		assertEquals(R.drawable.b_ren, resOf(v, R.id.imageView4_rg));
		assertEquals(R.drawable.b_shua, resOf(v, R.id.imageView6_shuaka));
		assertEquals(R.drawable.lan_saoma, resOf(v, R.id.imageView7_saoma));
		ListView piles = (ListView) v.findViewById(R.id.charged_listview);
		// Station 1 has three piles. Rows 1 and 2 are expected to show different status images.
		assertEquals(Arrays.asList("510105000101", "510105000102", "510105000103"), rows(piles, R.id.charg_num));
		assertEquals(R.drawable.ting_p, resOf(piles.getAdapter().getView(1, null, piles), R.id.zhuangtai));
		assertEquals(R.drawable.xian_oo, resOf(piles.getAdapter().getView(2, null, piles), R.id.zhuangtai));

		v.findViewById(R.id.xiangqing_dao).performClick();
		TestSupport.waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals(BNDemoGuideActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		v.findViewById(R.id.xiangqing_jiu).performClick();
		// Child 1 of the action sheet is the first option. Clicking it sends the report, and a
		// result dialog follows.
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_content);
		assertEquals("电话有误", ((TextView) sheet.getChildAt(1)).getText().toString());
		sheet.getChildAt(1).performClick();
		assertEquals("反馈信息成功", dialogText());
	}

	@Test
	public void commentsListedPostedWhenLoggedInRefusedWhenNot() throws Exception {
		ChargeInfor2Activity d = detail("1", "天府广场充电站");
		ListView list = (ListView) d.findViewById(R.id.contact_listview);
		// Two seeded comments. The check after posting shows that new comments are listed first.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("晚上人少，扫码就能充。", "车位好找，充电很快。"), rows(list, R.id.contact_ceo));
		((EditText) d.findViewById(R.id.contact_write)).setText("好评 100%");
		d.findViewById(R.id.report_btn).performClick();
		// Logged out, posting is refused with a dialog.
		assertEquals("请登录后再发表评论", dialogText());

		TestSupport.loggedIn("abc123");
		// A new detail screen is opened after logging in, for the stored user.
		d = detail("1", "天府广场充电站");
		ListView list2 = (ListView) d.findViewById(R.id.contact_listview);
		TestSupport.waitUntil(() -> list2.getAdapter().getCount() == 2);
		((EditText) d.findViewById(R.id.contact_write)).setText("好评 100%");
		d.findViewById(R.id.report_btn).performClick();
		// Both the toast and the grown list are required, since the list reloads after the post.
		TestSupport.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && list2.getAdapter().getCount() == 3);
		assertEquals("好评 100%", rows(list2, R.id.contact_ceo).get(0));

		// the user posts and leaves at once: the reply finds the screen gone
		((EditText) d.findViewById(R.id.contact_write)).setText("再来");
		d.findViewById(R.id.report_btn).performClick();
		// The screen is destroyed while the post is still in flight.
		detail.pause().stop().destroy();
		// Polls the server's comments every 10 ms, up to 300 times, until the post has landed. The
		// main looper must then run the queued reply and become idle.
		for (int i = 0; i < 300 && !HttpUrlConection.getInstance().GetContact(HttpUrlConection.TOKEN, "1", "1", "").contains("再来"); i++)
			Thread.sleep(10);
		TestSupport.waitUntil(() -> shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void favouritesNeedLoginCollectUncollectAndRemoveFromList() throws Exception {
		detail("1", "天府广场充电站").findViewById(R.id.collec).performClick();
		// Logged out, collecting is refused with a dialog.
		assertEquals("请登录后再收藏", dialogText());

		String userId = TestSupport.loggedIn("abc123").getId();
		ChargeInfor2Activity d = detail("1", "天府广场充电站");
		d.findViewById(R.id.collec).performClick();
		TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's status is 1 after collecting and -1 after uncollecting.
		assertTrue(HttpUrlConection.getInstance().GetCollecStatus(HttpUrlConection.TOKEN, "1", userId).contains("\"status\":1"));
		d.findViewById(R.id.collec).performClick();
		TestSupport.waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(HttpUrlConection.getInstance().GetCollecStatus(HttpUrlConection.TOKEN, "1", userId).contains("\"status\":-1"));
		d.findViewById(R.id.collec).performClick();
		TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Station 2 is collected directly on the server, so the list below holds two stations.
		HttpUrlConection.getInstance().GetCollection(HttpUrlConection.TOKEN, "2", userId);

		main.findViewById(R.id.setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.my_fragment_rl_collect).performClick();
		CollectActivity c = Robolectric.buildActivity(CollectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.listView_collec);
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("天府广场充电站", "春熙路地下停车场充电站"), rows(lv, R.id.collec_name));
		// Tapping a row asks for confirmation. Accepting it leaves a reloaded list with only the
		// other station.
		lv.performItemClick(null, 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定删除收藏电站", text(ask.getWindow().getDecorView(), R.id.alert_dialog_title));
		ask.findViewById(R.id.alert_dialog_btn_pos).performClick();
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("春熙路地下停车场充电站"), rows(lv, R.id.collec_name));
	}

	@Test
	public void detailSurvivesRotationAndLeavingBeforeItLoads() throws Exception {
		tapMarker("1", "天府广场充电站").findViewById(R.id.rela_masd).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		ActivityController<ChargeInfor2Activity> c = Robolectric.buildActivity(ChargeInfor2Activity.class, open).setup();
		TestSupport.waitUntil(() -> c.get().findViewById(R.id.contact_listview) != null && c.get().findViewById(R.id.textView4) != null);
		// recreate() destroys the activity and rebuilds it from its saved state. The pile count
		// and the comments must come back.
		c.recreate();
		TestSupport.waitUntil(() -> c.get().findViewById(R.id.contact_listview) != null);
		assertEquals("共3个电桩", text(c.get(), R.id.textView4));
		ListView list = (ListView) c.get().findViewById(R.id.contact_listview);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0);

		// back at once: the reply comes to a closed screen, whose spinner went with it
		ActivityController<ChargeInfor2Activity> gone = Robolectric.buildActivity(ChargeInfor2Activity.class, open).create();
		// create() alone shows the loading dialog, and the screen is then closed before it
		// resumes, while its request is pending.
		Dialog spinner = ShadowDialog.getLatestDialog();
		gone.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		gone.pause().stop().destroy();
		// Back and destroy must leave the loading dialog dismissed.
		assertFalse(spinner.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 3 s for the late reply to be posted to the main looper, then idles the
		// looper so the reply runs against the destroyed activity.
		for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
		// No adapter on the pager means the late reply did not build the tabs.
		assertNull(((ViewPager) gone.get().findViewById(R.id.viewpager)).getAdapter());
	}

	@Test
	public void wifiOnlyDeviceLoadsTheMapAndAPickMadeBeforeItLoadedOpensAfter() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network and a connected wifi network: the map must still load its markers.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// This pick is set in the static field before the activity exists. It must be opened once
		// the markers have loaded and the activity resumes.
		MainActivity.markerInList_position = "人民公园充电站";
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewGroup map = (ViewGroup) ((MapView) controller.get().findViewById(R.id.b_map)).getChildAt(0);
		TestSupport.waitUntil(() -> map.getChildCount() == 4);
		controller.pause().resume();
		assertEquals("地址：成都市青羊区少城路12号", text(popup("人民公园充电站"), R.id.address));
	}

	/** A third party's station has no piles: counts come from its fast and slow totals; its detail (status -1) still fills. */
	@Test
	public void thirdPartyStationWithoutPiles() {
		View v = detail("4", "高新区社区充电点").getWindow().getDecorView();
		assertEquals("共5个电桩", text(SearchFragment.dialog.getCustomView(), R.id.number_zhuang));
		assertEquals("高新区社区充电点", text(v, R.id.charge_infomation_name));
		assertEquals("1.2元/度", text(v, R.id.textView2));
		ListView piles = (ListView) v.findViewById(R.id.charged_listview);
		// With no piles, the rows are made from the totals: two fast then three slow, each with a
		// placeholder number.
		assertEquals(Arrays.asList("快充", "快充", "慢充", "慢充", "慢充"), rows(piles, R.id.charg_mode));
		assertEquals("待查证", rows(piles, R.id.charg_num).get(0));
	}
}
