// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient (not served; no device
// here). The device position is a setting: system properties charge.lat and charge.lng, in
// BD-09 degrees (default 30.5728, 104.0668).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * While started, delivers fixes to the registered listeners on the main thread: one at once, then
 * one every scan span when the span is 1000 ms or more. Each fix reads the position setting again,
 * in the option's coordinate type; the accuracy is 10 m with GPS open, 40 m otherwise.
 */
public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation loc = new BDLocation();
			loc.setLatitude(Double.parseDouble(System.getProperty("charge.lat", "30.5728")));
			loc.setLongitude(Double.parseDouble(System.getProperty("charge.lng", "104.0668")));
			if (!"bd09ll".equals(option.coorType)) {
				loc = getBDLocationInCoorType(loc, "bd09ll2gcj");
			}
			loc.setRadius(option.openGps ? 10f : 40f);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(loc);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/** The stand-in binds no location service, so it keeps no context. */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Converts a location between coordinate systems; "bd09ll2gcj" turns BD-09 degrees into GCJ-02
	 * with the public formula. Returns null for any other type.
	 */
	public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
		if (!"bd09ll2gcj".equals(coorType)) {
			return null;
		}
		double x = location.getLongitude() - 0.0065;
		double y = location.getLatitude() - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
		BDLocation out = new BDLocation();
		out.setLongitude(z * Math.cos(theta));
		out.setLatitude(z * Math.sin(theta));
		out.setRadius(location.getRadius());
		return out;
	}
}
