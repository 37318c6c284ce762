/*
 * Sends debug and error messages to the Android log, all under one fixed tag.
 */
package jp.co.cyberagent.airtrack.utility;

import android.util.Log;

/**
 * AirTrackのログ出力
 */
public class LogUtility {
    private static final String TAG = "AirTrack";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
