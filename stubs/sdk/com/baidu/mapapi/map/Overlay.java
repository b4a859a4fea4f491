// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Overlay (not served).
package com.baidu.mapapi.map;

/** Something drawn on a map; it belongs to the map that added it. */
public abstract class Overlay {

	BaiduMap map;
	int zIndex;
}
