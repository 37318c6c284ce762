// Stand-in for an ad SDK's shutdown hook: does nothing.
package com.ad_stir;

import android.app.Activity;

public final class AdstirTerminate {
    private AdstirTerminate() {
    }

    public static void init(Activity activity) {
    }
}
