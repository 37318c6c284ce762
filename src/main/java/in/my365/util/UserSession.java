package in.my365.util;

import in.my365.My365Application;

import java.io.Serializable;

/**
 * Holds data associated with the logged in user, such as screen name and avatar. Screen name,
 * password and the post flags are also written to the preferences.
 *
 */
public final class UserSession implements Serializable {

	/**
	 * Created eagerly, so getInstance always returns this one object.
	 */
	private static UserSession instance = new UserSession();
	private static boolean debugMode = false;

	private int pendingCount = 0;
	private String screenName = null;
	private String password = null;
	private String avatarUrl = null;
	private String email = null;
	private boolean notificationsEnabled = true;
	private String deviceToken = null;
	private boolean facebookDefault = false;
	private boolean postToFacebook = false;
	private boolean twitterDefault = false;
	private boolean postToTwitter = false;
	private boolean mixiDefault = false;
	private boolean postToMixi = false;
	private boolean hasPendingChanges = false;

	public static UserSession getInstance() {
		return instance;
	}

	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Kept in memory only and not written to preferences.
	 */
	public final void setPendingCount(int count) {
		pendingCount = count;
	}

	public final void setScreenName(String name) {
		screenName = name;
		// Written through to preferences, unlike the avatar, email and
		// device token, which live only in memory.
		My365Application.prefStore.putString("screenname", name);
	}

	public final String getScreenName() {
		if (screenName == null) {
			// Loaded lazily from preferences so the name survives a restart. If nothing is stored
			// it stays null and is read again on the next call.
			screenName = My365Application.prefStore.getString("screenname");
		}
		return screenName;
	}

	public final void setPassword(String pwd) {
		password = pwd;
		My365Application.prefStore.putString("password", pwd);
	}

	public final void setNotificationsEnabled(boolean flag) {
		notificationsEnabled = flag;
	}

	public final String getPassword() {
		if (password == null) {
			password = My365Application.prefStore.getString("password");
		}
		return password;
	}

	public final void setAvatarUrl(String url) {
		avatarUrl = url;
	}

	public final void setFacebookDefault(boolean value) {
		facebookDefault = value;
	}

	public final void setEmail(String value) {
		email = value;
	}

	public final void setPostToFacebook(boolean value) {
		postToFacebook = value;
		My365Application.prefStore.putBoolean("post_facebook", value);
	}

	public final int getPendingCount() {
		return pendingCount;
	}

	public final void setDeviceToken(String token) {
		deviceToken = token;
	}

	public final void setTwitterDefault(boolean value) {
		twitterDefault = value;
	}

	public final String getAvatarUrl() {
		return avatarUrl;
	}

	public final void setPostToTwitter(boolean value) {
		postToTwitter = value;
		My365Application.prefStore.putBoolean("post_twitter", value);
	}

	public final String getEmail() {
		return email;
	}

	public final void setMixiDefault(boolean value) {
		mixiDefault = value;
	}

	public final boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}

	public final void setPostToMixi(boolean value) {
		postToMixi = value;
		My365Application.prefStore.putBoolean("post_mixi", value);
	}

	public final String getDeviceToken() {
		return deviceToken;
	}

	public final boolean isFacebookDefault() {
		return facebookDefault;
	}

	public final boolean isPostToFacebook() {
		// True only when both the in-memory default and the stored flag are true. An unwritten
		// flag falls back to the default, so a false default always gives false.
		return (My365Application.prefStore.getBoolean("post_facebook", facebookDefault) && facebookDefault);
	}

	public final boolean isTwitterDefault() {
		return twitterDefault;
	}

	public final boolean isPostToTwitter() {
		return (My365Application.prefStore.getBoolean("post_twitter", twitterDefault) && twitterDefault);
	}

	public final boolean isMixiDefault() {
		return mixiDefault;
	}

	public final boolean isPostToMixi() {
		return (My365Application.prefStore.getBoolean("post_mixi", mixiDefault) && mixiDefault);
	}

	/**
	 * Clears the pending changes flag.
	 */
	public final void clearPendingChanges() {
		hasPendingChanges = false;
	}
}
