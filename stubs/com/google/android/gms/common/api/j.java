// Stand-in for the Google Play services client type under its obfuscated name (com.google.android.gms.*).
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class j {
    public abstract boolean d();

    public abstract Context getContext();
}
