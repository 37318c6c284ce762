// Stand-in for Google Play services' location entry point under its other obfuscated name (com.google.android.gms.*).
package com.google.android.gms.location;

public final class k {
    public static final FusedLocationProviderApi b = LocationServices.b;
    public static final GeofencingApi c = new GeofencingApi();

    private k() {
    }
}
