// Stand-in for Google Play services' location entry point (com.google.android.gms.*, obfuscated names).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api a = new Api();
    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
