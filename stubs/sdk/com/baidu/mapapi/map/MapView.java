// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapView (not served; no renderer here).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The map view. Child 0 is the map surface (markers and the my-location layer), child 1 the zoom
 * control (+ / -). Apps may remove child 1 to hide the control.
 */
public class MapView extends FrameLayout {

	private final MapSurface surface;
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new MapSurface(context);
		map = new BaiduMap(surface);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout zoom = new LinearLayout(context);
		zoom.setOrientation(LinearLayout.VERTICAL);
		zoom.addView(zoomButton(context, "+", 1f));
		zoom.addView(zoomButton(context, "-", -1f));
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
		int margin = (int) (12 * getResources().getDisplayMetrics().density);
		lp.setMargins(margin, margin, margin, margin);
		addView(zoom, lp);
	}

	private TextView zoomButton(Context context, String text, final float step) {
		TextView tv = new TextView(context);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		tv.setText(text);
		tv.setTextSize(20);
		tv.setTextColor(Color.DKGRAY);
		tv.setBackgroundColor(0xEEFFFFFF);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.status().zoom + step));
			}
		});
		return tv;
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Resumes drawing after onPause and redraws from the current state. */
	public void onResume() {
		surface.setPaused(false);
	}

	/** Stops redrawing until onResume. */
	public void onPause() {
		surface.setPaused(true);
	}

	/** Releases the map: overlays, listeners and child views are dropped. */
	public void onDestroy() {
		map.destroy();
		removeAllViews();
	}
}
