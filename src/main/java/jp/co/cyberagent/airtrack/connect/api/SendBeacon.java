/*
 * Posts one beacon's JSON to the beacon call and returns the HTTP status unchecked, so callers
 * decide what counts as success.
 */
package jp.co.cyberagent.airtrack.connect.api;

import java.io.IOException;

import jp.co.cyberagent.airtrack.connect.api.json.CreateBeaconJson;
import jp.co.cyberagent.airtrack.connect.entity.BeaconEntity;

/**
 * ビーコンの感知を送る
 */
public class SendBeacon {
	public static int sendBeacon(BeaconEntity beacon) throws IOException {
		return AirTrackConnection.post("beacon", new CreateBeaconJson().createBeaconJson(beacon));
	}
}
