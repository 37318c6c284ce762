package jp.co.cyberagent.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Location service event listener.
 *
 */
public interface LocationListener {

    /**
     * Receives each position update forwarded by the dispatcher, but only while this object is the
     * listener set on LocationHelper.
     */
    void onLocationChanged(Location location);

    /**
     * the connection was successful.
     */
    void onConnected(Bundle bundle);

    /**
     * the connection failed.
     */
    void onConnectionFailed(ConnectionResult connectionResult);

    /**
     * The connection was suspended.
     *
     * @param cause
     *     suspension cause code.
     */
    void onConnectionSuspended(int cause);
}
