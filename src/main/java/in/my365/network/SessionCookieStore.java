package in.my365.network;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public final class SessionCookieStore implements CookieStore {

    /**
     * A single shared store, so every BaseApiClient reads and writes the same cookies.
     */
    private static SessionCookieStore instance = new SessionCookieStore();

    private ConcurrentHashMap<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

    public SessionCookieStore() {
        clearExpired(new Date());
    }

    public static SessionCookieStore getInstance() {
        return instance;
    }

    @Override
    public final void addCookie(Cookie cookie) {
        // Cookies are keyed by name, so a later cookie with the same key replaces the earlier one.
        String key = cookie.getName();

        cookies.put(key, cookie);
    }

    @Override
    public final boolean clearExpired(Date date) {
        boolean hasExpired = false;

        // ConcurrentHashMap iterators tolerate removal during the loop, so this never throws
        // ConcurrentModificationException.
        for (Entry<String, Cookie> c : cookies.entrySet()) {
            String key = c.getKey();
            Cookie cookie = c.getValue();

            if (cookie.isExpired(date)) {
                cookies.remove(key);
                hasExpired = true;
            }
        }

        return hasExpired;
    }

    @Override
    public final void clear() {
        cookies.clear();
    }

    @Override
    public final List<Cookie> getCookies() {
        // A copy of the values; later changes to the store don't show in the returned list.
        return new ArrayList(cookies.values());
    }

    // Value of the first PHPSESSID or SESSID cookie, or null if none is stored.
    public final String getSessionId() {
        Iterator it = cookies.entrySet().iterator();
        String sessId = null;

        while (it.hasNext()) {
            Entry<String, Cookie> pairs = (Entry<String, Cookie>) it.next();
            String key = pairs.getKey();
            Cookie cookie = pairs.getValue();

            // Keys match case-insensitively, and map order is unspecified, so if both keys exist
            // either may win.
            if (key.equalsIgnoreCase("PHPSESSID")) {
                sessId = cookie.getValue();
                break;
            }

            if (key.equalsIgnoreCase("SESSID")) {
                sessId = cookie.getValue();
                break;
            }
        }

        return sessId;
    }
}
