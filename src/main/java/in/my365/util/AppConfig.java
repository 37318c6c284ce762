package in.my365.util;

import java.util.TimeZone;

/**
 * Application constants and configuration.
 */
public final class AppConfig {

	/** Host for API calls. */
	public static String apiHost = "journal.example";
	/** Host for web calls. */
	public static String webHost = "journal.example";
	/** Base URL built from the API host. */
	public static String baseUrl = buildBaseUrl();

	/** Platform (Android). */
	public static String platform = "android";

	/** Known device MAC addresses. */
	public static String[] macAddresses = {
		"00:00:5e:00:53:01",
		"00:00:5e:00:53:02",
		"00:00:5e:00:53:03",
		"00:00:5e:00:53:04",
		"00:00:5e:00:53:05",
		"00:00:5e:00:53:06",
		"00:00:5e:00:53:07",
		"00:00:5e:00:53:08",
		"00:00:5e:00:53:09"
	};

	public static String[] facebookPermissions = {"user_about_me", "read_friendlists", "publish_stream", "offline_access", "user_photos", "user_birthday"};

	public static String[] mixiPermissions = {"r_profile", "w_voice", "r_profile_birthday", "r_profile_about_me"};

	/**
	 * Five million bytes, not 5 MiB.
	 */
	public static long maxDatabaseBytes = 5000000;

	public static String sessionToken = null;

	public static String appVersion = null;

	/**
	 * Language code.
	 */
	public static String language = "ja";

	/**
	 * Timezone identifier from client.
	 */
	public static String timeZoneId = null;

	/**
	 * UTC offset in hours from client.
	 */
	public static int timeZoneOffset = 0;

	public static String sourceTag = null;

	/**
	 * Reads the ID and the raw offset in hours of the default time zone.
	 */
	public static void loadTimeZone() {
		final TimeZone tz = TimeZone.getDefault();
		timeZoneId = tz.getID();
		// getRawOffset is in milliseconds and excludes daylight saving. Integer division
		// truncates, so 32400000 gives 9 and a +5:30 zone gives 5.
		timeZoneOffset = tz.getRawOffset() / 60 / 60 / 1000;
	}

	/**
	 * Replaces the API and web host and rebuilds the base URL.
	 * @param host
	 */
	public static void setApiHost(String host) {
		// A null host leaves both hosts and baseUrl unchanged.
		if (host != null) {
			apiHost = host;
			webHost = host;
			// baseUrl is a stored string, so it must be rebuilt whenever the host changes.
			baseUrl = buildBaseUrl();
		}
	}

	/**
	 * Returns a formatted UTC offset value (i.e., +0900).
	 * @return
	 */
	public static String getUtcOffsetString() {
		// Zero counts as positive and the minutes are always 00, so an offset of -5 gives "-0500".
		final String direction = (timeZoneOffset >= 0) ? "+" : "-";
		final String h = String.format("%1$02d", Math.abs(timeZoneOffset));
		return direction + h + "00";
	}

	/**
	 * @param label
	 */
	public static void setSourceTag(String label) {
		sourceTag = label;
	}

	/**
	 * Builds the base URL from the API host.
	 * @return String
	 */
	private static String buildBaseUrl() {
		// Reads apiHost, so the static baseUrl initializer must stay declared below apiHost,
		// because static fields initialize in textual order.
		return "https://" + apiHost + "/";
	}

	public static void setLanguage(String aLang) {
		language = aLang;
	}
}
