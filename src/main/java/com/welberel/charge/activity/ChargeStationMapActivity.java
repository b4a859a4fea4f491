/*
 * Shows the charging stations as markers on a Baidu map. onCreate sets up the map and the marker
 * click handler, then calls fetchStations. fetchStations shows a progress dialog and calls the
 * station list API on a worker thread. On success it posts the list back to the main thread, where
 * addMarkers adds one marker per station that has coordinates and centers the map on the first of
 * them. Each marker carries its station id from addMarkers to the click handler.
 */
package com.welberel.charge.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.chargetwo.application.MyApplication;
import com.example.chargetwo.bean.ApiResponse;
import com.example.chargetwo.bean.ChargeAddressInfo;
import com.example.chargetwo.util.UIUtil;
import com.welberel.charge.api.ChargingApi;
import com.echongdian.charge.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充电站地图: 站点以标记显示, 点击标记进入该站的充电桩列表
 */
public class ChargeStationMapActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_charge_station_map);
		super.onCreate(savedInstanceState);
		setTitle();
		mMapView = (MapView) findViewById(R.id.activity_charge_station_map_mv);
		mBaiduMap = mMapView.getMap();
		// The zoom is set before any marker exists. addMarkers later changes only the map center,
		// so this zoom level stays.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13.0f));
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// 标记的 title 是站点 id
				ChargeStakeListActivity.startActivity(marker.getTitle());
				// Returning true marks the click as handled, so the map runs no default action for
				// the marker.
				return true;
			}
		});
		fetchStations();
	}

	@Override
	public void setTitle() {
		((TextView) findViewById(R.id.title)).setText(R.string.charge_station_map_title);
	}

	/**
	 * 获取充电站列表
	 */
	private void fetchStations() {
		final ProgressDialog pd = UIUtil.showProgress(getString(R.string.uploading));
		MyApplication.submit(new Runnable() {
			@Override
			public void run() {
				ChargingApi api = new ChargingApi();
				Map<String, String> params = new HashMap<String, String>();
				// page 与 pageSize 为 "0" 时返回全部站点
				params.put("page", "0");
				params.put("pageSize", "0");
				try {
					final ApiResponse res = api.stationList(params);
					// If the response is not a success, only its message is shown and no markers
					// are added.
					if (res.isSuc()) {
						// Map overlays are added on the main thread, so the parsed list is posted
						// there instead of being used on this worker.
						MyApplication.post(new Runnable() {
							@Override
							public void run() {
								addMarkers(res.getList(ChargeAddressInfo.class));
							}
						});
					} else {
						UIUtil.toastShort(res.getMessage());
					}
				} catch (Exception e) {
					UIUtil.toastShort(e.getMessage());
					e.printStackTrace();
				} finally {
					// The finally block closes the dialog whether the call succeeded, failed or
					// threw.
					pd.dismiss();
				}
			}
		});
	}

	private void addMarkers(List<ChargeAddressInfo> stations) {
		if (stations == null) {
			return;
		}
		// A single icon descriptor is shared by all markers instead of being loaded once per
		// station.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.charge_e);
		LatLng first = null;
		for (ChargeAddressInfo station : stations) {
			String lat = station.getLat();
			String lng = station.getLng();
			// 没有坐标的站点不显示
			if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
				continue;
			}
			// Non-empty strings are parsed as decimal degrees. For example, lat "31.23" and lng
			// "121.47" give LatLng(31.23, 121.47).
			LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			OverlayOptions options = new MarkerOptions().position(point).icon(bitmap).zIndex(9);
			Marker marker = (Marker) mBaiduMap.addOverlay(options);
			marker.setTitle(station.getStation_id());
			// Stations are checked in list order, so the first station that has both coordinates
			// sets the center, even if earlier entries were skipped.
			if (first == null) {
				first = point;
			}
		}
		// 地图移到第一个站点
		if (first != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(first));
		}
	}

	/**
	 * The MapView does not follow the activity lifecycle by itself, so the activity passes resume,
	 * pause and destroy on to it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
