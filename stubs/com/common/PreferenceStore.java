// Stand-in for an outside analytics SDK's session object (com.common): every call is taken and does nothing visible.
package com.common;

import android.app.Activity;

public final class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public void initialize() {
    }

    public void setActivity(Activity activity) {
    }

    public void resume() {
    }
}
