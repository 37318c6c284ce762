// Stand-in for the mixi sign-in SDK's container (jp.mixi.android.sdk.*), as My365Application.getMixi() returns it:
// sign-in completes at once with fresh access and refresh tokens, and a scope revocation completes with no tokens,
// on the main looper. The revocation and b(Activity) keep made-up names: their calls do not show which of the
// container's calls they are.
package jp.mixi.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class MixiContainer {
    public void authorize(Activity activity, String[] permissions, CallbackListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString());
        values.putString("refresh_token", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(values));
    }

    public void a(Activity activity, int scope, CallbackListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(new Bundle()));
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void b(Activity activity) {
    }
}
