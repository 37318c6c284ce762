// Stand-in for Google Play services' location listener (com.google.android.gms.*, obfuscated names).
package com.google.android.gms.location;

import android.location.Location;

public interface j {
    void onLocationChanged(Location location);
}
