/*
 * Posts one BeaconEntity in the background and logs the result. doInBackground returns the status
 * code from SendBeacon, or 0 when all five attempts throw. On HTTP 201, onPostExecute stores the
 * current time in Config under "sendTime", the key SendLocationAsync reads to hold back location
 * reports.
 */
package jp.co.cyberagent.airtrack.connect.async;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

import jp.co.cyberagent.adtech.net.Config;
import jp.co.cyberagent.airtrack.connect.api.SendBeacon;
import jp.co.cyberagent.airtrack.connect.entity.BeaconEntity;
import jp.co.cyberagent.airtrack.utility.LogUtility;

public class SendBeaconAsync extends AsyncTask<Object, Object, Integer> {
    private BeaconEntity mBeacon;

    public SendBeaconAsync(final BeaconEntity beacon) {
        mBeacon = beacon;
    }

    @Override
    protected void onPreExecute() {
        LogUtility.debug("★送信開始 " + mBeacon.toString());
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // 0 stays the result when no attempt returns, and onPostExecute logs it as an error
        // through the default branch.
        Integer responseCode = 0;

        int retryCount;
        for (retryCount = 0; retryCount < 5; retryCount++) {
            try {
                responseCode = SendBeacon.sendBeacon(mBeacon);
                break;
            } catch (Exception e) {
                continue;
            }
        }

        if (retryCount > 5) {
            responseCode = 0;
        }
        return responseCode;
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        LogUtility.debug("★送信完了 " + mBeacon.toString());
        // 201 (Created) is success and updates "sendTime". 100, the code SendLocationAsync uses
        // for a held-back send, is logged as a connection limit. Any other code, 0 included, is
        // logged as an error.
        switch (responseCode) {
            case HttpURLConnection.HTTP_CREATED: {
                Config.set("sendTime", System.currentTimeMillis());
                LogUtility.debug("Success To send # SendBeaconAsync " + mBeacon.toString());
                break;
            }
            case 100:
                LogUtility.debug("connect Limit # SendBeaconAsync ");
                break;
            default:
                LogUtility.error("Failed To send # SendBeaconAsync " + mBeacon.toString());
        }
    }
}
