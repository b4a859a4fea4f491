// Stand-in for the Baidu Navigation SDK's com.baidu.navisdk.adapter.BNRoutePlanNode (not served).
package com.baidu.navisdk.adapter;

import java.io.Serializable;

/**
 * A route point: longitude, latitude (degrees) and name. The stand-in's navigation reads no
 * description, and takes every point as given in the coordinate type the app names (GCJ-02 or
 * BD-09 degrees).
 */
public class BNRoutePlanNode implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum CoordinateType {
		GCJ02, BD09LL
	}

	private final double longitude;
	private final double latitude;
	private final String name;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description,
			CoordinateType coordinateType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}
}
