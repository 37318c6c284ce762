/*
 * Callback with empty hooks that callers override; onResult carries interim cached data.
 */
package in.my365.d;

public class ResultCallback {

    public void onSuccess(Object success) {}

    public void onResult(Object result) {}

    public void onError(Throwable error) {}

    public void onComplete() {}

}
