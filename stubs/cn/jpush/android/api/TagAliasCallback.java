// Stand-in for the JPush Android SDK (cn.jpush.android, not served here): answers setAliasAndTags
// (0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
