// Stand-in for Google Play services' connection result (com.google.android.gms.*): the stand-in connections never
// fail, so it only serves as a type.
package com.google.android.gms.common;

public class ConnectionResult {
}
