package com.example.chargetwo;

import static com.echongdian.charge.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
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
		TestSupport.waitUntil(() -> surface.getChildCount() >= 3);
	}
}
