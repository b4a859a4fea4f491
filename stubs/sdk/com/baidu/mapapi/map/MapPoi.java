// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapPoi (not served). The stand-in map
// draws no points of interest, so OnMapClickListener.onMapPoiClick is never called.
package com.baidu.mapapi.map;

/** A point of interest on the base map. */
public final class MapPoi {

	private MapPoi() {
	}
}
