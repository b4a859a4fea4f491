// Stand-in for the Baidu Navigation SDK's com.baidu.navisdk.adapter.BaiduNaviManager (not served;
// no navigation engine here).
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

/**
 * Navigation entry. init prepares the navigation data folder and reports to its listener on the
 * main thread; launchNavigator checks the route nodes and hands over to the RoutePlanListener on
 * the main thread.
 */
public class BaiduNaviManager {

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Makes the folder appFolderName under sdcardRootPath (the app's files folder when the path is
	 * null) and reports initStart, onAuthResult and then initSuccess, or initFailed when the folder
	 * cannot be made. The stand-in speaks no guidance, so the TTS callback is not called.
	 */
	public void init(Activity activity, String sdcardRootPath, String appFolderName,
			final NaviInitListener listener, BNOuterTTSPlayerCallback ttsCallback) {
		File root = sdcardRootPath != null ? new File(sdcardRootPath) : activity.getFilesDir();
		final File folder = new File(root, appFolderName);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.initStart();
				if (folder.isDirectory() || folder.mkdirs()) {
					listener.onAuthResult(0, "");
					listener.initSuccess();
				} else {
					listener.initFailed();
				}
			}
		});
	}

	/**
	 * Plans a route through the nodes. It needs at least two nodes, each with a latitude in
	 * [-90, 90] and a longitude in [-180, 180]; otherwise the listener gets onRoutePlanFailed.
	 * Returns whether planning started.
	 */
	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
			boolean isGPSNav, final RoutePlanListener listener) {
		boolean valid = nodes != null && nodes.size() >= 2;
		for (int i = 0; valid && i < nodes.size(); i++) {
			BNRoutePlanNode n = nodes.get(i);
			valid = n != null && Math.abs(n.getLatitude()) <= 90 && Math.abs(n.getLongitude()) <= 180;
		}
		final boolean planned = valid;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (planned) {
					listener.onJumpToNavigator();
				} else {
					listener.onRoutePlanFailed();
				}
			}
		});
		return planned;
	}
}
