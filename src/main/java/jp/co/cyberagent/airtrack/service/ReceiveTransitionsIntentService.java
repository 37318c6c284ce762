/*
 * Handles each geofence transition intent by starting a location request. onHandleIntent only
 * builds a Transition and connects its Google API client; everything after runs in that object's
 * callbacks once the client connects. On the first fix the location is handed to
 * AirTrackLocationUtility and the client is disconnected. After the advertising ID is looked up,
 * the location is sent to the server with the ID and the opt-out flag.
 */
package jp.co.cyberagent.airtrack.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationListener;

import jp.co.cyberagent.airtrack.connect.async.SendLocationAsync;
import jp.co.cyberagent.airtrack.connect.entity.UserLocationEntity;
import jp.co.cyberagent.airtrack.logic.location.AirTrackLocationUtility;
import jp.co.cyberagent.airtrack.utility.ApplicationUtility;
import jp.co.cyberagent.airtrack.utility.LogUtility;
import jp.co.cyberagent.airtrack.utility.adid.AdIdEntity;
import jp.co.cyberagent.airtrack.utility.adid.AndroidAdvertisingID;

/**
 * ジオフェンスの出入りを受け、現在地を送ってその周りにジオフェンスを張り直す
 */
public class ReceiveTransitionsIntentService extends IntentService {

    public ReceiveTransitionsIntentService() {
        super("ReceiveTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtility.debug("ReceiveTransitionsIntentService#onHandleIntent");
        // The intent's contents are not read, so every transition is handled alike; connect is
        // asynchronous, so this returns before any location arrives.
        new Transition(getApplicationContext()).client.connect();
    }

    /**
     * The first location fix after connecting is sent and fenced around; then the client
     * disconnects.
     */
    static class Transition implements GoogleApiClient.ConnectionCallbacks, LocationListener {
        final Context context;
        final GoogleApiClient client;

        Transition(Context context) {
            this.context = context;
            client = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).build();
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // The location request needs a connected client, so it is made here rather than in
            // onHandleIntent.
            new AirTrackLocationUtility().getLocation(client, this);
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onLocationChanged(final Location location) {
            // Any later fix arrives after the disconnect below, finds the client closed and
            // returns here.
            if (!client.isConnected()) {
                return;
            }
            // Called while the client is still connected, since it is given the client and the
            // disconnect comes right after.
            new AirTrackLocationUtility().getCurrentLocation(context, location, client, null);
            client.disconnect();
            new AndroidAdvertisingID(context, new AndroidAdvertisingID.AdIdCallback() {
                @Override
                public void onSuccess(AdIdEntity adIdEntity) {
                    UserLocationEntity entity = new UserLocationEntity(context);
                    entity.setSysname("Android");
                    // Coordinates are sent as decimal strings, e.g. 35.6812 becomes "35.6812".
                    entity.setLatitude(String.valueOf(location.getLatitude()));
                    entity.setLongitude(String.valueOf(location.getLongitude()));
                    entity.setDeviceId(adIdEntity.getAdId());
                    entity.setOptOut(ApplicationUtility.convertOptout(adIdEntity.isOptOut()));
                    new SendLocationAsync(context, entity).execute();
                }
            }).execute(new Uri[0]);
        }
    }
}
