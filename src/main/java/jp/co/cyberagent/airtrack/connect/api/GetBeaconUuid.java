/*
 * Posts the target-beacon JSON built from the context to beacon/target and returns the response
 * body; a non-2xx status throws IOException.
 */
package jp.co.cyberagent.airtrack.connect.api;

import android.content.Context;

import java.io.IOException;

import jp.co.cyberagent.airtrack.connect.api.json.CreateBeaconJson;

/**
 * ターゲットビーコンの一覧を取得する
 */
public class GetBeaconUuid {
	public static String getBeaconUuid(Context context) throws IOException {
		return AirTrackConnection.postForString("beacon/target", new CreateBeaconJson().createTargetBeaconJson(context));
	}
}
