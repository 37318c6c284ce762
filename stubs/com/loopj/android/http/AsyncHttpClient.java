// Stand-in for the asynchronous HTTP client android-async-http (com.loopj.android.http): each request runs over
// HttpURLConnection on a worker thread, and its callbacks arrive on the Looper of the thread that made the request.
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class AsyncHttpClient {
    /**
     * Requests start at once on an unbounded pool, where the real client caps its connections, ten
     * by default.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-client");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Request> pending = new CopyOnWriteArrayList<Request>();
    /** Requests whose answer has not yet been handed to its Looper (the device waits for them). */
    private static final AtomicInteger working = new AtomicInteger();
    private volatile CookieStore cookieStore;
    private volatile int timeout = 10000;

    public void setCookieStore(CookieStore store) {
        cookieStore = store;
    }

    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    /** Cancels the pending requests whose URL starts with the given one: they report only their finish. */
    public void a(String url) {
        for (Request request : pending) {
            if (request.url.startsWith(url)) {
                request.cancel();
            }
        }
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        send("GET", url, params, handler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        send("POST", url, params, handler);
    }

    private void send(String method, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        Looper looper = Looper.myLooper();
        // A thread without a Looper gets its callbacks on the main thread, where the real handler,
        // bound to the Looper of the thread that built it, runs them on the worker thread in that
        // case.
        Handler callbacks = new Handler(looper != null ? looper : Looper.getMainLooper());
        Request request = new Request(url);
        int timeoutMs = timeout;
        CookieStore store = cookieStore;
        pending.add(request);
        callbacks.post(() -> handler.a());
        working.incrementAndGet();
        workers.execute(() -> {
            String body = null;
            Throwable error = null;
            try {
                // Each request is tried once, where the real client retries a request that fails
                // on I/O, up to five times by default.
                HttpURLConnection connection = open(request, method, params, store, timeoutMs);
                int status = connection.getResponseCode();
                if (store != null) {
                    storeCookies(store, connection);
                }
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? null : read(in, charsetOf(connection.getContentType()));
                if (status < 200 || status >= 300) {
                    error = new IOException("HTTP " + status + " " + connection.getResponseMessage());
                }
            } catch (Exception e) {
                error = e;
            }
            String content = body;
            Throwable failure = error;
            callbacks.post(() -> {
                pending.remove(request);
                if (!request.cancelled) {
                    if (failure == null) {
                        handler.onSuccess(content);
                    } else {
                        handler.onFailure(failure, content);
                    }
                }
                handler.b();
            });
            working.decrementAndGet();
        });
    }

    /** How many requests are on their way: sent, and their answer not yet posted to its Looper. */
    public static int working() {
        return working.get();
    }

    private HttpURLConnection open(Request request, String method, RequestParams params, CookieStore store, int timeoutMs)
            throws IOException {
        String query = params == null ? "" : params.toString();
        String target = request.url;
        if (method.equals("GET") && query.length() > 0) {
            target += (target.contains("?") ? "&" : "?") + query;
        }
        URL url = new URL(target);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        request.connection = connection;
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setRequestMethod(method);
        String cookies = store == null ? "" : cookieHeader(store, url);
        if (cookies.length() > 0) {
            connection.setRequestProperty("Cookie", cookies);
        }
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            if (params != null && !params.files.isEmpty()) {
                writeMultipart(connection, params);
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return connection;
    }

    private static String cookieHeader(CookieStore store, URL url) {
        Date now = new Date();
        String path = url.getPath().length() == 0 ? "/" : url.getPath();
        StringBuilder header = new StringBuilder();
        for (Cookie cookie : store.getCookies()) {
            if (!cookie.isExpired(now) && matches(cookie, url.getHost(), path)) {
                if (header.length() > 0) {
                    header.append("; ");
                }
                header.append(cookie.getName()).append('=').append(cookie.getValue());
            }
        }
        return header.toString();
    }

    /**
     * Only domain, path and expiry are checked, so a secure cookie also goes out over plain HTTP,
     * where the real client's cookie handling sends it only over HTTPS.
     */
    private static boolean matches(Cookie cookie, String host, String requestPath) {
        String domain = cookie.getDomain();
        String d = domain.startsWith(".") ? domain.substring(1) : domain;
        boolean hostMatches = host.equalsIgnoreCase(d) || host.toLowerCase().endsWith("." + d.toLowerCase());
        return hostMatches && requestPath.startsWith(cookie.getPath());
    }

    private static void storeCookies(CookieStore store, HttpURLConnection connection) {
        URL url = connection.getURL();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String value : header.getValue()) {
                List<HttpCookie> parsed;
                try {
                    parsed = HttpCookie.parse(value);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                for (HttpCookie cookie : parsed) {
                    Date expiry = cookie.getMaxAge() < 0 ? null
                            : new Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000L);
                    String domain = cookie.getDomain() != null ? cookie.getDomain() : url.getHost();
                    String path = cookie.getPath() != null ? cookie.getPath() : "/";
                    BasicClientCookie stored = new BasicClientCookie(cookie.getName(), cookie.getValue());
                    stored.setExpiryDate(expiry);
                    stored.setDomain(domain);
                    stored.setPath(path);
                    store.addCookie(stored);
                }
            }
        }
    }

    private static void writeMultipart(HttpURLConnection connection, RequestParams params) throws IOException {
        String boundary = "----" + UUID.randomUUID();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            for (Map.Entry<String, String> field : params.params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, File> file : params.files.entrySet()) {
                String name = file.getValue().getName();
                String type = URLConnection.guessContentTypeFromName(name);
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + name + "\"\r\nContent-Type: "
                        + (type != null ? type : "application/octet-stream") + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                Files.copy(file.getValue().toPath(), out);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static String read(InputStream in, Charset charset) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), charset);
        }
    }

    private static final class Request {
        final String url;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Request(String url) {
            this.url = url;
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection open = connection;
            if (open != null) {
                open.disconnect();
            }
        }
    }
}
