// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Marker (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A point marker: shown on the map as a small view with its icon; a click on it reaches the map's OnMarkerClickListener. */
public final class Marker extends Overlay {

	final LatLng position;
	final BitmapDescriptor icon;
	private String title;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
		if (map != null) {
			map.onMarkerChanged(this);
		}
	}

	public String getTitle() {
		return title;
	}
}
