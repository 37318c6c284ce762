/*
 * Drives the SDK end to end under Robolectric against a local API server, reached through a
 * recording proxy so each test can check which requests went out and with what body. Before each
 * test, startServer points AirTrack.serverUrl at the proxy. Each test then triggers one feature:
 * the trigger banner, the ping alarm, the target beacon fetch, the beacon scan, the beacon report
 * with its notification, or geofencing. It waits with await, which polls a condition while idling
 * the main looper so that callbacks posted by background tasks can run. Afterwards, requests are
 * looked up by path in the shared sent list.
 */
package jp.co.cyberagent.airtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.cyberagent.adtech.DateUtil;
import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.adtech.Resource;
import jp.co.cyberagent.adtech.net.Config;
import jp.co.cyberagent.airtrack.connect.async.GetBeaconUuidAsync;
import jp.co.cyberagent.airtrack.connect.async.SendBeaconAsync;
import jp.co.cyberagent.airtrack.connect.async.SendRCVBeaconUuidAsync;
import jp.co.cyberagent.airtrack.connect.entity.BeaconEntity;
import jp.co.cyberagent.airtrack.logic.beacon.BLEEntity;
import jp.co.cyberagent.airtrack.logic.beacon.BeaconManager;
import jp.co.cyberagent.airtrack.logic.beacon.BeconIncludeInfoEntity;
import jp.co.cyberagent.airtrack.logic.location.AirTrackLocationUtility;
import jp.co.cyberagent.airtrack.logic.wall.WallActivity;
import jp.co.cyberagent.airtrack.receiver.PingReceiver;
import jp.co.cyberagent.airtrack.service.ReceiveTransitionsIntentService;
import jp.co.cyberagent.airtrack.utility.NotificationUtility;
import jp.co.cyberagent.airtrack.view.AirTrackTriggerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AirTrackTest {
    /**
     * Beacon uuid that the test server lists as a target; the scan and report tests put it into
     * advertisements and into the stored target list.
     */
    static final String STATION = "5A4BCFCE-174E-4BAC-A814-092E77F6B7E5";

    /**
     * Robolectric's application for the current test; it backs every system service and Config
     * read below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** "path body" of each request that reached the ad server, through the recording proxy. */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Started before and stopped after each test, on an ephemeral loopback port.
     */
    private HttpServer proxy;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the API server pick a free port, which the proxy handler captures and
        // forwards to.
        final int port = server.ApiServer.start(0);
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request is recorded as "path body" before it is forwarded over HTTPS with the same
        // method, content type and body. The server's status and reply are passed back unchanged,
        // so the SDK sees the real server's answers.
        proxy.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            sent.add(exchange.getRequestURI().getPath() + " " + new String(body, StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:" + port + exchange.getRequestURI()).openConnection();
            c.setRequestMethod(exchange.getRequestMethod());
            c.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            // Requests without a body are forwarded without opening an output stream.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            // HttpURLConnection throws from getInputStream for status 400 and above, so the error
            // stream supplies the body of failing answers and the SDK still receives the real
            // status.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] reply = in.readAllBytes();
            exchange.sendResponseHeaders(c.getResponseCode(), reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        proxy.start();
        // Routing the SDK through the proxy puts every request into sent; the "/airtrack/" prefix
        // here is the one sentTo matches.
        AirTrack.serverUrl = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/airtrack/";
        Resource.initialize(app);
    }

    @After
    public void stopServer() {
        proxy.stop(0);
        server.ApiServer.stop();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about 10 s in all, idling the main looper each
     * round so that work handed back to it from background threads completes. The final assertTrue
     * fails the test if the condition never held.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /**
     * Returns the first recorded request whose path is exactly "/airtrack/" + path, or null. The
     * trailing space in the prefix keeps "ping" from matching a longer path. Iterating a
     * synchronized list needs its lock, since the proxy thread may add to it meanwhile.
     */
    private String sentTo(String path) {
        synchronized (sent) {
            for (String s : sent) {
                if (s.startsWith("/airtrack/" + path + " ")) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Builds a GPS-provider fix with the given coordinates and time, used both for simulated
     * locations and for direct calls.
     */
    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    /** A loopback port that no server listens on. */
    private static int closedPort() throws Exception {
        // The socket is closed on return, so connections to that port are refused and requests
        // fail at once instead of waiting on a server.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** An iBeacon advertisement of the uuid, major and minor. */
    private static byte[] record(String uuid, int major, int minor) {
        // The 62 bytes are written as follows: the fixed 9-byte head, then the 16 uuid bytes at
        // 9..24 taken from hex pairs with the dashes removed, then major and minor as big-endian
        // 16-bit values at 25..28; the rest stay zero. For major 9, r[25] = 0 and r[26] = 9.
        byte[] r = new byte[62];
        byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        r[25] = (byte) (major >> 8);
        r[26] = (byte) major;
        r[27] = (byte) (minor >> 8);
        r[28] = (byte) minor;
        return r;
    }

    /**
     * The banner sets its tag map once its creative has loaded. A tap must start WallActivity and
     * post a conversion carrying the tag's creative_id and the advertising id.
     */
    @Test
    public void triggerBannerShowsTheTriggerImageAndATapSendsTheConversionAndOpensTheWall() throws Exception {
        final AirTrackTriggerView banner = new AirTrackTriggerView(app);
        await(() -> banner.getTag() != null);
        assertNotNull(((BitmapDrawable) banner.getDrawable()).getBitmap());
        String creative = (String) ((HashMap) banner.getTag()).get("creative_id");

        banner.performClick();
        // The started activity is read from the shadow application right after the click, while
        // the conversion goes out in the background and so needs await.
        assertEquals(WallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        await(() -> sentTo("conversion") != null);
        assertTrue(sentTo("conversion").contains("creative_id=" + creative)
                && sentTo("conversion").contains("device_id=" + AdvertisingIdClient.getAdvertisingIdInfo(app).getId()));
    }

    /**
     * Scheduling puts the first ping about one second ahead, within 500 ms. Firing it must send a
     * JSON ping with device_id and optout "0", store a non-zero sendTime and schedule another
     * alarm.
     */
    @Test
    public void pingAlarmSendsThePingStoresItsTimeAndSchedulesTheNext() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        new PingReceiver().setAlarm(app);
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertTrue(Math.abs(first.getTriggerAtMs() - DateUtil.unixtimeMillis() - 1000) < 500);

        alarms.fireAlarm(first);
        // A non-zero sendTime is the signal to wait for; the sent list is checked only after it.
        await(() -> Config.getLong("sendTime") != 0);
        assertTrue(sentTo("ping").contains("\"device_id\":\"" + AdvertisingIdClient.getAdvertisingIdInfo(app).getId() + "\"") && sentTo("ping").contains("\"optout\":\"0\""));
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    /**
     * The callback records each outcome in order. The first fetch must succeed and store STATION
     * in AT_TargetBeacon's uuid map. The second, aimed at a path without a uuid list, must fail
     * and leave the earlier stored list in place.
     */
    @Test
    public void targetBeaconsAreStoredAndAMissingListOnlyFails() throws Exception {
        final List<String> calls = new ArrayList<String>();
        GetBeaconUuidAsync.TargetBeaconCallback callback = new GetBeaconUuidAsync.TargetBeaconCallback() {
            public void onSuccess() {
                calls.add("success");
            }

            public void onFailed() {
                calls.add("failed");
            }
        };
        new GetBeaconUuidAsync(app, callback).execute();
        await(() -> calls.size() == 1);
        assertEquals("success", calls.get(0));
        assertTrue(Config.getHashMapEX("AT_TargetBeacon").getHashMapEX("uuid").containsValue(STATION));

        AirTrack.serverUrl = AirTrack.serverUrl.replace("/airtrack/", "/"); // answers a page without a uuid list
        new GetBeaconUuidAsync(app, callback).execute();
        await(() -> calls.size() == 2);
        assertEquals("[success, failed]", calls.toString());
        assertTrue(Config.getHashMapEX("AT_TargetBeacon").getHashMapEX("uuid").containsValue(STATION));
    }

    @Test
    public void beaconScanReportsEachMatchingBeaconOnceWithLocationAndAdvertisingId() throws Exception {
        // Presetting the target list in Config makes STATION the only target without any fetch.
        Config.set("AT_TargetBeacon", new HashMapEX("{\"uuid\":{\"1\":\"" + STATION + "\"}}"));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(35.6, 139.7, 1000));
        final List<BeaconEntity> found = new ArrayList<BeaconEntity>();
        BeaconManager.initialize(app);
        BeaconManager.startAirTrackBeacon(entitys -> found.addAll(entitys));

        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Waits in real time, up to 7 s, for the scanner to register its LE callback with the
        // shadow adapter.
        for (int i = 0; i < 700 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(10); // the first scan starts after 5 s
        }
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // Three sightings: one with a uuid outside the target list, then the same device twice
        // with STATION at different signal strengths. Exactly one entity must result, which checks
        // both the uuid filter and the per-device deduplication.
        scan.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:01"), -70, record("74278BDA-B644-4520-8F0C-720EAF059935", 9, 9));
        scan.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:02"), -50, record(STATION, 1, 2));
        scan.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:02"), -30, record(STATION, 1, 2));
        // Advancing the main looper by 500 ms lets messages delayed there run before waiting for
        // the result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> !found.isEmpty());
        BeaconManager.stopAirTrackBeacon();

        assertEquals(1, found.size());
        BeaconEntity beacon = found.get(0);
        // The expected string shows major and minor as four-digit zero-padded values after the
        // uuid, so major 1 appears as "0001".
        assertEquals(STATION + " 0001 0002 2 ", beacon.toString());
        assertEquals("35.6,139.7," + AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), beacon.getLatitude() + "," + beacon.getLongitude() + "," + beacon.getDeviceId());
    }

    @Test
    public void beaconSightingAndReceivedBeaconAreSentAndTheNotificationOpensTheCampaign() throws Exception {
        // The entity is built directly from a record with a null device, so no scan is involved.
        BeaconEntity beacon = new BeaconEntity(app, new BLEEntity(null, -50, record(STATION, 1, 2)),
                new BeconIncludeInfoEntity(35.6, 139.7, "device-1", false));
        new SendBeaconAsync(beacon).execute();
        await(() -> Config.getLong("sendTime") != 0);
        assertTrue(sentTo("beacon").contains("\"beacon_uuid\":\"" + STATION + "\""));

        final List<String> calls = new ArrayList<String>();
        // The report's answer stores AT_NotificationSetting; the test waits for either callback
        // and then reads the stored text.
        new SendRCVBeaconUuidAsync(beacon, app, new SendRCVBeaconUuidAsync.ReportCallback() {
            public void onSuccess() {
                calls.add("success");
            }

            public void onFailed() {
                calls.add("failed");
            }
        }).execute();
        await(() -> !calls.isEmpty());
        HashMapEX setting = Config.getHashMapEX("AT_NotificationSetting");
        assertEquals("Station square: beacon 0001-0002 is nearby", setting.getString("contentText"));

        NotificationUtility.sendNotification(app, setting);
        // Notification id 1 is the one read after sendNotification; its content intent must carry
        // the setting's url as data.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(setting.getString("url"), shadowOf(posted.contentIntent).getSavedIntent().getDataString());
        assertTrue(setting.getString("url").endsWith("/airtrack/campaign/1"));
    }

    /**
     * Both starts are followed by an immediate stop. After waiting past the 5 s first-scan delay
     * and idling the looper, no scan result may have been delivered for either start.
     */
    @Test
    public void beaconScanStartedTwiceScansNoMoreAfterStop() throws Exception {
        Config.set("AT_TargetBeacon", new HashMapEX("{\"uuid\":{\"1\":\"" + STATION + "\"}}"));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(35.6, 139.7, 1000));
        final List<Integer> scans = Collections.synchronizedList(new ArrayList<Integer>());
        BeaconManager.initialize(app);
        BeaconManager.startAirTrackBeacon(entitys -> scans.add(entitys.size()));
        BeaconManager.startAirTrackBeacon(entitys -> scans.add(entitys.size()));
        BeaconManager.stopAirTrackBeacon();

        Thread.sleep(5500); // past the first scan, 5 s after the start
        // Alternates 100 ms of looper time with 50 ms of real time for 30 rounds, so that delayed
        // messages and background threads both get a chance to run.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("[]", scans.toString());
    }

    /**
     * With every request refused at a closed port, both the fetch and the report must call
     * onFailed. The fetch is awaited first, which fixes the order of entries in the list.
     */
    @Test
    public void targetBeaconFetchAndReceivedBeaconReportThatReachNoServerFail() throws Exception {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        AirTrack.serverUrl = "http://127.0.0.1:" + closedPort() + "/airtrack/";
        new GetBeaconUuidAsync(app, new GetBeaconUuidAsync.TargetBeaconCallback() {
            public void onSuccess() {
                calls.add("fetch success");
            }

            public void onFailed() {
                calls.add("fetch failed");
            }
        }).execute();
        await(() -> calls.size() == 1);
        BeaconEntity beacon = new BeaconEntity(app, new BLEEntity(null, -50, record(STATION, 1, 2)),
                new BeconIncludeInfoEntity(35.6, 139.7, "device-1", false));
        new SendRCVBeaconUuidAsync(beacon, app, new SendRCVBeaconUuidAsync.ReportCallback() {
            public void onSuccess() {
                calls.add("report success");
            }

            public void onFailed() {
                calls.add("report failed");
            }
        }).execute();
        await(() -> calls.size() == 2);
        assertEquals("[fetch failed, report failed]", calls.toString());
    }

    @Test
    public void geofencesAroundALocationAndATransitionSendsTheLocationOnceAMinuteAndRefences() throws Exception {
        // The client is connected and the looper drained before getCurrentLocation uses it.
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(LocationServices.API).build();
        client.connect();
        ShadowLooper.idleMainLooper();
        // Fences are built around the fix and stored under "GeoFence"; the test expects 62
        // entries, with entry "0" at latitude 35.6 + 0.00196.
        new AirTrackLocationUtility().getCurrentLocation(app, fix(35.6, 139.7, 1000), client, null);
        HashMapEX fences = Config.getHashMapEX("GeoFence");
        assertEquals(62, fences.size());
        assertEquals(35.6 + 0.00196, (Double) fences.getHashMapEX("0").get("latitude"), 1e-9);

        // The transition service picks up the latest location, here latitude 35.69. It must send
        // that location and rebuild the fences around it, moving entry "0" to 35.69 + 0.00196.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(35.69, 139.7, 2000));
        Robolectric.buildIntentService(ReceiveTransitionsIntentService.class, new Intent(app, ReceiveTransitionsIntentService.class))
                .create().handleIntent();
        await(() -> Config.getLong("sendTime") != 0);
        assertTrue(sentTo("location").contains("\"latitude\":\"35.69\""));
        assertEquals(35.69 + 0.00196, (Double) Config.getHashMapEX("GeoFence").getHashMapEX("0").get("latitude"), 1e-9);

        // A second transition right after the first hits the once-a-minute limit, which shows up
        // as a log line, so only one location request may appear in sent.
        Robolectric.buildIntentService(ReceiveTransitionsIntentService.class, new Intent(app, ReceiveTransitionsIntentService.class))
                .create().handleIntent();
        await(() -> ShadowLog.getLogs().toString().contains("connect Limit # SendLocationAsync"));
        int locations = 0;
        // The synchronized list is copied before iterating, so the proxy thread cannot change it
        // during the loop.
        for (String s : new ArrayList<String>(sent)) {
            locations += s.startsWith("/airtrack/location ") ? 1 : 0;
        }
        assertEquals(1, locations);
    }
}
