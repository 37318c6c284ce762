package jp.co.cyberagent.airtrack.connect.api;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import jp.co.cyberagent.adtech.StringUtil;
import jp.co.cyberagent.adtech.net.HttpURLConnectionUtil;
import jp.co.cyberagent.adtech.net.NetUtilGetSupport;
import jp.co.cyberagent.airtrack.AirTrack;

/**
 * 広告サーバーへの1回の通信。失敗時は例外を投げ、呼び出し側が再試行する
 */
class AirTrackConnection extends NetUtilGetSupport {

	/**
	 * Sends the request (a GET when data is null) and gives its status; the body is kept as the
	 * result.
	 */
	int send(String url, String contentType, byte[] data) throws IOException {
		setMethod(data == null ? "GET" : "POST");
		try {
			if (!connect(url, contentType, data)) {
				throw new IOException("no response from " + url);
			}
			int status = HttpURLConnectionUtil.getResponseCode(urlconn);
			readAll();
			return status;
		} finally {
			disconnect();
		}
	}

	/**
	 * Gives the body of a 2xx answer; any other status is a failure.
	 */
	byte[] fetch(String url, String contentType, byte[] data) throws IOException {
		int status = send(url, contentType, data);
		if (status / 100 != 2) {
			throw new IOException("status " + status + " from " + url);
		}
		return getResult();
	}

	/**
	 * Posts the JSON body to a call under AirTrack.serverUrl and gives the status.
	 */
	static int post(String call, JSONObject body) throws IOException {
		return new AirTrackConnection().send(AirTrack.serverUrl + call, "application/json; charset=UTF-8",
				body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Posts the JSON body to a call under AirTrack.serverUrl and gives the answer's body.
	 */
	static String postForString(String call, JSONObject body) throws IOException {
		return StringUtil.get(new AirTrackConnection().fetch(AirTrack.serverUrl + call, "application/json; charset=UTF-8",
				body.toString().getBytes(StandardCharsets.UTF_8)));
	}
}
