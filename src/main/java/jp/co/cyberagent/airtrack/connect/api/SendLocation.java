/*
 * Posts a user location as JSON to the location call; the HTTP status is returned rather than
 * checked, and only connection failures throw.
 */
package jp.co.cyberagent.airtrack.connect.api;

import java.io.IOException;

import jp.co.cyberagent.airtrack.connect.api.json.CreateLocationJson;
import jp.co.cyberagent.airtrack.connect.entity.UserLocationEntity;

/**
 * 位置情報を送る
 */
public class SendLocation {
	public static int sendLocation(UserLocationEntity location) throws IOException {
		return AirTrackConnection.post("location", new CreateLocationJson().createLocationJson(location));
	}
}
