// Stand-in for the social sign-in SDK's asynchronous graph requests (com.facebook.android.*): the stand-in knows no
// profile, so every request answers an empty JSON object, on the main looper. The listener's three failure callbacks
// keep made-up names (a(), b(), c()): the callers take no argument that shows which failure each one is.
package com.facebook.android;

import android.os.Handler;
import android.os.Looper;

public class AsyncFacebookRunner {
    public interface RequestListener {
        void a();

        void onComplete(String response);

        void b();

        void c();
    }

    public AsyncFacebookRunner(Facebook session) {
    }

    public void request(String graphPath, RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete("{}"));
    }
}
