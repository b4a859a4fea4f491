/*
 * Runs the account screens against the test server, and each test first registers or logs in a
 * user through TestSupport. Typing, clicking and following a started intent use the helpers of
 * com.example.chargetwo.AccountsTest. textTo reads the last text message the server sent to a
 * phone, which lets a test notice a new code or learn a new password. Outcomes are checked through
 * loginReply on the server, the user MiscUtil has stored, and the alias kept in the jpush_stub
 * preferences.
 */
package com.welberel.charge.activity;

import static com.echongdian.charge.TestSupport.loginReply;
import static com.echongdian.charge.TestSupport.text;
import static com.echongdian.charge.TestSupport.textTo;
import static com.echongdian.charge.TestSupport.waitUntil;
import static com.example.chargetwo.AccountsTest.click;
import static com.example.chargetwo.AccountsTest.next;
import static com.example.chargetwo.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.echongdian.charge.R;
import com.echongdian.charge.TestSupport;
import com.example.chargetwo.bean.UserInfomation;
import com.example.chargetwo.util.Constant;
import com.example.chargetwo.util.MiscUtil;
import com.example.chargetwo.util.SpUtil;
import com.welberel.charge.bean.QHbean;
import com.welberel.charge.util.AUtils;
import com.welberel.charge.view.SideBar;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Welberel account screens: login, find and reset password, account, change password and phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** The push alias the JPush stand-in keeps. */
	static String alias() {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
		// Gives null when no alias is stored, which the switch-user test asserts.
		return sp.getString("alias", null);
	}

	@Test
	public void loginStoresTheUserSetsTheAliasAndOpensHome() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "pw1234");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.activity_login_et_phone, phone);
		type(a, R.id.activity_login_et_psw, "pw1234");
		click(a, R.id.activity_login_bt_login);
		// The alias is set after the login reply arrives, so the test waits for it before reading
		// the stored user.
		waitUntil(() -> alias() != null);
		UserInfomation user = MiscUtil.getUserInfo();
		assertEquals(phone, user.getPhone());
		assertEquals(user.getId(), alias());
		assertTrue(a.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findPasswordTextsANewPasswordAndReturnsToTheLogin() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "old123");
		// The last text before the request is kept, so a newly sent code can be told apart from
		// it.
		String used = textTo(phone);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.activity_login_et_phone, phone);
		click(login, R.id.activity_login_tv_foget_psw);
		FindPswActivity a = next(login, FindPswActivity.class);
		Button verify = a.findViewById(R.id.activity_findpsw_bt_verify);
		// Waits until the verify button is disabled and a new text has reached the phone.
		waitUntil(() -> !verify.isEnabled() && !used.equals(textTo(phone)));
		String code = textTo(phone);
		type(a, R.id.activity_findpsw_et_yangzhengma, code);
		click(a, R.id.activity_findpsw_bt_submit);
		waitUntil(a::isFinishing);
		// After submitting, LoginActivity opens again with the phone already filled in.
		LoginActivity again = next(a, LoginActivity.class);
		assertEquals(phone, text(again, R.id.activity_login_et_phone));
		assertFalse(loginReply(phone, "old123").isSuc());
		// The server texts the new password. Only that password logs in; the old one is refused.
		assertTrue(loginReply(phone, textTo(phone)).isSuc());
	}

	@Test
	public void resetPasswordSendsACodeAndTheServerTextsANewPassword() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.register(phone, "old123");
		String used = textTo(phone);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPswActivity.class).putExtra("phone", phone);
		ResetPswActivity a = Robolectric.buildActivity(ResetPswActivity.class, intent).setup().get();
		assertEquals(phone, text(a, R.id.activity_findpsw_tv_phone));
		Button verify = a.findViewById(R.id.activity_findpsw_bt_verify);
		waitUntil(() -> !verify.isEnabled() && !used.equals(textTo(phone)));
		String code = textTo(phone);
		// An extra digit makes the code wrong, so it must be refused.
		type(a, R.id.activity_findpsw_et_yangzhengma, code + "9");
		click(a, R.id.activity_findpsw_bt_submit);
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.activity_findpsw_et_yangzhengma, code);
		click(a, R.id.activity_findpsw_bt_submit);
		// A correct code makes the server text a new password, which replaces the code as the last
		// message.
		waitUntil(() -> !code.equals(textTo(phone)));
		assertTrue(loginReply(phone, textTo(phone)).isSuc());
	}

	@Test
	public void switchUserClearsTheAliasAndTheStoredUser() throws Exception {
		UserInfomation user = TestSupport.loggedIn("pw1234");
		AUtils.setAlias(user.getId());
		UserManageActivity a = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		String phone = user.getPhone();
		// The account screen masks the phone the same way, keeping the first three digits and the
		// digits from index 7 on.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
				text(a, R.id.activity_user_mange_tv_phone));
		click(a, R.id.activity_user_manage_rl_change_user);
		assertNull(alias());
		// After the switch, the stored user is the empty string.
		assertEquals("", MiscUtil.getUserInfoJson());
		assertTrue(a.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordIsCheckedByTheServerAndOnlyTheNewOneLogsIn() throws Exception {
		UserInfomation user = TestSupport.loggedIn("old123");
		ModifyPswActivity a = Robolectric.buildActivity(ModifyPswActivity.class).setup().get();
		type(a, R.id.activity_modify_psw_et_old_psw, "wrong1");
		type(a, R.id.activity_modify_psw_et_new_psw, "n&w 4=6");
		type(a, R.id.activity_modify_psw_et_new_psw2, "n&w 4=6");
		click(a, R.id.activity_update_psw_bt_submit);
		// A wrong old password is refused and the screen stays open.
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		type(a, R.id.activity_modify_psw_et_old_psw, "old123");
		click(a, R.id.activity_update_psw_bt_submit);
		waitUntil(a::isFinishing);
		assertFalse(loginReply(user.getPhone(), "old123").isSuc());
		// The whole new password is sent, though it holds form separators.
		assertFalse(loginReply(user.getPhone(), "n").isSuc());
		assertTrue(loginReply(user.getPhone(), "n&w 4=6").isSuc());
	}

	@Test
	public void changePhoneWithTheAreaPickedFromTheGroupedList() throws Exception {
		TestSupport.loggedIn("pw1234");
		ModifyPhoneActivity a = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
		click(a, R.id.activity_modify_phone_rl_choose_qh);
		// The picker is started for a result. Its intent is replayed into ChooseQHActivity, and
		// its result is fed back further down.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		ChooseQHActivity qh = Robolectric.buildActivity(ChooseQHActivity.class, pick).setup().get();
		ExpandableListView list = qh.getExpandableListView();
		// its menu is the app's own (the menu key's call)
		Menu menu = new RoboMenu(qh);
		qh.onCreateOptionsMenu(menu);
		assertEquals("设置", menu.getItem(0).getTitle().toString());
		// The list comes from the server, is cached, and is shown grouped by first letter in order.
		waitUntil(() -> list.isGroupExpanded(0));
		List<QHbean> areas = JSON.parseArray(new SpUtil(qh).getString(Constant.TEL_LIST_INFO), QHbean.class);
		String groups = "";
		int rows = 0;
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			String letter = (String) list.getExpandableListAdapter().getGroup(g);
			// Starting from the empty string, each group's letter must sort after the previous
			// one, so the groups ascend strictly and no letter repeats.
			assertTrue(groups.compareTo(letter) < 0);
			groups = letter;
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++, rows++)
				assertEquals(letter, ((QHbean) list.getExpandableListAdapter().getChild(g, c)).getFirstletter());
		}
		// The rows across all groups add up to the cached list's size.
		assertEquals(areas.size(), rows);
		// The side bar jumps to the touched letter's group, whose areas can then be picked.
		SideBar bar = qh.findViewById(R.id.sidebar);
		int g = 4;
		// y is the middle of the letter's band, with the bar's height split evenly over
		// SideBar.LETTERS. For example, a letter at index 4 with 20 px bands gives y = 4.5 × 20 =
		// 90.
		float y = (Arrays.asList(SideBar.LETTERS).indexOf(list.getExpandableListAdapter().getGroup(g)) + 0.5f)
				* bar.getHeight() / SideBar.LETTERS.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, y, 0));
		int top = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		// The list has jumped once the group's header is the first visible row.
		waitUntil(() -> list.getFirstVisiblePosition() == top);
		// Flat position top + 1 is the group's first child, the same area that is read on the next
		// line.
		list.performItemClick(list.getChildAt(1), top + 1, 0);
		QHbean area = (QHbean) list.getExpandableListAdapter().getChild(g, 0);
		// The picker's result code and intent are handed back to ModifyPhoneActivity as an
		// activity result.
		shadowOf(a).receiveResult(pick, shadowOf(qh).getResultCode(), shadowOf(qh).getResultIntent());
		// The label shows the area's name followed by its first letter.
		assertEquals(area.getName() + area.getFirstletter(), text(a, R.id.activity_modify_phone_tv_qh));
		String phone = TestSupport.newPhone();
		type(a, R.id.activity_modify_phone_et_new_phone, phone);
		click(a, R.id.activity_modify_phone_bt_next);
		waitUntil(a::isFinishing);
		// A login with the new phone returns info whose area is the picked area's id.
		assertEquals(area.getId(), JSON.parseObject(loginReply(phone, "pw1234").getInfo()).getString("area"));
	}
}
