/*
 * Robolectric tests of the Home screen against the shared test server. They cover the upgrade
 * dialog at start, the ad banner with its paging dots, wrap-around pages and turning timer, the
 * buttons and left menu that send a logged-out user to login first, the profile screen with its
 * choices, avatar upload and save, and the upgrade screen. Banner ads and profile choices are
 * cached, and two tests check that a second start shows them without waiting. One test sends ad
 * requests to a proxy on local port 9 so they fail, and restores the default ProxySelector in a
 * finally block.
 */
package com.welberel.charge.activity;

import static com.echongdian.charge.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.echongdian.charge.R;
import com.echongdian.charge.TestSupport;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.ImageLoaderUtil;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The welberel home screen, its left menu and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Runs once for the class; every test talks to this server.
	 */
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * Waits, because the start need not happen inside the click. It then takes the intent with
	 * getNext, which removes it, so each call sees only the screen its own click opened.
	 */
	private static String opened(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Index of the first dot showing the selected drawable, or −1 when no dot does.
	 */
	private static int selectedDot(LinearLayout dots) {
		for (int i = 0; i < dots.getChildCount(); i++)
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.home_yuan_select)
				return i;
		return -1;
	}

	/** Turns the banner to item and lets the frames run its page animation to the end. */
	private static void page(ViewPager vp, int item) {
		// setCurrentItem starts a smooth scroll; twenty frames of 50 ms (1 s in all), each
		// followed by computeScroll, drive it to its end, where the screen's wrap-around runs.
		vp.setCurrentItem(item);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			vp.computeScroll();
		}
	}

	@Test
	public void startShowsTheUpgradeDialogAndTheServersBannerWithPagingDots() {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final LinearLayout dots = (LinearLayout) a.findViewById(R.id.activity_home_ll_dot);
		Dialog upgrade = TestSupport.dialogWith(R.id.dialog_upgrade_bt_upgrade);
		// the first banner picture comes from the server setting
		String first = Constant.BASE_URL + "Uploads/Images/2015-09-19/55fce7906c37c.jpg";
		TestSupport.waitUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(first,
				ImageLoaderUtil.getImageLoader().getMemoryCache()).isEmpty());
		TestSupport.waitUntil(() -> dots.getChildCount() == 3);
		ViewPager vp = (ViewPager) a.findViewById(R.id.activity_home_vp);
		// three ads with a copy of the last before and of the first after them
		assertEquals(5, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		assertEquals(0, selectedDot(dots));
		page(vp, 2);
		assertEquals(1, selectedDot(dots));
		// Item 4 is the copy of ad 1, so the scroll ends back on item 1 and dot 0.
		page(vp, 4);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(0, selectedDot(dots));
		// Item 0 is the copy of ad 3, so it ends on item 3 and dot 2.
		page(vp, 0);
		assertEquals(3, vp.getCurrentItem());
		assertEquals(2, selectedDot(dots));

		upgrade.findViewById(R.id.dialog_upgrade_bt_upgrade).performClick();
		// Choosing upgrade closes Home and opens the download page.
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/Uploads/app/index.html"));
		// the next start shows the cached banner at once
		HomeActivity b = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Read without waiting, so these dots come from the banner cached by the first start.
		assertEquals(3, ((LinearLayout) b.findViewById(R.id.activity_home_ll_dot)).getChildCount());
	}

	@Test
	public void bannerOfFourAdsTurnsOnToTheFirstAndItsTimerEndsWithTheScreen() throws Exception {
		// four ads cached by an earlier start; this start's ad request fails
		List<JSONObject> ads = new ArrayList<JSONObject>();
		// k % 3 + 1 gives the images ad2, ad3, ad1 and ad2: four entries that use only three
		// pictures.
		for (int k = 1; k <= 4; k++)
			ads.add(new JSONObject().fluentPut("image", Constant.BASE_URL + "Uploads/Images/ads/ad" + (k % 3 + 1) + ".png"));
		ApiResponse cached = new ApiResponse();
		cached.setStatus(1);
		cached.setInfo(JSON.toJSONString(ads));
		// Written as an ApiResponse with status 1 whose info field holds the ad list as JSON,
		// under the key banner_cache.
		new SpUtil(RuntimeEnvironment.getApplication()).putString("banner_cache", JSON.toJSONString(cached));
		ProxySelector net = ProxySelector.getDefault();
		// Only requests whose path contains Advertisements go through an HTTP proxy on local port
		// 9 and fail; every other request connects directly, and connection failures are ignored.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(uri.getPath().contains("Advertisements")
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			// Snapshot of the threads alive before the start. Whatever is new after setup and
			// named Timer, as java.util.Timer names its threads, is taken to be the banner timer.
			List<Thread> before = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
			ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
			List<Thread> timer = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
			timer.removeAll(before);
			timer.removeIf(t -> !t.getName().startsWith("Timer"));
			ViewPager vp = (ViewPager) c.get().findViewById(R.id.activity_home_vp);
			// The four cached ads plus the two copies.
			assertEquals(6, vp.getAdapter().getCount());
			// The turn is repeated because the timer can move the banner during the frames and
			// leave it elsewhere.
			do
				page(vp, 4); // the timer may turn it meanwhile
			while (vp.getCurrentItem() != 4);
			// Item 4 is the fourth ad, hence dot 3.
			assertEquals(3, selectedDot((LinearLayout) c.get().findViewById(R.id.activity_home_ll_dot)));
			// the timer turns from the last ad on to the first
			TestSupport.waitUntil(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				vp.computeScroll();
				return vp.getCurrentItem() == 1;
			});
			c.pause().stop().destroy();
			// Exactly one timer thread started with the screen, and it has to end after destroy.
			assertEquals(1, timer.size());
			TestSupport.waitUntil(() -> !timer.get(0).isAlive());
		} finally {
			// Restored even when an assertion fails, so later tests can reach the ad address
			// again.
			ProxySelector.setDefault(net);
		}
	}

	@Test
	public void buttonsAndLeftMenuOpenTheirScreensLoginFirst() throws Exception {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity a = c.get();
		// The user icon opens the left menu; its upgrade entry must be visible before it is
		// clicked.
		a.findViewById(R.id.title_iv_user).performClick();
		assertTrue(a.findViewById(R.id.slide_menu_tv_upgrade).isShown());
		assertEquals(UpgradeActivity.class.getName(), opened(a, R.id.slide_menu_tv_upgrade));
		assertEquals(ChargeStationMapActivity.class.getName(), opened(a, R.id.activity_home_bt_cha));
		// Without a login each of these five leads to LoginActivity, while upgrade and the station
		// map above open without one.
		for (int id : new int[] { R.id.activity_home_bt_sao, R.id.activity_home_bt_chong, R.id.activity_home_bt_set,
				R.id.slide_menu_tv_user_manage, R.id.slide_menu_tv_modify_phone })
			assertEquals(LoginActivity.class.getName(), opened(a, id));

		// The resume makes Home pick up the new login, after which each button opens its own
		// screen.
		TestSupport.loggedIn("123456");
		c.pause().resume();
		assertEquals(ScanCaptureAct.class.getName(), opened(a, R.id.activity_home_bt_sao));
		assertEquals(ChargeHisActivity.class.getName(), opened(a, R.id.activity_home_bt_chong));
		assertEquals(UserInfoActivity.class.getName(), opened(a, R.id.activity_home_bt_set));
		assertEquals(UserManageActivity.class.getName(), opened(a, R.id.slide_menu_tv_user_manage));
		assertEquals(ModifyPhoneActivity.class.getName(), opened(a, R.id.slide_menu_tv_modify_phone));
	}

	@Test
	public void profilePicksFromTheServerUploadsTheAvatarAndSaves() throws Exception {
		UserInfomation u = TestSupport.loggedIn("123456");
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
		h.findViewById(R.id.activity_home_bt_set).performClick();
		// Built from the intent Home started, the way a user would reach it.
		final UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(h).getNextStartedActivity()).setup().get();
		assertEquals(u.getName(), text(a, R.id.activity_user_info_et_username));
		assertEquals("LV1", text(a, R.id.activity_user_info_tv_level));
		assertEquals("0点", text(a, R.id.activity_user_info_tv_integral));
		TestSupport.waitUntil(() -> "比亚迪 e6".equals(text(a, R.id.activity_user_info_tv_car_type)));

		// Four picks; they must produce the labels below and the saved codes 1, 4, 1 and 10
		// checked further down.
		TestSupport.pickProfile(a, 0, 3, 0, 4);
		assertEquals("男", text(a, R.id.activity_user_info_tv_sex));
		assertEquals("腾势", text(a, R.id.activity_user_info_tv_car_type));
		assertEquals("1年以内", text(a, R.id.activity_user_info_tv_car_nature_year));
		assertEquals("10万公里以上", text(a, R.id.activity_user_info_tv_car_nature_km));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// backing out of the camera crops nothing
		a.findViewById(R.id.activity_user_info_iv_head).performClick();
		TestSupport.dialogWith(R.id.dialog_head_bt_capture).findViewById(R.id.dialog_head_bt_capture).performClick();
		// A cancelled camera result must start nothing, which the null next intent confirms.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.activity_user_info_iv_head).performClick();
		TestSupport.dialogWith(R.id.dialog_head_bt_gallery).findViewById(R.id.dialog_head_bt_gallery).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(a).peekNextStartedActivity().getAction());
		// The photo bytes are kept to compare with the avatar downloaded from the server below.
		byte[] photo = TestSupport.supplyPhoto(a);
		TestSupport.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) a.findViewById(R.id.activity_user_info_tv_age)).setText("35");
		// Saving finishes the screen; the values are then read back both from local storage and
		// from a fresh login.
		a.findViewById(R.id.activity_user_info_bt_save).performClick();
		TestSupport.waitUntil(a::isFinishing);

		UserInfomation server = TestSupport.login(u.getPhone(), "123456");
		// The stored user and the server's copy must carry the same saved codes and the same
		// avatar bytes.
		for (UserInfomation s : new UserInfomation[] { MiscUtil.getUserInfo(), server }) {
			assertEquals("35", s.getAge());
			assertEquals("1", s.getSex());
			assertEquals("4", s.getCar_models());
			assertEquals("1", s.getCar_categories_year());
			assertEquals("10", s.getCar_categories_mileage());
			assertArrayEquals(photo, TestSupport.fetch(s.getImage_web()));
		}
		// The next start labels the choices from the cached lists at once.
		UserInfoActivity b = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("腾势", text(b, R.id.activity_user_info_tv_car_type));
		assertEquals("10万公里以上", text(b, R.id.activity_user_info_tv_car_nature_km));
	}

	@Test
	public void updateCheckShowsTheNewVersionOrThatItIsUpToDate() {
		final UpgradeActivity a = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		// 1.0 is the installed version name, read without waiting for the server.
		assertEquals("1.0", text(a, R.id.activity_upgrade_tv_current_version));
		TestSupport.waitUntil(() -> text(a, R.id.activity_upgrade_tv).startsWith("1.新增充电记录分页"));
		a.findViewById(R.id.activity_upgrade_bt_upgrade).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/Uploads/app/index.html"));

		// an installed version as new as the server's
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 2;
		final UpgradeActivity b = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		TestSupport.waitUntil(() -> !b.findViewById(R.id.activity_upgrade_bt_upgrade).isEnabled());
		assertEquals("当前已是最新版本", text(b, R.id.activity_upgrade_bt_upgrade));
	}
}
