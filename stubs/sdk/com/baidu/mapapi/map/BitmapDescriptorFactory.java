// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory (not served).
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * Loads the drawable resource through the context given to SDKInitializer. An image resource
	 * is decoded; any other drawable is drawn into a bitmap of its own size.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		Resources res = SDKInitializer.getContext().getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId);
		if (bitmap == null) {
			Drawable d = res.getDrawable(resourceId);
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 1;
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 1;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bitmap));
		}
		return new BitmapDescriptor(bitmap);
	}
}
