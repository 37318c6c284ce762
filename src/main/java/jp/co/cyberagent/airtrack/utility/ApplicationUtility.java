/*
 * Answers small platform questions for the SDK: whether the running API level reaches the
 * thresholds for location (9) and beacon (18) use, what the app's own version name is, and how the
 * ad ID opt-out flag maps to a string.
 */
package jp.co.cyberagent.airtrack.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * アプリケーションに関するUtility
 */
public class ApplicationUtility {
    /** ロケーションを取得できるバージョン */
    private static final int SUPPORT_LOCATION_VERSION_SDK = 9;
    /** ビーコンを取得できるバージョン */
    private static final int SUPPORT_BEACON_VERSION_SDK = 18;

    /**
     * ロケーション取得可否
     * @return
     */
    public static boolean isLocationSupportVersion(){
        // The check is inclusive, so a device on exactly API 9 counts as supported, and the same
        // holds for API 18 in the beacon check.
        return (Build.VERSION.SDK_INT >= SUPPORT_LOCATION_VERSION_SDK) ? true : false;
    }
    
    /**
     * ビーコン取得可否
     * @return
     */
    public static boolean isBeaconSupportVersion(){
        return (Build.VERSION.SDK_INT >= SUPPORT_BEACON_VERSION_SDK) ? true : false;
    }

	/**
     * アプリのバージョン名を取得する
     *
     * @param context
     * @return バージョン名
     */
    public static String getVersionName(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        String packageVersionName = "";
        try {
            // Flags 0 asks for the basic package info only; if the lookup fails, the empty string
            // set above is returned instead of null.
            packageVersionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtility.debug("SimbaUtility#getVersionName Failed ");
        }
        return packageVersionName;
    }

    /**
     * アドIDオプトアウト
     *
     * @return
     */
    public static String convertOptout(final boolean optout) {
        return (optout) ? "1" : "0";
    }
}
