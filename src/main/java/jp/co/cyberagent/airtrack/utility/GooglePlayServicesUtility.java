package jp.co.cyberagent.airtrack.utility;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Google Play Services機能のユーティリティクラス
 */
public class GooglePlayServicesUtility {

    /**
     * Google Play Servicesが利用可能かどうかをチェックする
     *
     * @param context
     * @return true: サポート.
     * @return false: 未サポート.
     */
    public boolean isSupportGoogleService(final Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Only a result code of 0 counts as supported; any other code returns false.
        return (resultCode == 0) ? true : false;
    }
}
