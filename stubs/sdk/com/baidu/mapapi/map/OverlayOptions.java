// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.OverlayOptions (not served).
package com.baidu.mapapi.map;

/** Describes an overlay; BaiduMap.addOverlay makes the overlay from it. */
public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
