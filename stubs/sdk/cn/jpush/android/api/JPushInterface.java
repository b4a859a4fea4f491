// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (not served; no push service
// here). The alias is kept in the shared preferences "jpush_stub" under "alias"; page statistics
// go to the log (tag "JPush") instead of the push server.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

	private static final String PREFS = "jpush_stub";
	private static final String KEY_ALIAS = "alias";

	private static String resumedPage;
	private static long resumedAt;

	/** Starts timing the page that context shows. */
	public static void onResume(Context context) {
		resumedPage = context.getClass().getName();
		resumedAt = System.currentTimeMillis();
	}

	/** Reports how long the page that context shows was in front. */
	public static void onPause(Context context) {
		String page = context.getClass().getName();
		if (page.equals(resumedPage)) {
			Log.i("JPush", "page " + page + " shown " + (System.currentTimeMillis() - resumedAt) + " ms");
			resumedPage = null;
		}
	}

	/**
	 * Binds this device to the alias (an empty alias removes the binding) and reports code 0 to the
	 * callback on the main thread.
	 */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		if (alias == null || alias.length() == 0) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ALIAS).commit();
		} else {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ALIAS, alias).commit();
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}
}
