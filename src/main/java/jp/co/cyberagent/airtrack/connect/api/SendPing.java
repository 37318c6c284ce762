/*
 * Posts a ping's JSON to the ping call and returns the HTTP status, which is not checked here.
 */
package jp.co.cyberagent.airtrack.connect.api;

import java.io.IOException;

import jp.co.cyberagent.airtrack.connect.api.json.CreatePingJson;
import jp.co.cyberagent.airtrack.connect.entity.PingEntity;

/**
 * Pingを送る
 */
public class SendPing {
	public static int sendPing(PingEntity ping) throws IOException {
		return AirTrackConnection.post("ping", new CreatePingJson().createPingJson(ping));
	}
}
