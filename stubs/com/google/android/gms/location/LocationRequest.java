// Stand-in for Google Play services' location request (com.google.android.gms.*, obfuscated names).
package com.google.android.gms.location;

public class LocationRequest {
    long interval = 3600000L;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public void a(long intervalMs) {
        interval = intervalMs;
    }

    public void b(long fastestIntervalMs) {
    }

    public void b() {
    }

    public void c() {
    }
}
