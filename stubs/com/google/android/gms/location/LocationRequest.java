// Stand-in for Google Play services' location request (com.google.android.gms.*). Its two setters without arguments
// keep made-up names (b(), c()): the calls do not show which of the request's settings each one is.
package com.google.android.gms.location;

public class LocationRequest {
    long interval = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public void setInterval(long intervalMs) {
        interval = intervalMs;
    }

    public void setFastestInterval(long fastestIntervalMs) {
    }

    public void b() {
    }

    public void c() {
    }
}
