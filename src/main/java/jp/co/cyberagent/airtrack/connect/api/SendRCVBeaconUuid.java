/*
 * Posts the received beacon as JSON to beacon/receive and returns the response text; a non-2xx
 * status throws IOException instead of giving the body.
 */
package jp.co.cyberagent.airtrack.connect.api;

import android.content.Context;

import java.io.IOException;

import jp.co.cyberagent.airtrack.connect.api.json.CreateRCVBeaconJson;
import jp.co.cyberagent.airtrack.connect.entity.BeaconEntity;

/**
 * お気に入りスポットへの到達を送り、通知の内容(cv_url, cv_msg)を受け取る
 */
public class SendRCVBeaconUuid {
	public static String sendRCVBeaconUuid(Context context, BeaconEntity beacon) throws IOException {
		return AirTrackConnection.postForString("beacon/receive", new CreateRCVBeaconJson().createRCVBeaconJson(beacon));
	}
}
