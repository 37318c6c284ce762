// Stand-in for Google Play services' availability check (com.google.android.gms.*): the stand-in services are always
// there, so it answers 0 (available).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
