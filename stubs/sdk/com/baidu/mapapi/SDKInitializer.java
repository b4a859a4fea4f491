// Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer (not served; no renderer here).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Keeps the application context the map classes work with (BitmapDescriptorFactory loads
 * resources through it).
 */
public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize; IllegalStateException before it. */
	public static Context getContext() {
		if (sContext == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
		}
		return sContext;
	}
}
