// Stand-in for a Google Play services pending result (com.google.android.gms.*, obfuscated names): geofencing is not
// rebuilt, so the result never arrives.
package com.google.android.gms.common.api;

public final class PendingResult {
    public void a(q callback) {
    }
}
