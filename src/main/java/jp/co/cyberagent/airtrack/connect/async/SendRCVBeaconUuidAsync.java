/*
 * Reports a received beacon in the background and updates the stored notification settings from
 * the reply. onPostExecute parses the response into a HashMapEX, copies "cv_url" and "cv_msg" into
 * the "AT_NotificationSetting" map held in Config, then calls ReportCallback.
 */
package jp.co.cyberagent.airtrack.connect.async;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.adtech.net.Config;
import jp.co.cyberagent.airtrack.connect.api.SendRCVBeaconUuid;
import jp.co.cyberagent.airtrack.connect.entity.BeaconEntity;

public class SendRCVBeaconUuidAsync extends AsyncTask<Object, Object, String> {
    private BeaconEntity mBeacon;
    private Context mContext;
    private ReportCallback mCallBack;

    public SendRCVBeaconUuidAsync(final BeaconEntity beacon, final Context context,
            final ReportCallback callback) {
        mContext = context;
        mCallBack = callback;
        mBeacon = beacon;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Object... params) {

        String response = null;

        // Up to 5 attempts. If all throw, the response stays null and the report fails.
        for (int retryCount = 0; retryCount < 5; retryCount++) {
            try {
                response = SendRCVBeaconUuid.sendRCVBeaconUuid(mContext, mBeacon);
                break;
            } catch (final Exception e) {
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {

        if (response != null) {
            HashMapEX notificationSetting = new HashMapEX(response);
            // A non-null but empty response calls neither callback. Only a null response reaches
            // onFailed.
            if (!notificationSetting.empty()) {
                Config.initialize(mContext);
                // The stored settings map is read and then changed, so its keys other than the
                // four set below keep their stored values.
                HashMapEX notificationSettingConfig = Config.getHashMapEX("AT_NotificationSetting");
                notificationSettingConfig.set("url", (String) notificationSetting.get("cv_url"));
                // The single "cv_msg" value fills the ticker, the content title and the content
                // text alike.
                notificationSettingConfig.set("ticker", (String) notificationSetting.get("cv_msg"));
                notificationSettingConfig.set("contentTitle", (String) notificationSetting.get("cv_msg"));
                notificationSettingConfig.set("contentText", (String) notificationSetting.get("cv_msg"));
                Config.set("AT_NotificationSetting", notificationSettingConfig);
                mCallBack.onSuccess();
            }
        } else {
            mCallBack.onFailed();
        }
    }

    public interface ReportCallback {
        void onSuccess();

        void onFailed();
    }
}
