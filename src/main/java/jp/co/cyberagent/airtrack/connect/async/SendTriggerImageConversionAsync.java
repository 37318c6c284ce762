/*
 * Sends a trigger-image conversion with the given parameters in the background. Up to five
 * attempts run back to back. The result is the status code of the first attempt that returns, or 0
 * if all throw. The class defines no onPostExecute, so no callback or log follows the send.
 */
package jp.co.cyberagent.airtrack.connect.async;

import android.os.AsyncTask;

import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.airtrack.connect.api.SendTriggerImageConversion;

public class SendTriggerImageConversionAsync extends AsyncTask<Object, Object, Integer> {
    private HashMapEX mConversionParams;

    public SendTriggerImageConversionAsync(final HashMapEX conversionParams) {
        mConversionParams = conversionParams;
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
                responseCode = SendTriggerImageConversion.sendTriggerImageConversion(mConversionParams);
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
}
