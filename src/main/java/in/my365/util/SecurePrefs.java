package in.my365.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preference store, on the default shared preferences so that the preference screens
 * see the same values. The plain and the "encrypted" variants read and write the same entries, so
 * a value written by one is read back by the others.
 */
public final class SecurePrefs {

	private final SharedPreferences prefs;

	public SecurePrefs(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putBoolean2(String key, Boolean value) {
		putBoolean(key, value.booleanValue());
	}

	public void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void put(String key, String value) {
		putString(key, value);
	}

	public String getEncryptedString(String key) {
		return getString(key);
	}

	public void putEncryptedString(String key, String value) {
		putString(key, value);
	}
}
