// Stand-in for Google Play services' "repairable" error (com.google.android.gms.*).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
