// Stand-in for Google Play services' fused location provider (com.google.android.gms.*): while the client stays
// connected, it hands the LocationManager's newest last known location to the listener on the main looper, at once
// and then at every interval of the request.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!client.isConnected()) {
                    return;
                }
                Location location = lastKnownLocation(client.getContext());
                if (location != null) {
                    listener.onLocationChanged(location);
                }
                handler.postDelayed(this, request.interval);
            }
        });
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // a provider whose permission the app lacks gives no location
            }
        }
        return newest;
    }
}
