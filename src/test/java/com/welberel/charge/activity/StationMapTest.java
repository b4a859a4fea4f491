/*
 * Follows the Home cha button through three screens, building each from the intent the previous
 * one started: the station map with its markers, a station's stake list and one stake's detail. It
 * then checks the second stake's data as served by the test server.
 */
package com.welberel.charge.activity;

import static com.echongdian.charge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.echongdian.charge.R;
import com.echongdian.charge.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home "cha" button: station map, a station's stake list, a stake's detail. */
@RunWith(RobolectricTestRunner.class)
public class StationMapTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void stationMapToStakeListToStakeDetail() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.activity_home_bt_cha).performClick();
		ChargeStationMapActivity map = Robolectric.buildActivity(ChargeStationMapActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ViewGroup surface = (ViewGroup) ((MapView) map.findViewById(R.id.activity_charge_station_map_mv)).getChildAt(0);
		// The map's first child holds one view per marker, each tagged with its Marker; four are
		// expected once the stations load.
		TestSupport.waitUntil(() -> surface.getChildCount() == 4);
		// Clicks the marker titled 1, whose station's stake list is opened next.
		for (int i = 0; i < surface.getChildCount(); i++)
			if ("1".equals(((Marker) surface.getChildAt(i).getTag()).getTitle()))
				surface.getChildAt(i).performClick();

		ChargeStakeListActivity list = Robolectric.buildActivity(ChargeStakeListActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.activity_stake_list_lv);
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 3);
		// getView builds the second row outside the list. Clicking it still opens the detail, so
		// the row view itself carries the click listener rather than relying on the list's item
		// click.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("CHARGEPT:510105000102", text(row, R.id.item_stake_info_tv_no));
		assertEquals("天府广场充电站", text(row, R.id.item_stake_info_tv_station));
		row.performClick();

		ChargeStakeDetailActivity detail = Robolectric.buildActivity(ChargeStakeDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The detail fills in after its request returns; a filled code is taken as the sign that
		// loading has finished.
		TestSupport.waitUntil(() -> text(detail, R.id.activity_charge_stake_detail_tv_code).length() > 0);
		assertEquals("电桩CHARGEPT:510105000102", text(detail, R.id.title));
		assertEquals("CHARGEPT:510105000102", text(detail, R.id.activity_charge_stake_detail_tv_code));
		assertEquals("成都市青羊区天府广场地下停车场B2", text(detail, R.id.activity_charge_stake_detail_tv_address));
		assertEquals("快充", text(detail, R.id.activity_charge_stake_detail_tv_type));
		assertEquals("1.20元/度", text(detail, R.id.activity_charge_stake_detail_tv_price));
		assertEquals("故障", text(detail, R.id.activity_charge_stake_detail_tv_status));
		assertEquals("0次", text(detail, R.id.activity_charge_stake_detail_tv_times));
	}
}
