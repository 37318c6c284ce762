/*
 * Forwards a general API response to an optional ApiCallback. Every hook checks for null, so
 * callers can skip the callback, and each successful body is also passed to handleNotification.
 */
package in.my365.network;

import java.util.HashMap;

final class ResponseCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
    private final ApiCallback callback;
    final ApiClient apiClient;

    ResponseCallback(ApiClient apiClient, ApiCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public final void a() {
        super.a();
        if (callback != null) {
            callback.a();
        }
    }

    @Override
    public final void onSuccess(final String content) {
        super.onSuccess(content);
        HashMap json = this.apiClient.parseJson(content);
        if (callback != null) {
            callback.onResponse(json);
        }
        // Runs even when callback is null, and only after onResponse.
        this.apiClient.handleNotification(json);
    }

    @Override
    public final void onFailure(final Throwable error, final String content) {
        super.onFailure(error, content);
        if (callback != null) {
            // ApiCallback.a turns this into onError, then onFailure; the content string is
            // dropped.
            callback.a(error);
        }
    }

    @Override
    public final void b() {
        super.b();
        if (callback != null) {
            callback.b();
        }
    }
}
