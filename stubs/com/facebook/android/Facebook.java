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
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError error);

        void onError(DialogError error);

        void onCancel();
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
