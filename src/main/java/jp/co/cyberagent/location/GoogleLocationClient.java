package jp.co.cyberagent.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import jp.co.cyberagent.adtech.net.Config;

/**
 * Receives the client callbacks and forwards each one to the static dispatcher methods, so
 * whatever listener is set on LocationHelper sees them.
 */
public class GoogleLocationClient extends LocationDispatcher implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, jp.co.cyberagent.location.LocationListener, com.google.android.gms.location.LocationListener {

    /**
     * client object for google location.
     */
    protected static GoogleApiClient client = null;

    /**
     * The connection was successful.
     *
     * @param bundle
     *     bundle object.
     */
    public void onConnected(Bundle bundle) {

        LocationRequest request = LocationRequest.create();

        // Both values are read from Config, falling back to 100 and 1000000 as defaults.
        long interval = Config.getLong("google-gps-fastestInterval", 100L);
        request.setFastestInterval(interval);
        interval = Config.getLong("google-gps-interval", 1000000L);
        request.setInterval(interval);

        request.b();
        // Updates are delivered to this object, and its onLocationChanged forwards them to the
        // listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(client, request, this);

        // The listener hears of the connection only after the update request has been issued.
        LocationHelper.notifyConnected(bundle);
    }

    /**
     * the connection failed.
     *
     * @param connectionResult
     *     fail reason.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LocationHelper.notifyConnectionFailed(connectionResult);
    }

    /**
     * the connection was suspended.
     *
     * @param cause
     *     suspension cause code.
     */
    public void onConnectionSuspended(int cause) {
        LocationHelper.notifyConnectionSuspended(cause);
    }

    /**
     * there is a change in position.
     *
     * @param location
     *     location object.
     */
    public void onLocationChanged(Location location) {
        LocationHelper.notifyLocationChanged(location);
    }
}
