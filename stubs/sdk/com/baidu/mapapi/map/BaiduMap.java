// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BaiduMap (not served; no renderer here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map controller of a MapView. It keeps the map status (centre and zoom), the markers, the
 * my-location layer and the click listeners; its MapView's surface draws from this state.
 */
public class BaiduMap {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapSurface surface;
	/** The SDK's initial view: central Beijing at zoom 12. */
	private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
	final List<Marker> markers = new ArrayList<Marker>();
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;

	BaiduMap(MapSurface surface) {
		this.surface = surface;
		surface.map = this;
	}

	MapStatus status() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		surface.refresh();
	}

	/** The stand-in does not animate: the new status applies at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** Adds the overlay the options describe; a marker shows as a view on the map. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		if (overlay instanceof Marker) {
			markers.add((Marker) overlay);
			surface.addMarker((Marker) overlay);
		}
		return overlay;
	}

	/** Removes every overlay. */
	public void clear() {
		for (Marker m : markers) {
			m.map = null;
		}
		markers.clear();
		surface.removeAllViews();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		surface.refresh();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		surface.refresh();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		surface.refresh();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	void performMarkerClick(Marker marker) {
		if (onMarkerClickListener != null) {
			onMarkerClickListener.onMarkerClick(marker);
		}
	}

	void performMapClick(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	void onMarkerChanged(Marker marker) {
		surface.updateMarker(marker);
	}

	/** Called by MapView.onDestroy: drops overlays, location data and listeners. */
	void destroy() {
		clear();
		myLocationData = null;
		onMarkerClickListener = null;
		onMapClickListener = null;
	}
}
