/*
 * Keeps one shared Play services client for location: connect builds it with the single static
 * instance as connection and failure callbacks, and disconnect unregisters them and drops the
 * client. Events reach the listener set by setListener through the inherited notify methods, and
 * are dropped while no listener is set.
 */
package jp.co.cyberagent.location;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public final class LocationHelper extends GoogleLocationClient {

    /** the instance object. */
    protected static LocationHelper instance = new LocationHelper();

    /**
     * disconnect play services and dispose the client.
     */
    public static void disconnect() {
        if (null != client) {
            client.unregisterConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) instance);
            client.unregisterConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) instance);
            client.disconnect();
            // Clearing the field makes a repeated disconnect call do nothing.
            client = null;
        }
    }

    /**
     * connect play services.
     *
     * @param context
     *     context object.
     */
    public static void connect(Context context) {
        // Any earlier client is torn down first, so only one client and one set of callbacks are
        // registered at a time.
        disconnect();
        client = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) instance).addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) instance).build();
        client.connect();
    }

    /**
     * set listener.
     *
     * @param value
     *     the delegate object.
     */
    public static void setListener(LocationListener value) {
        listener = value;
    }
}
