/*
 * Tests of a bundled helper library. They cover settings kept in shared preferences, alarms that
 * deliver to a receiver, URI, string, date and array helpers, an HTTP helper run against a
 * loopback server, a receiver base class and the advertising id lookup. All tests share the
 * Robolectric application. Tests that read settings or the advertising id call
 * Resource.initialize(app) first.
 */
package jp.co.cyberagent.adtech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.adtech.idfa.Idfa;
import jp.co.cyberagent.adtech.net.Config;
import jp.co.cyberagent.adtech.net.NetUtilGetSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdtechTest {

    /**
     * The application every test passes to the library.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void configStoresEachTypeAndNestedMapsAndSetsOnlyAbsentDefaults() {
        // Must run before Config is used, as it is here.
        Resource.initialize(app);
        // A map nested two deep, used to check that nested maps come back intact.
        HashMapEX inner = new HashMapEX();
        inner.set("0", "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0");
        HashMapEX outer = new HashMapEX();
        outer.set("uuid", inner);
        outer.set("count", 2);
        assertTrue(Config.set("sendTime", 1234L) && Config.set("f", 1.5f) && Config.set("b", true)
                && Config.set("AT_TargetBeacon", outer));
        // setDefault writes only missing keys, so f keeps 1.5 and s keeps its first default.
        assertTrue(Config.setDefault("f", 9f) && Config.setDefault("s", "first") && Config.setDefault("s", "second")
                && Config.setDefault("i", 3));

        assertEquals(1234L, Config.getLong("sendTime"));
        // A key that was never set returns the given fallback.
        assertEquals(7L, Config.getLong("google-gps-interval", 7L));
        HashMapEX back = Config.getHashMapEX("AT_TargetBeacon");
        assertEquals(2, back.getInteger("count"));
        assertArrayEquals(new String[] {"0"}, back.getHashMapEX("uuid").getKeys());
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", back.getHashMapEX("uuid").getString("0"));
        // An unset map key gives an empty map rather than null.
        assertTrue(Config.getHashMapEX("AT_NotificationSetting").empty());
        // Each value is stored under its own type in the library's preferences file.
        SharedPreferences stored = app.getSharedPreferences(PreferenceUtil.NAME, Context.MODE_PRIVATE);
        assertEquals(1.5f, stored.getFloat("f", 0f), 0f);
        assertEquals("first", stored.getString("s", null));
        assertEquals(3, stored.getInt("i", 0));
        assertTrue(stored.getBoolean("b", false));
    }

    public static class Receiver extends BroadcastReceiver {
        /**
         * Static, so every instance adds to one count; only the alarm test expects a delivery.
         */
        static int received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received++;
        }
    }

    @Test
    public void alarmSchedulesTheReceiverUntilCancelledAndFiresWhenDue() {
        Receiver receiver = new Receiver();
        app.registerReceiver(receiver, new IntentFilter()); // stands for a manifest entry
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int appAlarms = alarms.getScheduledAlarms().size(); // the app's own daily reminder
        long at = DateUtil.unixtimeMillis() + 60000;
        // A time one second in the past is refused and nothing is recorded for the receiver.
        assertFalse(AlarmManagerEX.execute(app, receiver, DateUtil.unixtimeMillis() - 1000));
        assertFalse(AlarmManagerEX.has(receiver));

        assertTrue(AlarmManagerEX.execute(app, receiver, at));
        // has() answers both for the receiver and for the context it was scheduled with.
        assertTrue(AlarmManagerEX.has(receiver) && AlarmManagerEX.has(app));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Picks out this alarm by its trigger time among the app's own alarms.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.getTriggerAtMs() == at) alarm = a;
        }
        alarms.fireAlarm(alarm);
        // The fired broadcast is delivered on the main looper, so it must run before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(1, Receiver.received);

        assertTrue(AlarmManagerEX.execute(app, receiver, at));
        assertTrue(AlarmManagerEX.cancel(app, receiver));
        assertFalse(AlarmManagerEX.has(receiver));
        // Cancelling removes this alarm only, leaving the count the app started with.
        assertEquals(appAlarms, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cancelOfAReceiverNotScheduledLeavesTheScheduledAlarms() {
        Receiver scheduled = new Receiver();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(AlarmManagerEX.execute(app, scheduled, DateUtil.unixtimeMillis() + 60000));
        int count = alarms.getScheduledAlarms().size();

        // Cancelling a receiver that was never scheduled still returns true and removes nothing.
        assertTrue(AlarmManagerEX.cancel(app, new Receiver()));
        assertTrue(AlarmManagerEX.has(scheduled));
        assertEquals(count, alarms.getScheduledAlarms().size());
        assertTrue(AlarmManagerEX.cancel(app, scheduled));
        // Cancelling the scheduled one removes exactly one alarm.
        assertEquals(count - 1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void uriAndStringHelpersSplitResolveAndEncode() {
        assertTrue(StringUtil.equals(URIUtil.getScheme("nc://close"), "nc")
                && StringUtil.equals(URIUtil.getHost("nc://close"), "close"));
        // The path keeps its unescaped space.
        String url = "http://example.test:8080/a b/c?x=1";
        assertEquals("/a b/c", URIUtil.getPath(url));
        assertEquals(8080, URIUtil.getPort(url));
        assertEquals("x=1", URIUtil.getQuery(url));
        assertFalse(URIUtil.hasQuery("http://example.test/") || URIUtil.hasPort("http://example.test/"));
        assertTrue(URIUtil.isEqualHost(url, "https://example.test/"));
        assertNull(URIUtil.getHost(""));
        // The base's directory is /a/b/. The first .. gives /a/, the second gives /, and d/e?y=2
        // is added.
        assertEquals("http://example.test/d/e?y=2", URIUtil.resolve("http://example.test/a/b/c", "../../d/e?y=2"));
        // The relative part comes back decoded, so %20 becomes a space.
        assertEquals("c/d e", URIUtil.relativize("http://example.test/a/", "http://example.test/a/c/d%20e"));
        // Slashes are kept, the space becomes +, and the other character is percent-encoded byte
        // by byte.
        assertEquals("/%E6%97%A5+1/b/", URIUtil.urlencode("/日 1/b/"));
        assertEquals("日 1&", StringUtil.urldecode(StringUtil.urlencode("日 1&")));
        assertEquals("日", StringUtil.get("日".getBytes(StandardCharsets.UTF_8)));
        assertTrue(StringUtil.empty((String) null) && StringUtil.emptyOR("a", new String[0])
                && !StringUtil.emptyAND("", "a") && !StringUtil.equals((String) null, (String) null));
    }

    @Test
    public void dateAndArrayHelpers() {
        // strtotime returns seconds: adding 60 and multiplying by 1000 below moves the time one
        // minute to 06:08:08.
        long at = DateUtil.strtotime("2014-03-05 06:07:08");
        assertEquals("2014/03/05 06:07:08", DateUtil.getDate(at));
        assertEquals(at, DateUtil.strtotime("20140305060708"));
        // Text that cannot be parsed gives -1.
        assertEquals(-1, DateUtil.strtotime("not a date"));
        assertEquals(2014 * 10000 + 3 * 100 + 5, DateUtil.getYear(at) * 10000 + DateUtil.getMonth(at) * 100 + DateUtil.getDay(at));
        assertEquals("2014/03/05 06:08:08", DateUtil.getDateMillis((at + 60) * 1000));
        assertTrue(DateUtil.isTimeout(at) && !DateUtil.isTimeoutMillis(DateUtil.unixtimeMillis() + 60000));

        String[] a = {"a", "b", "a", "c"};
        assertEquals("a,b,a,c", ArrayUtil.join(",", a));
        // slice takes 2 elements starting at index 1, giving b and a.
        assertArrayEquals(new String[] {"b", "a"}, ArrayUtil.slice(a, 1, 2));
        // uniq drops later repeats and keeps first-seen order.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(ArrayUtil.uniq(a)));
        assertEquals(2, ArrayUtil.find("a", new String[] {"x", "y", "a"}));
        assertTrue(ArrayUtil.inArray("c", a) && !ArrayUtil.has(a, 4));
        assertArrayEquals(new byte[] {1, 2, 3}, ArrayUtil.concat(new byte[] {1}, new byte[] {2, 3}));
    }

    @Test
    public void httpChainGetsWithParametersPostsAFormAndFailsOnARefusedConnection() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            // Echoes method, raw query and body, so each assertion shows exactly how the
            // parameters were sent.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        try {
            HashMapEX params = new HashMapEX();
            params.set("q", "a b");
            params.set("n", 1);
            // A nested map parameter is left out of the request, as the GET assertion shows.
            params.set("nested", new HashMapEX());
            NetUtilGetSupport net = new NetUtilGetSupport();
            net.setParams(params);
            // The GET carries its parameters in the query, with the space encoded as +, and an
            // empty body leaves the trailing space.
            assertEquals("GET q=a+b&n=1 ", net.getString(url));
            params.set("nested", "x");
            // The POST carries the parameters in the body and has no query. The nested entry, now
            // a string, is sent.
            assertEquals("POST null q=a+b&n=1&nested=x", StringUtil.get(net.post(url)));
        } finally {
            server.stop(0);
        }
        // Opening and closing a socket gives a port with no listener, so the request is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // A refused connection makes get return null instead of throwing.
        assertNull(new NetUtilGetSupport().get("http://127.0.0.1:" + closed.getLocalPort() + "/echo"));
    }

    /**
     * An empty subclass, so the base receiver's own behaviour can be tested.
     */
    public static class Opener extends BroadcastReceiverEX {
    }

    @Test
    public void receiverSetsTheLibraryContextAndStartsAnActivityWithExtras() {
        // Cleared first, so the assertion shows that onReceive is what sets the context.
        Resource.context = null;
        Opener opener = new Opener();
        opener.onReceive(app, new Intent());
        assertTrue(Resource.getContext() == app);

        HashMapEX params = new HashMapEX();
        params.set("url", "http://example.test/");
        params.set("count", 3);
        // Parameters become extras with their types kept, so count is read back as an int.
        assertTrue(opener.startActivity(app, Activity.class, params));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://example.test/", started.getStringExtra("url"));
        assertEquals(3, started.getIntExtra("count", 0));
    }

    @Test
    public void idfaDeliversTheAdvertisingIdAndLimitFlagOnTheMainThread() throws Exception {
        Resource.initialize(app);
        final String[] got = new String[1];
        // Records the id, the limit flag and whether the call came on the main thread.
        Idfa.Listener listener = (idfa, limit) -> got[0] = idfa + " " + limit + " " + (Looper.myLooper() == Looper.getMainLooper());
        // Called from a worker thread, initialize returns false, and that result is what got
        // holds.
        Thread other = new Thread(() -> got[0] = String.valueOf(Idfa.initialize(listener)));
        other.start();
        other.join();
        assertEquals("false", got[0]);

        assertTrue(Idfa.initialize(listener));
        // Polls for up to 500 rounds of 10 ms, running the main looper each time so the result can
        // be delivered.
        for (int i = 0; i < 500 && "false".equals(got[0]); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The id matches the platform's lookup, the limit flag is false, and the listener ran on
        // the main thread.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId() + " false true", got[0]);
    }
}
