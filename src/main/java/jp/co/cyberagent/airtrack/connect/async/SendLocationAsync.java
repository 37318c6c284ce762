/*
 * Sends a user location report in the background unless a send succeeded within the last 60
 * seconds. isLocationSend reads "sendTime" from Config, which the beacon, ping and location tasks
 * all write on HTTP 201, so a success from any of them holds back location sends for a minute. A
 * held-back send returns 100 in place of a network code.
 */
package jp.co.cyberagent.airtrack.connect.async;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

import jp.co.cyberagent.adtech.net.Config;
import jp.co.cyberagent.airtrack.connect.api.SendLocation;
import jp.co.cyberagent.airtrack.connect.entity.UserLocationEntity;
import jp.co.cyberagent.airtrack.utility.LogUtility;

public class SendLocationAsync extends AsyncTask<Object, Object, Integer> {
    private Context mContext;
    private UserLocationEntity mLocation;

    public SendLocationAsync(final Context context, final UserLocationEntity location) {
        mContext = context;
        mLocation = location;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Object... params) {
        Integer responseCode = 0;

        if (!isLocationSend()) {
            int retryCount;
            for (retryCount = 0; retryCount < 5; retryCount++) {
                try {
                    responseCode = SendLocation.sendLocation(mLocation);
                    // The first attempt that returns ends the task with its code. Leaving the loop
                    // means all five attempts threw, so the result stays 0.
                    return responseCode;
                } catch (Exception e) {
                    continue;
                }
            }
            if (retryCount > 5) {
                responseCode = 0;
            }
        } else {
            // 100 is this task's own marker for a held-back send, not a status read from a server.
            responseCode = 100;
        }
        return responseCode;
    }

    /**
     * Both times are cut to whole seconds before comparing. For example, with sendTime at
     * 1,000,000 s, a now of 1,000,060 s gives a gap of 60 and returns true, while 1,000,061
     * returns false. A stored time that divides down to 0 skips the check and allows the send.
     */
    public boolean isLocationSend() {
        Config.initialize(mContext);
        final long nowTime = System.currentTimeMillis() / 1000;
        final long sendTime = Config.getLong("sendTime") / 1000;
        if (sendTime != 0 && (nowTime - sendTime) <= 60) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        switch (responseCode) {
            case HttpURLConnection.HTTP_CREATED: {
                Config.set("sendTime", System.currentTimeMillis());
                LogUtility.debug("Success To send # SendLocationAsync " + mLocation.toString());
                break;
            }
            case 100:
                LogUtility.debug("connect Limit # SendLocationAsync ");
                break;
            default:
                LogUtility.error("Failed To send # SendLocationAsync " + mLocation.toString());
        }
    }
}
