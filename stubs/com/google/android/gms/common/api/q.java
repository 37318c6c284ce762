// Stand-in for the Google Play services result callback type (com.google.android.gms.*, obfuscated names).
package com.google.android.gms.common.api;

public interface q {
}
