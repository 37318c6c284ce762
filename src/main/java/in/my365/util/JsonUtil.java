package in.my365.util;

import in.my365.network.BaseApiClient;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * JSON helpers for text from web pages and sign-in SDKs.
 */
public final class JsonUtil {

	/**
	 * Parses a JSON object into a map; text that is URL-encoded (as web pages pass it) is decoded
	 * first. An empty map when it cannot be parsed.
	 */
	public static HashMap parseJsonMap(String json) {
		if (json == null) {
			return new HashMap();
		}
		if (!json.trim().startsWith("{")) {
			try {
				json = URLDecoder.decode(json, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return BaseApiClient.parseJson(json);
	}
}
