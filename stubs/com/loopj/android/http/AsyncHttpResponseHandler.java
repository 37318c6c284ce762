// Stand-in for the response handler of the asynchronous HTTP client android-async-http (com.loopj.android.http). Its
// start, failure and finish callbacks keep made-up names (a(), a(Throwable), b()): their own names, onStart(),
// onFailure(Throwable) and onFinish(), are hooks that the app's ApiCallback declares for other moments.
package com.loopj.android.http;

public class AsyncHttpResponseHandler {
    public void a() {
    }

    public void onSuccess(String content) {
    }

    public void a(Throwable error) {
    }

    public void onFailure(Throwable error, String content) {
        a(error);
    }

    public void b() {
    }
}
