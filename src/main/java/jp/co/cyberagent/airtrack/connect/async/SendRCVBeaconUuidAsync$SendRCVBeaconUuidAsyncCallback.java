package jp.co.cyberagent.airtrack.connect.async;

/**
 * Callbacks arrive on the main thread from onPostExecute.
 */
public interface SendRCVBeaconUuidAsync$SendRCVBeaconUuidAsyncCallback {
    void onSuccess();

    void onFailed();
}
