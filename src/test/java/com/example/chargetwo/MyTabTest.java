/*
 * Drives the entries of MainActivity's settings tab and the screens they start, both logged out
 * and after TestSupport.loggedIn has stored a user. The helpers build on each other: myTab opens
 * the tab, open clicks a view and pops the intent that was started, opened reduces that intent to
 * a class name, and toast waits for a given toast text. Several tests pass the intent from open
 * into Robolectric.buildActivity, so a screen starts with what the tab gave it. After saving, the
 * results are checked both in the local store and through a fresh server login.
 */
package com.example.chargetwo;

import static com.echongdian.charge.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.echongdian.charge.R;
import com.echongdian.charge.TestSupport;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.MiscUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "my" tab of MainActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * The broadcast goes first, as in the other tests. Idling after the click attaches the
	 * settings fragment before callers look up its views.
	 */
	private static MainActivity myTab() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Intent open(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each call consumes one start.
		// It gives null when the click started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String opened(Activity a, int id) {
		return open(a, id).getComponent().getClassName();
	}

	private static void toast(String text) {
		// This is used where the toast follows a server round trip, so the latest toast is polled
		// instead of being read once.
		TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void entriesOpenTheirScreensLoginFirstWhereTheUserIsNeeded() throws Exception {
		MainActivity a = myTab();
		// While logged out, the three entries that need a user open LoginActivity and the others
		// open their own screens.
		assertEquals("未登录", text(a, R.id.my_fragment_tv_name));
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.my_fragment_rl_account));
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.my_fragment_rl_info));
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.my_fragment_rl_collect));
		assertEquals(SuggestionActivity.class.getName(), opened(a, R.id.my_fragment_rl_suggestion));
		assertEquals(KaiHuangActivity.class.getName(), opened(a, R.id.my_fragment_rl_kaihuang));
		assertEquals(UpgradeActivity.class.getName(), opened(a, R.id.my_fragment_rl_upgrade));
		assertEquals(UnReadActivity.class.getName(), opened(a, R.id.my_fragment_rl_unread));

		UserInfomation u = TestSupport.loggedIn("123456");
		// Going to the course tab and back after logging in makes the tab show the stored user.
		a.findViewById(R.id.course_layout).performClick();
		a.findViewById(R.id.setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(u.getName(), text(a, R.id.my_fragment_tv_name));
		// The middle four digits are masked. For example, 13812345678 becomes 138****5678, keeping
		// indices 0 to 2 and 7 onward.
		assertEquals(u.getPhone().substring(0, 3) + "****" + u.getPhone().substring(7), text(a, R.id.my_fragment_tv_phone));
		assertEquals(UserManager.class.getName(), opened(a, R.id.my_fragment_rl_account));
		assertEquals(UserInfoActivity.class.getName(), opened(a, R.id.my_fragment_rl_info));
		assertEquals(CollectActivity.class.getName(), opened(a, R.id.my_fragment_rl_collect));
	}

	@Test
	public void profilePicksFromTheServerUploadsTheAvatarAndSaves() throws Exception {
		UserInfomation u = TestSupport.loggedIn("123456");
		// The screen is built from the intent the info entry started, so anything the tab puts in
		// it reaches the activity.
		final UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, open(myTab(), R.id.my_fragment_rl_info)).setup().get();
		assertEquals(u.getName(), text(a, R.id.activity_user_info_et_username));
		// the registered car model's name comes from the server's list
		TestSupport.waitUntil(() -> "比亚迪 e6".equals(text(a, R.id.activity_user_info_tv_car_type)));

		// The four numbers choose entries in the profile pickers. The labels below, and the ids
		// checked after saving, are what the server's lists hold at those choices.
		TestSupport.pickProfile(a, 1, 2, 3, 1);
		assertEquals("女", text(a, R.id.activity_user_info_tv_sex));
		assertEquals("荣威 e50", text(a, R.id.activity_user_info_tv_car_type));
		assertEquals("3-5年", text(a, R.id.activity_user_info_tv_car_nature_year));
		assertEquals("1-3万公里", text(a, R.id.activity_user_info_tv_car_nature_km));

		// External storage is reported as mounted before the head image dialog is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.activity_user_info_iv_head).performClick();
		TestSupport.dialogWith(R.id.dialog_head_bt_gallery).findViewById(R.id.dialog_head_bt_gallery).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
		a.findViewById(R.id.activity_user_info_iv_head).performClick();
		TestSupport.dialogWith(R.id.dialog_head_bt_capture).findViewById(R.id.dialog_head_bt_capture).performClick();
		// Peeking leaves the capture intent in place, so supplyPhoto can answer it. The bytes it
		// returns are compared with the uploaded avatar later.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).peekNextStartedActivity().getAction());
		byte[] photo = TestSupport.supplyPhoto(a);
		toast("上传成功");
		((TextView) a.findViewById(R.id.activity_user_info_et_username)).setText("小明");
		a.findViewById(R.id.activity_user_info_bt_save).performClick();
		// The checks below run only after saving has finished the screen.
		TestSupport.waitUntil(a::isFinishing);

		UserInfomation stored = MiscUtil.getUserInfo();
		UserInfomation server = TestSupport.login(u.getPhone(), "123456");
		// The same values are required of the locally stored user and of a fresh server login, so
		// both were updated. The avatar URL is fetched and compared byte for byte with the
		// supplied photo.
		for (UserInfomation s : new UserInfomation[] { stored, server }) {
			assertEquals("小明", s.getName());
			assertEquals("2", s.getSex());
			assertEquals("3", s.getCar_models());
			assertEquals("4", s.getCar_categories_year());
			assertEquals("7", s.getCar_categories_mileage());
			assertArrayEquals(photo, TestSupport.fetch(s.getImage_web()));
		}
		// The next start labels the choices from the cached lists at once.
		UserInfoActivity b = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// This activity is built with no intent and no wait, so these labels come from what is
		// already stored.
		assertEquals("荣威 e50", text(b, R.id.activity_user_info_tv_car_type));
		assertEquals("3-5年", text(b, R.id.activity_user_info_tv_car_nature_year));
	}

	@Test
	public void feedbackIsSentWhenLoggedInAndRefusedWhenEmptyOrLoggedOut() throws Exception {
		SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		a.findViewById(R.id.feedback_submit).performClick();
		// Logged out, the refusal is shown right away, so it is asserted without waiting.
		assertEquals("请登录后反馈意见", ShadowToast.getTextOfLatestToast());

		TestSupport.loggedIn("123456");
		// A new activity is built after logging in, for the stored user.
		a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		a.findViewById(R.id.feedback_submit).performClick();
		toast("反馈意见不能为空");
		((TextView) a.findViewById(R.id.feedback_content)).setText("希望多建一些快充站");
		a.findViewById(R.id.feedback_submit).performClick();
		toast("感谢您的反馈");
	}

	@Test
	public void newSiteReportIsSentAndClearedOrMissingFieldsReported() throws Exception {
		UserInfomation user = TestSupport.loggedIn("123456");
		KaiHuangActivity a = Robolectric.buildActivity(KaiHuangActivity.class).setup().get();
		((TextView) a.findViewById(R.id.charge_weizhi)).setText("人民路 18 号停车场");
		a.findViewById(R.id.activity_qu_btn).performClick();
		// Only the location is filled, so the required-fields toast appears.
		toast("必填项请填写完整");
		((TextView) a.findViewById(R.id.kuai_chong_num)).setText("4");
		((TextView) a.findViewById(R.id.pu_chong_num)).setText("0");
		((TextView) a.findViewById(R.id.ting_f)).setText("5元/次");
		((TextView) a.findViewById(R.id.dian_feis)).setText("1.2元/度");
		((TextView) a.findViewById(R.id.service_s)).setText("洗车");
		((TextView) a.findViewById(R.id.gongying_sd)).setText("国家电网");
		a.findViewById(R.id.activity_qu_btn).performClick();
		toast("提交成功，感谢您的推荐");
		// the server holds the typed fees and supplier, and the reporting user's name and phone
		JSONObject site = JSON.parseObject(TestSupport.textTo(user.getPhone()));
		// The fields are joined with | so one assertion compares all of them. The name and phone
		// come from the logged-in user, not from the form.
		assertEquals("5元/次|1.2元/度|洗车|国家电网|" + user.getName() + "|" + user.getPhone(),
				String.join("|", site.getString("fee"), site.getString("price"), site.getString("services"),
						site.getString("supplier"), site.getString("name"), site.getString("tels")));
		// After a successful send the form fields are reset to a single space, not to an empty
		// string.
		assertEquals(" ", text(a, R.id.charge_weizhi));
		assertEquals(" ", text(a, R.id.kuai_chong_num));
	}

	@Test
	public void updateCheckShowsTheNewVersionOrThatItIsUpToDate() {
		MainActivity m = myTab();
		final UpgradeActivity a = Robolectric.buildActivity(UpgradeActivity.class, open(m, R.id.my_fragment_rl_upgrade)).setup().get();
		// The current version label shows the test app's own version name.
		assertEquals("1.0", text(a, R.id.activity_upgrade_tv_current_version));
		TestSupport.waitUntil(() -> text(a, R.id.activity_upgrade_tv).startsWith("1.新增充电记录分页"));
		// The update button opens a view intent whose data ends with the download page's path.
		assertTrue(open(a, R.id.activity_upgrade_bt_upgrade).getDataString().endsWith("/Uploads/app/index.html"));

		// an installed version as new as the server's
		shadowOf(m.getPackageManager()).getInternalMutablePackageInfo(m.getPackageName()).versionCode = 2;
		// With versionCode raised to 2, the check turns the button into a disabled up-to-date
		// label instead of a download link.
		final UpgradeActivity b = Robolectric.buildActivity(UpgradeActivity.class, open(m, R.id.my_fragment_rl_upgrade)).setup().get();
		TestSupport.waitUntil(() -> !b.findViewById(R.id.activity_upgrade_bt_upgrade).isEnabled());
		assertEquals("当前已是最新版本", text(b, R.id.activity_upgrade_bt_upgrade));
	}

	@Test
	public void unreadMessagesSayThereAreNone() {
		UnReadActivity a = Robolectric.buildActivity(UnReadActivity.class).setup().get();
		// UnReadActivity shows this dialog on start. The negative button closes it, and the back
		// view then finishes the screen.
		Dialog d = TestSupport.dialogWith(R.id.alert_dialog_msg);
		assertEquals("暂无未读消息...", text(d, R.id.alert_dialog_msg));
		d.findViewById(R.id.alert_dialog_btn_neg).performClick();
		assertFalse(d.isShowing());
		a.findViewById(R.id.b_back_read).performClick();
		assertTrue(a.isFinishing());
	}
}
