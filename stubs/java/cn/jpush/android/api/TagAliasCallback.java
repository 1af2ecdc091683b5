// Stand-in for JPush's TagAliasCallback: the answer to setAliasAndTags (code 0 = success, the alias and tags set).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
