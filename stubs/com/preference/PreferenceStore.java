// Stand-in for an outside analytics SDK's cache object (com.preference): every call is taken and does nothing visible.
package com.preference;

import android.app.Activity;

public final class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getAppCacheInstance() {
        return INSTANCE;
    }

    public void set(String key, String value) {
    }

    public void setOnActityContext(Activity activity) {
    }
}
