/*
 * Checks LocationHelper's connect and disconnect cycle under Robolectric. A static listener
 * collects events while fixes are simulated on the platform LocationManager before, during and
 * after the connection.
 */
package jp.co.cyberagent.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * The fix simulated before connect is delivered right after "connected", and the next fix
     * arrives while connected. The fix simulated after disconnect is never delivered, and no
     * failure or suspension event occurs.
     */
    @Test
    public void connectDeliversConnectedThenFixesUntilDisconnect() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<String>();
        LocationHelper.setListener(new LocationListener() {
            public void onLocationChanged(Location location) {
                events.add(location.getLatitude() + "," + location.getLongitude());
            }

            public void onConnected(Bundle bundle) {
                events.add("connected");
            }

            public void onConnectionFailed(ConnectionResult connectionResult) {
                events.add("failed");
            }

            public void onConnectionSuspended(int cause) {
                events.add("suspended");
            }
        });
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(35.6, 139.7, 1000));

        // Idling runs the connection callbacks posted to the main looper.
        LocationHelper.connect(app);
        ShadowLooper.idleMainLooper();
        shadowOf(manager).simulateLocation(fix(35.7, 139.8, 2000));
        // Advancing the clock by 1000 s gives any interval-based update request time to fire.
        ShadowLooper.idleMainLooper(1000, TimeUnit.SECONDS);
        LocationHelper.disconnect();
        shadowOf(manager).simulateLocation(fix(36.0, 140.0, 3000));
        ShadowLooper.idleMainLooper(1000, TimeUnit.SECONDS);

        assertEquals("[connected, 35.6,139.7, 35.7,139.8]", events.toString());
    }

    /**
     * Builds a GPS-provider fix with the given coordinates and time.
     */
    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }
}
