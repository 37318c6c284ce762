/*
 * Posts the wall-trigger JSON to the trigger call and returns the body as text, which
 * AirTrackWall.open parses; non-2xx statuses throw IOException.
 */
package jp.co.cyberagent.airtrack.connect.api;

import android.content.Context;

import java.io.IOException;

import jp.co.cyberagent.airtrack.connect.api.json.CreateWallTriggerJson;

/**
 * ウォールのトリガーを取得する
 */
public class GetWallTrigger {
	public static String getWallTrigger(Context context) throws IOException {
		return AirTrackConnection.postForString("trigger", new CreateWallTriggerJson().createWallTriggerJson(context));
	}
}
