/*
 * Registers geofences around a given location with Google Play services, and also requests
 * periodic fused location updates. getCurrentLocation builds the fence list with
 * CreateGeoFenceLogic and saves each fence's serialized form in Config under "GeoFence". It then
 * passes the list to addGeofence, which turns each entry into a Geofence and registers them all
 * under one PendingIntent aimed at ReceiveTransitionsIntentService. removeGeoFences unregisters
 * them by rebuilding a matching PendingIntent, so both methods must keep the same target service
 * and request code.
 */
package jp.co.cyberagent.airtrack.logic.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.adtech.Resource;
import jp.co.cyberagent.adtech.net.Config;
import jp.co.cyberagent.airtrack.service.ReceiveTransitionsIntentService;
import jp.co.cyberagent.airtrack.utility.LogUtility;

public class AirTrackLocationUtility {

	public AirTrackLocationUtility() {
	}

	public void getCurrentLocation(Context context, Location location,
			GoogleApiClient locationClient, ResultCallback listener) {

		// Everything below runs only when locationClient.isConnected() returns true; otherwise the call does
		// nothing and the stored GeoFence config keeps its previous value.
		if (locationClient.isConnected()) {

			// ジオファンス作成
			CreateGeoFenceLogic geoFenceLogic = new CreateGeoFenceLogic();

			// ジオファンスリスト取得
			ArrayList<GeofenceEntity> geoFences = geoFenceLogic.getFence(
					200f, location);

			Resource.initialize(context);

			HashMapEX geoFenceMap = new HashMapEX();

			// ジオファンスセット
			for (GeofenceEntity fence : geoFences) {
				// Keys come from the map's current size, so fences are stored under 0, 1, 2 and so
				// on in list order; with the 62 fences from getFence the last key is 61.
				geoFenceMap.set(geoFenceMap.size(), fence.serialize());
			}

			// This is saved before registration starts, so the stored list shows the requested
			// fences even if listener later reports a failure.
			Config.set("GeoFence", geoFenceMap);

			LogUtility.debug("★ ジオフェンス貼った");

			new AirTrackLocationUtility().addGeofence(geoFences,
					context, locationClient, listener);
		}
	}

	public void addGeofence(ArrayList<GeofenceEntity> list, Context context,
			GoogleApiClient locationClient, ResultCallback listener) {

		// Geoファンスリスト作成
		ArrayList<Geofence> createList = new ArrayList<Geofence>();

		Intent callbackIntent = new Intent(context,
				ReceiveTransitionsIntentService.class);
		callbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		for (GeofenceEntity entity : list) {
			Geofence.Builder fenceBuilder = new Geofence.Builder();
			fenceBuilder.setRequestId(entity.getRequestId());
			// One intent is shared by all fences, so each request id is added as both extra key
			// and value, and the intent ends up carrying every id.
			callbackIntent.putExtra(entity.getRequestId(),
					entity.getRequestId());
			fenceBuilder.setCircularRegion(entity.getLatitude(), entity.getLongitude(),
					entity.getRadius());
			fenceBuilder.b();
			fenceBuilder.a();
			createList.add(fenceBuilder.build());

			LogUtility.debug(entity.getLatitude()
					+ " " + entity.getLongitude());
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same
		// service and replaces its extras with the ones just added.
		PendingIntent mTransitionPendingIntent = PendingIntent.getService(
				context, 0, callbackIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// This returns before registration completes; success or failure reaches the caller only
		// through listener.
		LocationServices.GeofencingApi.addGeofences(locationClient, createList,
				mTransitionPendingIntent)
				.setResultCallback(listener);
	}

	public void getLocation(GoogleApiClient locationClient,
			com.google.android.gms.location.LocationListener locationListener) {
		LocationRequest locationRequest = LocationRequest.create();
		// 更新間隔をミリ秒で設定する。
		locationRequest.setFastestInterval(10000L);
		// Updates normally come every 1,800,000 ms (30 minutes), but updates made for other
		// requesters may be delivered as often as every 10,000 ms (10 seconds).
		locationRequest.setInterval(1800000L);
		locationRequest.c();
		locationRequest.b();
		LocationServices.FusedLocationApi.requestLocationUpdates(locationClient,
				locationRequest, locationListener);

		LogUtility.debug("LocationSearvice#GooglePlayServicesClient onConnected");
	}

	public void removeGeoFences(Context context, GoogleApiClient locationClient,
			ResultCallback callback) {

		Intent callbackIntent = new Intent(context,
				ReceiveTransitionsIntentService.class);
		// This uses the same service class, request code 0 and no action or data as addGeofence,
		// so it matches the registered PendingIntent; extras and flags play no part in that match,
		// so removal works without the request ids.
		PendingIntent mTransitionPendingIntent = PendingIntent.getService(
				context, 0, callbackIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			LocationServices.GeofencingApi.removeGeofences(locationClient, mTransitionPendingIntent)
					.setResultCallback(callback);
		} catch (Exception e) {
			// Any exception thrown while issuing the removal is only logged, and callback is then
			// never invoked.
			LogUtility.debug("RemoveGeoFences#Failed");
		}
	}
}
