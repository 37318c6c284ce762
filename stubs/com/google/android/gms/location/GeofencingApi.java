// Stand-in for Google Play services' geofencing (com.google.android.gms.*, obfuscated names): fences are taken and
// never fire, as no device watches them.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.PendingResult;

import java.util.List;

public final class GeofencingApi {
    public PendingResult a(com.google.android.gms.common.api.j client, List<f> geofences, PendingIntent intent) {
        return new PendingResult();
    }

    public PendingResult a(com.google.android.gms.common.api.j client, PendingIntent intent) {
        return new PendingResult();
    }
}
