// Stand-in for Google Play services' availability check (com.google.android.gms.*, obfuscated names): the stand-in
// services are always there, so it answers 0 (available).
package com.google.android.gms.common;

import android.content.Context;

public final class g {
    private g() {
    }

    public static int a(Context context) {
        return 0;
    }
}
