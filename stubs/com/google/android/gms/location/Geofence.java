// Stand-in for Google Play services' geofence and its builder (com.google.android.gms.*). The builder's two setters
// without arguments keep made-up names (a(), b()): the calls do not show which of its settings each one is.
package com.google.android.gms.location;

public interface Geofence {
    class Builder {
        public void setRequestId(String requestId) {
        }

        public void setCircularRegion(double latitude, double longitude, float radius) {
        }

        public void a() {
        }

        public void b() {
        }

        public Geofence build() {
            return new Geofence() {
            };
        }
    }
}
