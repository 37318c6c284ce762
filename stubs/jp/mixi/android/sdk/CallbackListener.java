// Stand-in for the mixi sign-in SDK's callback listener (jp.mixi.android.sdk.*). Its two error callbacks keep made-up
// names (a(ErrorInfo), b(ErrorInfo)): the callers treat both alike, so they do not show which error each one is.
package jp.mixi.android.sdk;

import android.os.Bundle;

public interface CallbackListener {
    void onComplete(Bundle values);

    void onCancel();

    void a(ErrorInfo error);

    void b(ErrorInfo error);
}
