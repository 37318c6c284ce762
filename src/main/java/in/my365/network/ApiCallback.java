package in.my365.network;

import java.util.HashMap;

/**
 * Base callback whose hooks all do nothing. Subclasses override only what they need. A failed
 * request calls onError and onFailure; every ended request then calls onComplete, onFinish and
 * onStart (the hook that may start a follow-up request).
 */
public class ApiCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
    public void onResponse(HashMap json) {
    }

    public void onError(Throwable error) {
    }

    public void onFailure(Throwable error) {
    }

    public void onComplete() {
    }

    public void onFinish() {
    }

    public void onStart() {
    }

    @Override
    public void a(Throwable error) {
        onError(error);
        onFailure(error);
    }
    
    @Override
    public void b() {
        onComplete();
        onFinish();
        onStart();
    }
}
