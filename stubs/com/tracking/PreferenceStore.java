// Stand-in for an outside screen-tracking SDK (com.tracking): screens are taken and nothing is sent.
package com.tracking;

public final class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public void trackScreen(String screen) {
    }
}
