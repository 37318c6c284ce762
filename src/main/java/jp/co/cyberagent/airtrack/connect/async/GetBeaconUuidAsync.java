/*
 * Fetches the target beacon list on a background thread and stores it in Config under
 * "AT_TargetBeacon". The outcome is reported through TargetBeaconCallback on the UI thread.
 * onPostExecute records the fetch time, parses the response into a HashMapEX and checks its "uuid"
 * entry before saving.
 */
package jp.co.cyberagent.airtrack.connect.async;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.adtech.net.Config;
import jp.co.cyberagent.airtrack.connect.api.GetBeaconUuid;
import jp.co.cyberagent.airtrack.utility.DateUtility;

public class GetBeaconUuidAsync extends AsyncTask<Object, Object, String> {
    private Context mContext;
    private TargetBeaconCallback mCallBack;

    public GetBeaconUuidAsync(final Context context, final TargetBeaconCallback callback) {
        this.mContext = context;
        mCallBack = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Object... params) {
        // A null result is what onPostExecute reads as failure.
        String response = null;
        // Tries up to 5 times with no delay and stops at the first call that does not throw. If
        // all 5 throw, the response stays null and the fetch fails.
        for (int retryCount = 0; retryCount < 5; retryCount++) {
            try {
                response = GetBeaconUuid.getBeaconUuid(mContext);
                break;
            } catch (Exception e) {
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response != null) {
            // The fetch time is recorded as soon as any response arrives, before the content
            // check, so a reply with an empty "uuid" entry still updates it.
            final DateUtility dateUtility = new DateUtility(mContext);
            dateUtility.setGetBeaconTime();
            final HashMapEX hashMap = new HashMapEX(response);
            // A response whose "uuid" map has no keys counts as a failure, and the stored
            // "AT_TargetBeacon" value is left as it was.
            if (hashMap.getHashMapEX("uuid").getKeys().length == 0) {
                mCallBack.onFailed();
                return;
            }
            // Config is initialised with the context before the write, the same
            // initialize-then-access order used in SendLocationAsync and SendRCVBeaconUuidAsync.
            Config.initialize(mContext);
            Config.set("AT_TargetBeacon", hashMap);
            mCallBack.onSuccess();
        } else {
            mCallBack.onFailed();
        }
    }

    public interface TargetBeaconCallback {
        void onSuccess();

        void onFailed();
    }
}
