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
	private static boolean loggedIn = false;

	private int userId = 0;
	private String screenName = null;
	private String password = null;
	private String avatarUrl = null;
	private String email = null;
	private boolean publicProfile = true;
	private String description = null;
	private boolean facebookConnected = false;
	private boolean postToFacebook = false;
	private boolean twitterConnected = false;
	private boolean postToTwitter = false;
	private boolean mixiConnected = false;
	private boolean postToMixi = false;
	private boolean hasPendingChanges = false;

	public static UserSession getInstance() {
		return instance;
	}

	public static void setLoggedIn(boolean value) {
		loggedIn = value;
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Kept in memory only and not written to preferences.
	 */
	public final void setUserId(int id) {
		userId = id;
	}

	public final void setScreenName(String name) {
		screenName = name;
		// Written through to preferences, unlike the avatar, email and
		// description, which live only in memory.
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

	public final void setPublicProfile(boolean flag) {
		publicProfile = flag;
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

	public final void setFacebookConnected(boolean value) {
		facebookConnected = value;
	}

	public final void setEmail(String value) {
		email = value;
	}

	public final void setPostToFacebook(boolean value) {
		postToFacebook = value;
		My365Application.prefStore.putBoolean("post_facebook", value);
	}

	public final int getUserId() {
		return userId;
	}

	public final void setDescription(String text) {
		description = text;
	}

	public final void setTwitterConnected(boolean value) {
		twitterConnected = value;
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

	public final void setMixiConnected(boolean value) {
		mixiConnected = value;
	}

	public final boolean isPublicProfile() {
		return publicProfile;
	}

	public final void setPostToMixi(boolean value) {
		postToMixi = value;
		My365Application.prefStore.putBoolean("post_mixi", value);
	}

	public final String getDescription() {
		return description;
	}

	public final boolean isFacebookConnected() {
		return facebookConnected;
	}

	public final boolean isPostToFacebook() {
		// True only when the account is connected and the stored flag is true. An unwritten flag
		// falls back to the connection, so an unconnected account always gives false.
		return (My365Application.prefStore.getBoolean("post_facebook", facebookConnected) && facebookConnected);
	}

	public final boolean isTwitterConnected() {
		return twitterConnected;
	}

	public final boolean isPostToTwitter() {
		return (My365Application.prefStore.getBoolean("post_twitter", twitterConnected) && twitterConnected);
	}

	public final boolean isMixiConnected() {
		return mixiConnected;
	}

	public final boolean isPostToMixi() {
		return (My365Application.prefStore.getBoolean("post_mixi", mixiConnected) && mixiConnected);
	}

	/**
	 * Clears the pending changes flag.
	 */
	public final void clearPendingChanges() {
		hasPendingChanges = false;
	}
}
