// Stand-in for Google Play services' geofence builder (com.google.android.gms.*, obfuscated names).
package com.google.android.gms.location;

public class f {
    public void a(String requestId) {
    }

    public void a(double latitude, double longitude, float radius) {
    }

    public void a() {
    }

    public void b() {
    }

    public f c() {
        return this;
    }
}
