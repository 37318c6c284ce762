// Stand-in for Google Play services' "not available" error under its obfuscated name (com.google.android.gms.*).
package com.google.android.gms.common;

public class e extends GooglePlayServicesNotAvailableException {
}
