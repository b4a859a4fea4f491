/*
 * Drives the account screens in Robolectric against the test server that TestSupport starts once
 * per JVM. Tests type into fields and click buttons by view id, then check toasts, started
 * intents, the user JSON the app stores and what the server answers to fresh logins. Each test
 * makes its own phone number with newPhone, so tests share the server but never an account. Server
 * calls run on worker threads, so checks after a network step go through waitUntil. Checks the
 * screen makes by itself, such as an empty field or unequal passwords, are asserted at once.
 */
package com.example.chargetwo;

import static com.echongdian.charge.TestSupport.loginReply;
import static com.echongdian.charge.TestSupport.text;
import static com.echongdian.charge.TestSupport.textTo;
import static com.echongdian.charge.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.echongdian.charge.TestSupport;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.MiscUtil;
import com.welberel.charge.activity.RegistActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chargetwo account screens: login, register, find password, account, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@BeforeClass
	public static void server() {
		// startServer returns early once the charge.server property is set, so every test class
		// may call it and the server still starts only once per JVM.
		TestSupport.startServer();
	}

	/**
	 * Sets the text directly with no key events, which is enough for screens that read their
	 * fields only when a button is clicked.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The activity a started last, built and set up. */
	public static <T extends Activity> T next(Activity a, Class<T> cls) {
		// Takes the oldest intent from the started-activity queue; if nothing was started the
		// intent is null and the next line throws NullPointerException rather than failing the
		// class check.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup takes the activity through creation to a resumed, visible state, so its views can
		// be clicked at once.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The car model list of the showing choice dialog, or null. */
	static ListView chooser() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked; once a row is picked and the dialog dismisses, this
		// returns null, which tests use both to wait for the list and to see it closed.
		return d != null && d.isShowing() ? (ListView) d.findViewById(R.id.dialog_choose_lv) : null;
	}

	@Test
	public void loginRefusesBadInputAndStoresTheServersUser() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "pw1234");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty the phone check comes first; each later click corrects one field
		// and so reaches the next check in turn.
		click(a, R.id.activity_login_bt_login);
		assertEquals(a.getString(R.string.shoujihao_error), ShadowToast.getTextOfLatestToast());
		// Seven digits fail the phone format check before the password is looked at.
		type(a, R.id.activity_login_et_phone, "1234567");
		click(a, R.id.activity_login_bt_login);
		assertEquals(a.getString(R.string.shoujihao_geshierror), ShadowToast.getTextOfLatestToast());
		type(a, R.id.activity_login_et_phone, phone);
		click(a, R.id.activity_login_bt_login);
		assertEquals(a.getString(R.string.psw_nonull), ShadowToast.getTextOfLatestToast());
		type(a, R.id.activity_login_et_psw, "pw1234");
		click(a, R.id.activity_login_bt_login);
		// The screen finishes only after the server's reply arrives on a worker thread.
		waitUntil(a::isFinishing);
		// A fresh server reply, serialized with the same fastjson call, must equal the stored
		// JSON, so the screen keeps the server's user exactly as sent.
		String server = JSON.toJSONString(loginReply(phone, "pw1234").get(UserInfomation.class));
		assertEquals(server, MiscUtil.getUserInfoJson());
	}

	@Test
	public void registerWithCodeAndCarModelOpensTheLoginWithThePhone() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.activity_login_tv_regist);
		RegistActivity a = next(login, RegistActivity.class);
		String phone = TestSupport.newPhone();
		type(a, R.id.activity_regist_et_phone, phone);
		Button verify = a.findViewById(R.id.activity_regitst_tv_verify);
		verify.performClick();
		// The disabled button with a countdown text shows the code request was started; the code
		// itself is read from the server's console further down with textTo.
		waitUntil(() -> !verify.isEnabled() && verify.getText().toString().endsWith("秒"));
		// Car model: the list comes from the server the first time, then at once from the cache.
		click(a, R.id.activity_regist_iv_cartype);
		waitUntil(() -> chooser() != null);
		// Row 1 is picked first and row 0 second, so the shown model proves a later choice
		// replaces the earlier one.
		chooser().getAdapter().getView(1, null, chooser()).performClick();
		assertNull(chooser());
		click(a, R.id.activity_regist_iv_cartype);
		// No wait here: the second opening must show the list straight from the cache.
		chooser().getAdapter().getView(0, null, chooser()).performClick();
		String model = MiscUtil.getCarTypes().get(0).getName();
		assertEquals(model, text(a, R.id.activity_regist_tv_cartype));
		type(a, R.id.activity_regist_et_yangzhengma, textTo(phone));
		type(a, R.id.activity_regist_et_psw, "pw1234");
		// The confirmation differs by one character, so the screen refuses locally with the
		// mismatch toast and sends nothing.
		type(a, R.id.activity_regist_et_psw2, "pw12345");
		click(a, R.id.activity_login_bt_regist);
		assertEquals(a.getString(R.string.psw_error), ShadowToast.getTextOfLatestToast());
		type(a, R.id.activity_regist_et_psw2, "pw1234");
		click(a, R.id.activity_login_bt_regist);
		waitUntil(a::isFinishing);
		// After registering, the login screen of the other package opens with the phone already
		// filled in.
		com.welberel.charge.activity.LoginActivity w = next(a, com.welberel.charge.activity.LoginActivity.class);
		assertEquals(phone, text(w, R.id.activity_login_et_phone));
		UserInfomation user = loginReply(phone, "pw1234").get(UserInfomation.class);
		// The server saved the id of row 0, the model chosen last.
		assertEquals(MiscUtil.getCarTypes().get(0).getId(), user.getCar_models());
	}

	@Test
	public void findPasswordSendsACodeSetsTheNewPasswordAndLogsInAnew() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "old123");
		// register consumed one code; it is kept so the wait below can tell when this screen has
		// had a new one sent.
		String used = textTo(phone);
		// The main screen stays open underneath; the end of the test checks that logging in again
		// does not finish it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPasswordActivity.class).putExtra("phone", phone);
		FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
		Button verify = a.findViewById(R.id.activity_findpsw_bt_verify);
		// Opening the screen with a phone extra sends a code without a tap: the button disables
		// and the server's last text to the phone changes.
		waitUntil(() -> !verify.isEnabled() && !used.equals(textTo(phone)));
		// A wrong code is refused by the server and the screen stays.
		type(a, R.id.activity_findpsw_et_yangzhengma, "0" + textTo(phone));
		type(a, R.id.activity_regist_et_psw, "new456");
		type(a, R.id.activity_regist_et_psw2, "new456");
		click(a, R.id.activity_findpsw_bt_submit);
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.activity_findpsw_et_yangzhengma, textTo(phone));
		click(a, R.id.activity_findpsw_bt_submit);
		waitUntil(a::isFinishing);
		// The login screen opens with the same phone carried over, so only the new password is
		// typed.
		LoginActivity login = next(a, LoginActivity.class);
		assertEquals(phone, text(login, R.id.activity_login_et_phone));
		type(login, R.id.activity_login_et_psw, "new456");
		click(login, R.id.activity_login_bt_login);
		waitUntil(login::isFinishing);
		assertEquals(phone, MiscUtil.getUserInfo().getPhone());
		assertFalse(main.isFinishing());
	}

	@Test
	public void accountShowsTheUserSwitchesAndLogsOut() throws Exception {
		UserInfomation user = TestSupport.loggedIn("pw1234");
		// A sticky broadcast is also delivered to receivers registered later, so the screens built
		// below receive it as soon as they register.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.setting_layout);
		// The account row lives in the settings page, which appears only after the tab click.
		waitUntil(() -> main.findViewById(R.id.my_fragment_rl_account) != null);
		click(main, R.id.my_fragment_rl_account);
		UserManager a = next(main, UserManager.class);
		String phone = user.getPhone();
		assertEquals(user.getName(), text(a, R.id.activity_user_mange_tv_username));
		// For 13912345678 the mask keeps 139, hides four digits and keeps 5678, giving
		// 139****5678.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
				text(a, R.id.activity_user_mange_tv_phone));
		click(a, R.id.qie);
		// Robolectric keeps one started-activity queue for the whole app, so main's shadow sees
		// what the account screen started.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.activity_user_info_bt_quit);
		// Quitting sets the stored user to an empty string and again opens the login screen.
		assertEquals("", MiscUtil.getUserInfoJson());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// opened again while logged out, the screen shows no user
		UserManager out = Robolectric.buildActivity(UserManager.class).setup().get();
		assertEquals("", text(out, R.id.activity_user_mange_tv_username));
	}

	@Test
	public void changePasswordIsCheckedByTheServerAndOnlyTheNewOneLogsIn() throws Exception {
		UserInfomation user = TestSupport.loggedIn("old123");
		UpdataPwd a = Robolectric.buildActivity(UpdataPwd.class).setup().get();
		type(a, R.id.username, "wrong1");
		type(a, R.id.password, "n&w 4=6");
		type(a, R.id.password_two, "n&w 4=6");
		click(a, R.id.over_button);
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The server refused the old password, so the screen stays open for another try.
		assertFalse(a.isFinishing());
		type(a, R.id.username, "old123");
		click(a, R.id.over_button);
		waitUntil(a::isFinishing);
		// After the change, the old password no longer logs in.
		assertFalse(loginReply(user.getPhone(), "old123").isSuc());
		// The whole new password is sent, though it holds form separators.
		assertFalse(loginReply(user.getPhone(), "n").isSuc());
		assertTrue(loginReply(user.getPhone(), "n&w 4=6").isSuc());
	}
}
