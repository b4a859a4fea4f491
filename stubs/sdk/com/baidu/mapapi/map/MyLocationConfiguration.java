// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MyLocationConfiguration (not served).
package com.baidu.mapapi.map;

/** How the my-location layer draws: its mode, whether the icon turns with the direction, and the icon (null = a plain dot). */
public final class MyLocationConfiguration {

	public enum LocationMode {
		/** The layer shows the position; the map does not follow it. */
		NORMAL
	}

	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
