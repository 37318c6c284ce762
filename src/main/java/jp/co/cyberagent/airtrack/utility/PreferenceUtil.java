/*
 * Wraps SharedPreferences reads and writes for string, long, float, int and boolean values. Each
 * setter opens an editor, puts one key and calls commit, which writes synchronously on the calling
 * thread. Each getter returns a fixed fallback when the key is absent.
 */
package jp.co.cyberagent.airtrack.utility;

import android.content.SharedPreferences;

public class PreferenceUtil {
    /**
     * プリファレンスに登録
     *
     * @return
     */
    public static void setStringPreferenceValue(SharedPreferences pref, String key, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit blocks until the write is done, so a getter called right after it sees the new
        // value.
        editor.commit();
    }

    /**
     * プリファレンスから取得
     *
     * @return
     */
    public static String getStringPreferencesValue(SharedPreferences pref, String key) {
        // An absent key gives null, which callers such as the date parse path must handle.
        return pref.getString(key, null);
    }

    /**
     * プリファレンスに登録
     *
     * @return
     */
    public static void setLongPreferenceValue(SharedPreferences pref, String key, long value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * プリファレンスから取得
     *
     * @return
     */
    public static long getLongPreferencesValue(SharedPreferences pref, String key) {
        return pref.getLong(key, 0);
    }

    /**
     * プリファレンスから取得
     *
     * @return
     */
    public static float getFloatPreferencesValue(SharedPreferences pref, String key) {
        // An absent float key gives 100, unlike the zero fallback for long and int.
        return pref.getFloat(key, 100);
    }

    /**
     * プリファレンスに登録
     *
     * @return
     */
    public static void setFloatPreferenceValue(SharedPreferences pref, String key, float value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * プリファレンスに登録
     *
     * @return
     */
    public static void setIntPreferenceValue(SharedPreferences pref, String key, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * プリファレンスから取得
     *
     * @return
     */
    public static int getIntPreferencesValue(SharedPreferences pref, String key) {
        return pref.getInt(key, 0);
    }

    /**
     * プリファレンスに登録
     *
     * @return
     */
    public static void setBoolenPreferenceValue(SharedPreferences pref, String key, Boolean value) {
        // value is a boxed Boolean, so passing null throws a NullPointerException when it is
        // unboxed for putBoolean.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * プリファレンスから取得
     *
     * @return
     */
    public static boolean getBoolenPreferencesValue(SharedPreferences pref, String key) {
        return pref.getBoolean(key, false);
    }

}
