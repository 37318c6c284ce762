package in.my365.network;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.a.b.b.h;
import org.a.b.d.b;

public final class SessionCookieStore implements h {

    /**
     * A single shared store, so every ApiClient reads and writes the same cookies.
     */
    private static SessionCookieStore instance = new SessionCookieStore();

    private ConcurrentHashMap<String, b> cookies = new ConcurrentHashMap<String, b>();

    public SessionCookieStore() {
        removeExpired(new Date());
    }

    public static SessionCookieStore getInstance() {
        return instance;
    }

    @Override
    public final void a(b cookie) {
        // Cookies are keyed by a(), so a later cookie with the same key replaces the earlier one.
        String key = cookie.a();

        cookies.put(key, cookie);
    }

    public final boolean removeExpired(Date date) {
        boolean hasExpired = false;

        // ConcurrentHashMap iterators tolerate removal during the loop, so this never throws
        // ConcurrentModificationException.
        for (Entry<String, b> c : cookies.entrySet()) {
            String key = c.getKey();
            b cookie = c.getValue();

            if (cookie.a(date)) {
                cookies.remove(key);
                hasExpired = true;
            }
        }

        return hasExpired;
    }

    @Override
    public final void b() {
        cookies.clear();
    }

    @Override
    public final List c() {
        String s = "cookies.values(): " + cookies.values();
        String s1 = "token: " + cookies.get("token");

        // A copy of the values; later changes to the store don't show in the returned list.
        return new ArrayList(cookies.values());
    }

    // Value of the first PHPSESSID or SESSID cookie, or null if none is stored.
    public final String getSessionId() {
        Iterator it = cookies.entrySet().iterator();
        String sessId = null;

        while (it.hasNext()) {
            Entry<String, b> pairs = (Entry<String, b>) it.next();
            String key = pairs.getKey();
            b cookie = pairs.getValue();

            // Keys match case-insensitively, and map order is unspecified, so if both keys exist
            // either may win.
            if (key.equalsIgnoreCase("PHPSESSID")) {
                sessId = cookie.b();
                break;
            }

            if (key.equalsIgnoreCase("SESSID")) {
                sessId = cookie.b();
                break;
            }
        }

        return sessId;
    }
}
