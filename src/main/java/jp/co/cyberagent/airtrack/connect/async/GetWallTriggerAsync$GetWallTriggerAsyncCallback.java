package jp.co.cyberagent.airtrack.connect.async;

/**
 * Receives the raw response string on the main thread.
 */
public interface GetWallTriggerAsync$GetWallTriggerAsyncCallback {
    void onSuccess(final String response);
}
