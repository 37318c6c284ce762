// Stand-in for the Google Play services result callback type (com.google.android.gms.*).
package com.google.android.gms.common.api;

public interface ResultCallback {
}
