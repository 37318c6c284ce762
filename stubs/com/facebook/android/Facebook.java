// Stand-in for the social sign-in SDK's session object (com.facebook.android.*), as My365Application.getFacebook()
// returns it: sign-in completes at once with a fresh access token, on the main looper.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Facebook {
    public void a(Activity activity, String[] permissions, e listener) {
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> listener.a(values));
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
