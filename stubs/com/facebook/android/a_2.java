// Stand-in for the social sign-in SDK's asynchronous graph requests (com.facebook.android.*): the stand-in knows no
// profile, so every request answers an empty JSON object, on the main looper.
package com.facebook.android;

import android.os.Handler;
import android.os.Looper;

public class a_2 {
    public a_2(Facebook session) {
    }

    public void a(String graphPath, b listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a("{}"));
    }
}
