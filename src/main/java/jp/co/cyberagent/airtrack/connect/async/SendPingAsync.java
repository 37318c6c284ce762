/*
 * Sends a PingEntity in the background and logs the result. doInBackground returns the status code
 * of the first attempt that does not throw, or 0 if all five throw. On 201, onPostExecute saves
 * the current time as "sendTime", which also holds back location reports for 60 seconds.
 */
package jp.co.cyberagent.airtrack.connect.async;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

import jp.co.cyberagent.adtech.net.Config;
import jp.co.cyberagent.airtrack.connect.api.SendPing;
import jp.co.cyberagent.airtrack.connect.entity.PingEntity;
import jp.co.cyberagent.airtrack.utility.LogUtility;

public class SendPingAsync extends AsyncTask<Object, Object, Integer> {
    private PingEntity mPing;

    public SendPingAsync(final PingEntity ping) {
        mPing = ping;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Object... params) {
        Integer responseCode = 0;

        int retryCount;
        for (retryCount = 0; retryCount < 5; retryCount++) {
            try {
                responseCode = SendPing.sendPing(mPing);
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
        // Only 201 writes to Config. 100 and every other code are just logged.
        switch (responseCode) {
            case HttpURLConnection.HTTP_CREATED: {
                Config.set("sendTime", System.currentTimeMillis());
                LogUtility.debug("Success To send # SendBeaconAsync " + mPing.toString());
                break;
            }
            case 100:
                LogUtility.debug("connect Limit # SendBeaconAsync ");
                break;
            default:
                LogUtility.error("Failed To send # SendBeaconAsync " + mPing.toString());
        }
    }
}
