// Stand-in for Google Play services' geofencing (com.google.android.gms.*): fences are taken and never fire, as no
// device watches them.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

public final class GeofencingApi {
    public PendingResult addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
        return new PendingResult();
    }

    public PendingResult removeGeofences(GoogleApiClient client, PendingIntent intent) {
        return new PendingResult();
    }
}
