package jp.co.cyberagent.airtrack.connect.async;

/**
 * Callbacks run from onPostExecute, so they arrive on the main thread.
 */
public interface GetBeaconUuidAsync$GetBeaconUuidAsyncCallback {
    void onSuccess();

    void onFailed();
}
