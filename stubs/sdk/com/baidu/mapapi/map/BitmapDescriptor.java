// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BitmapDescriptor (not served).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** An icon image for markers and the my-location layer. */
public final class BitmapDescriptor {

	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
