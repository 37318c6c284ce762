// Stand-in for a Google Play services pending result (com.google.android.gms.*): geofencing is not rebuilt, so the
// result never arrives.
package com.google.android.gms.common.api;

public final class PendingResult {
    public void setResultCallback(ResultCallback callback) {
    }
}
