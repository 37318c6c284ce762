/*
 * Unlike the JSON calls, sends the parameters as a URL-encoded form body to conversion, e.g. {a:
 * 1} as "a=1", and returns the HTTP status unchecked.
 */
package jp.co.cyberagent.airtrack.connect.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.airtrack.AirTrack;

/**
 * トリガー画像のコンバージョンを送る
 */
public class SendTriggerImageConversion {
	public static int sendTriggerImageConversion(HashMapEX params) throws IOException {
		return new AirTrackConnection().send(AirTrack.serverUrl + "conversion", "application/x-www-form-urlencoded",
				params.getQuery(true).getBytes(StandardCharsets.UTF_8));
	}
}
