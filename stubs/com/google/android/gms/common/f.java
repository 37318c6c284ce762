// Stand-in for Google Play services' "repairable" error under its obfuscated name (com.google.android.gms.*).
package com.google.android.gms.common;

public class f extends GooglePlayServicesRepairableException {
}
