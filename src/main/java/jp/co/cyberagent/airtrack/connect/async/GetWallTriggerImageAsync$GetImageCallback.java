package jp.co.cyberagent.airtrack.connect.async;

/**
 * Receives the image bytes on the main thread.
 */
public interface GetWallTriggerImageAsync$GetImageCallback {
    void onSuccess(final byte[] responseImage);
}
