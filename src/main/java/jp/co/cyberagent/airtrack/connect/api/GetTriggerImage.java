/*
 * Downloads the image at a full URL with a GET; non-2xx statuses throw.
 */
package jp.co.cyberagent.airtrack.connect.api;

import java.io.IOException;

/**
 * トリガー画像を取得する
 */
public class GetTriggerImage {
	public static byte[] getTriggerImage(String url) throws IOException {
		return new AirTrackConnection().fetch(url, null, null);
	}
}
