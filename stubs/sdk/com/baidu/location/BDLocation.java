// Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation (not served; no device here).
package com.baidu.location;

/** One position fix: point in degrees and accuracy radius in metres. */
public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	void setRadius(float radius) {
		this.radius = radius;
	}
}
