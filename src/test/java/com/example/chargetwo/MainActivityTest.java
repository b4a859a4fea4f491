/*
 * Checks how MainActivity starts and how it recreates, against the server that TestSupport starts
 * once for the class. Each test sends the sticky connectivity broadcast before building the
 * activity. The first test checks the three tab labels and waits for the map surface to gain
 * children. The second switches to the settings tab, recreates the activity and uses shown() to
 * check that the content still holds two fragments with one visible.
 */
package com.example.chargetwo;

import static com.echongdian.charge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.echongdian.charge.R;
import com.echongdian.charge.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void startsWithThreeTabsAndTheStationMap() {
		// The device sends its network state as a sticky broadcast; the map tab loads on it.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("找电站", text(a, R.id.course_text));
		assertEquals("扫码充电", text(a, R.id.found_text));
		assertEquals("我的", text(a, R.id.setting_text));
		final ViewGroup surface = (ViewGroup) ((MapView) a.findViewById(R.id.b_map)).getChildAt(0);
		// Three or more children on the map's surface view mean the station markers have been
		// drawn.
		TestSupport.waitUntil(() -> surface.getChildCount() >= 3);
	}

	@Test
	public void recreatedAfterRotationKeepsOneFragmentPerTab() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.setting_layout).performClick();
		// Idling runs the fragment transaction that the click posted, so the settings fragment is
		// attached before recreate().
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate();
		MainActivity a = c.get();
		ViewGroup content = a.findViewById(R.id.content);
		// A count of two means the restored fragments were reused rather than added a second time.
		// After recreation the map tab is the one shown again.
		assertEquals(2, content.getChildCount());
		assertEquals(R.id.b_map, shown(content));
		a.findViewById(R.id.setting_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, content.getChildCount());
		assertEquals(R.id.my_fragment_rl_account, shown(content));
	}

	/** Which of the two tab views the one visible fragment holds. */
	private static int shown(ViewGroup content) {
		View only = null;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				// This fails the test as soon as a second child is visible, so the loop yields the
				// single visible child.
				assertEquals(null, only);
				only = content.getChildAt(i);
			}
		// The visible child is identified by whether it contains the map view. Any other visible
		// child counts as the account tab.
		return only.findViewById(R.id.b_map) != null ? R.id.b_map : R.id.my_fragment_rl_account;
	}
}
