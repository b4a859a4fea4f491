// Stand-in for the Baidu Location SDK's com.baidu.location.LocationClientOption (not served).
package com.baidu.location;

/** Options of a LocationClient: output coordinate type, address wanted, GPS use and fix interval. */
public class LocationClientOption {

	/** "gcj02" (the SDK's default) or "bd09ll". */
	String coorType = "gcj02";
	/** Kept; the stand-in has no geocoder, so fixes carry no address. */
	boolean isNeedAddress;
	boolean openGps;
	/** Milliseconds between fixes; below 1000 gives a single fix. */
	int scanSpan;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
