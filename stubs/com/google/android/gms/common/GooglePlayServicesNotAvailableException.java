// Stand-in for Google Play services' "not available" error (com.google.android.gms.*).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
