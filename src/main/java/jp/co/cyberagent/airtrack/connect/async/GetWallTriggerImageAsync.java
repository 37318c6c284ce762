/*
 * Downloads the image at the URL given to the constructor as bytes on a background thread, then
 * passes them to ImageCallback.onSuccess on the UI thread. The execute params are ignored. Up to
 * five attempts run back to back, and if all throw, the callback is skipped.
 */
package jp.co.cyberagent.airtrack.connect.async;

import android.os.AsyncTask;

import jp.co.cyberagent.airtrack.connect.api.GetTriggerImage;

public class GetWallTriggerImageAsync extends AsyncTask<Object, Object, byte[]> {
    private String mImageUrl;
    private ImageCallback mCallBack;

    public GetWallTriggerImageAsync(final String imageUrl, final ImageCallback callback) {
        mImageUrl = imageUrl;
        mCallBack = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected byte[] doInBackground(final Object... params) {
        byte[] responseImage = null;
        for (int retryCount = 0; retryCount < 5; retryCount++) {
            try {
                responseImage = GetTriggerImage.getTriggerImage(mImageUrl);
                break;
            } catch (final Exception e) {
            }
        }
        return responseImage;
    }

    @Override
    protected void onPostExecute(final byte[] responseImage) {
        // Null bytes produce no callback, whether they come from failed attempts or from the
        // download itself.
        if (responseImage != null) {
            mCallBack.onSuccess(responseImage);
        }
    }

    public interface ImageCallback {
        void onSuccess(final byte[] responseImage);
    }
}
