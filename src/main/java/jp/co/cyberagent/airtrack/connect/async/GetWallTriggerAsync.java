/*
 * Fetches the wall-trigger response in the background, with up to five attempts, and passes the
 * raw string to TriggerCallback.onSuccess on the UI thread. The callback has no failure method:
 * when every attempt throws, the response stays null and nothing is called.
 */
package jp.co.cyberagent.airtrack.connect.async;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.cyberagent.airtrack.connect.api.GetWallTrigger;

public class GetWallTriggerAsync extends AsyncTask<Object, Object, String> {
    private Context mContext;
    private TriggerCallback mCallBack;

    public GetWallTriggerAsync(final Context context, final TriggerCallback callback) {
        mContext = context;
        mCallBack = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(final Object... params) {

        String response = null;
        // Attempts run back to back. The first one that returns ends the loop, even if it returned
        // null.
        for (int retryCount = 0; retryCount < 5; retryCount++) {
            try {
                response = GetWallTrigger.getWallTrigger(mContext);
                break;
            } catch (final Exception e) {
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(String response) {

        if (response != null) {
            mCallBack.onSuccess(response);
        }
    }

    public interface TriggerCallback {
        void onSuccess(final String response);
    }
}
