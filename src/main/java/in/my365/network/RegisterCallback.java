/*
 * Handles a registration response the same way a login is handled: a successful body is parsed,
 * the "response" user map fills the shared UserSession and GCM is registered, then the parsed map
 * is handed to the wrapped ApiCallback. The other hooks run their superclass step first and then
 * forward to that callback.
 */
package in.my365.network;

import in.my365.util.UserSession;

import java.util.HashMap;

final class RegisterCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
    /**
     * Never null-checked in this class, so passing null would fail on the first forwarded hook.
     */
    private final ApiCallback callback;
    final ApiClient apiClient;

    RegisterCallback(ApiClient apiClient, ApiCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public final void a() {
        super.a();
        callback.a();
    }

    @Override
    public final void onSuccess(String content) {
        super.onSuccess(content);
        HashMap json = apiClient.parseJson(content);
        
        if (!apiClient.hasError(json)) {
            HashMap user = (HashMap) json.get("response");

            UserSession session = UserSession.getInstance();
            session.setLoggedIn(true);
            session.setUserId(((Integer) user.get("id")).intValue());
            session.setScreenName(user.get("screen_name").toString());
            // Only a status equal to "public", ignoring case, marks the profile public; any other
            // value gives false.
            session.setPublicProfile(user.get("status").toString().equalsIgnoreCase("public"));
            session.setEmail(user.get("mail").toString());
            session.setAvatarUrl(user.get("thumbnail").toString());
            session.setFacebookConnected(((Boolean) user.get("facebook")).booleanValue());
            session.setTwitterConnected(((Boolean) user.get("twitter")).booleanValue());
            session.setMixiConnected(((Boolean) user.get("mixi")).booleanValue());

            ApiClient.registerGcm();
        }

        // Reached for error responses too, so the callback must check the map itself.
        callback.onResponse(json);
    }

    @Override
    public final void a(Throwable error) {
        super.a(error);
        callback.a(error);
    }

    @Override
    public final void b() {
        super.b();
        callback.b();
    }
        
}
