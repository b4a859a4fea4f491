// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (not served).
package cn.jpush.android.api;

import java.util.Set;

/** Result of an alias or tag change; code 0 is success. */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
