package jp.co.cyberagent.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Holds the single static listener and forwards events to it. Each notify method drops the event
 * when no listener is set, so events before setListener are lost, not queued.
 */
public class LocationDispatcher {

    /**
     * the delegate object.
     */
    protected static LocationListener listener = null;

    /**
     * receiving successful connection.
     *
     * @param bundle
     *     bundle object.
     */
    protected static void notifyConnected(Bundle bundle) {
        // LocationHelper.listener is the same static field declared here, reached through the
        // subclass.
        if (null != LocationHelper.listener) {
            LocationHelper.listener.onConnected(bundle);
        }
    }

    /**
     * receiving connection failure.
     *
     * @param connectionResult
     *     connection failure reason codes.
     */
    protected static void notifyConnectionFailed(ConnectionResult connectionResult) {
        // A failure with no listener set is dropped silently.
        if (null != LocationHelper.listener) {
            LocationHelper.listener.onConnectionFailed(connectionResult);
        }
    }

    /**
     * receiving connection intermission notification.
     *
     * @param cause
     *     code of the error reason.
     */
    protected static void notifyConnectionSuspended(int cause) {
        if (null != LocationHelper.listener) {
            LocationHelper.listener.onConnectionSuspended(cause);
        }
    }

    /**
     * receiving location change notification.
     *
     * @param location
     *     location object.
     */
    protected static void notifyLocationChanged(Location location) {
        // Every position update is checked for a listener, so clearing it mid-stream takes effect
        // on the next update.
        if (null != LocationHelper.listener) {
            LocationHelper.listener.onLocationChanged(location);
        }
    }
}
