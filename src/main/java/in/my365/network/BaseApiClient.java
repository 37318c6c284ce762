/*
 * Sends HTTP requests through one shared AsyncHttpClient. get and post join the path to the base
 * URL, set the timeout, show the loader of the current MainScreen, and wrap the caller's handler
 * so that the loader is hidden when the request ends. uploadFile attaches a file and then goes
 * through post. All instances share the client and SessionCookieStore, so cookies set by one
 * response go out with every later request.
 */
package in.my365.network;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.my365.My365Application;
import in.my365.c.MainScreen;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.map.ObjectMapper;

public class BaseApiClient {
    /**
     * Static, so the timeout and cookie store set here apply to requests from every BaseApiClient
     * instance.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    HttpContext httpContext = new BasicHttpContext();

    private String baseUrl = "";

    public BaseApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // Each construction installs the same single store again on both the context and the
        // shared client.
        httpContext.setAttribute("http.cookie-store", SessionCookieStore.getInstance());
        client.setCookieStore(SessionCookieStore.getInstance());
    }

    private String buildUrl(String path) {
        // With an empty map, the result is the resolved URL with nothing appended.
        return buildUrl(path, new HashMap());
    }

    // Relative paths are resolved against the base URL; the query map is appended as "?k=v&...".
    private String buildUrl(String path, Map<String, String> query) {
        String url = path;

        // Absolute http and https URLs are kept as given. Anything else is appended to baseUrl as
        // is, so baseUrl must end with a slash for paths such as api/new.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = baseUrl + url;
        }

        StringBuilder qparams = new StringBuilder(url);
        qparams.append("?");

        for (Map.Entry<String, String> q : query.entrySet()) {
            qparams.append(q.getKey());
            qparams.append("=");
            qparams.append(q.getValue());
            qparams.append("&");
        }

        String qs = qparams.toString();
        // Drops the last character, which is either the trailing & or, when there are no entries,
        // the lone ?. For example, path api/new with {a=1} ends in api/new?a=1. Values are not
        // URL-encoded.
        url = qs.substring(0, qs.length() - 1);

        return url;
    }

    public static void clearCookies() {
        SessionCookieStore.getInstance().clear();
        // The map is already empty after clear(), so the null date never reaches a cookie.
        SessionCookieStore.getInstance().clearExpired(null);
    }

    public static void cancelRequests(String tag) {
        client.a(tag);
    }

    /**
     * A new ObjectMapper is made on each call. On any parse failure the stack trace is printed and
     * an empty map is returned, so malformed input looks the same to callers as an empty object.
     */
    public static HashMap parseJson(String jsonString) {
        HashMap jsonHash = new HashMap();
        final ObjectMapper objectMapper = new ObjectMapper();

        try {
            jsonHash = (HashMap) objectMapper.readValue(jsonString, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonHash;
    }

    private static void showProgress() {
        try {
            Activity activity = My365Application.getCurrentActivity();

            // The cast is inside the try, so an activity that is not a MainScreen shows no
            // loader instead of crashing.
            if (activity != null) {
                ((MainScreen) activity).showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As in showProgress, any failure here is only printed.
     */
    protected static void hideProgress() {
        try {
            Activity activity = My365Application.getCurrentActivity();

            if (activity != null) {
                ((MainScreen) activity).hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void get(final String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        // get uses 10000 and post uses 60000; each call resets the shared client.
        client.setTimeout(10000);

        showProgress();

        // The anonymous handler forwards each callback to the caller's handler unchanged.
        client.get(buildUrl(url), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                responseHandler.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                responseHandler.onFailure(error, content);
            }

            @Override
            public void a() {
                responseHandler.a();
            }

            // The caller's handler runs first, then the loader is hidden. Nothing counts open
            // requests, so with two requests in flight, the first to finish hides the loader.
            @Override
            public void b() {
                responseHandler.b();
                hideProgress();
            }
        });
    }

    public final void post(final String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(60000);

        showProgress();

        client.post(buildUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                responseHandler.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                responseHandler.onFailure(error, content);
            }

            @Override
            public void a() {
                responseHandler.a();
            }

            @Override
            public void b() {
                responseHandler.b();
                hideProgress();
            }
        });
    }

    public final void uploadFile(String url, RequestParams params, File file, String fieldName,
            final AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(60000);
        try {
            params.put(fieldName, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, the method returns before post(), so no loader is
            // shown and the handler receives no callback.
            return;
        }

        // Uploads go out through post, which sets the timeout again.
        post(url, params, responseHandler);
    }
}
