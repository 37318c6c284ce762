/*
 * Drives the referrer and billing broadcast receivers and the service they start under
 * Robolectric, against a local API server. A referrer broadcast is forwarded to the receivers
 * named in metadata, stored, and handed to the service, which sends it to the collector URL and
 * starts the service again with a completed or failed action. Only a completed send marks the row
 * sent. Started services run one at a time through runNextService, so the order of actions can be
 * asserted.
 */
package com.valdadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    /**
     * A forwarding target for the test; the static field keeps the last referrer it got, so the
     * test can read it after the broadcast.
     */
    public static class Forwarded extends BroadcastReceiver {
        static String referrer;

        @Override
        public void onReceive(Context context, Intent intent) {
            referrer = intent.getStringExtra("referrer");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /** Runs the service as Android would for the next startService call, waiting for it when a sender thread makes it. */
    private String runNextService() throws InterruptedException {
        Intent intent = null;
        // Up to 200 polls of 50 ms, about 10 s of real time; if no start appears, the call on the
        // null intent below ends the test with an exception.
        for (int i = 0; i < 200 && intent == null; i++) {
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        // create() then startCommand(flags 0, startId 1) runs onCreate and onStartCommand for this
        // intent; the returned action tells the test which step ran.
        Robolectric.buildService(ReferrerService.class, intent).create().startCommand(0, 1);
        return intent.getAction();
    }

    private void broadcast(Intent intent) {
        // Limiting the broadcast to this package and idling the main looper makes the receivers
        // run before broadcast returns.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerIsStoredAndForwardedAndStaysUnsentUntilTheCollectorAccepts() throws Exception {
        ActivityInfo receiver = new ActivityInfo();
        receiver.name = ReferrerReceiver.class.getName();
        receiver.packageName = app.getPackageName();
        receiver.metaData = new Bundle();
        // The first name in the list has no class behind it; the test still expects Forwarded, the
        // second, to get the referrer.
        receiver.metaData.putString("com.valdadex.FORWARD_REFERRER", "no.such.Receiver;" + Forwarded.class.getName());
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        // Port 0 lets the server pick a free port, read back from plainPort.
        ApiServer.start(0);
        int port = ApiServer.plainPort();
        ReferrerDatabase db = new ReferrerDatabase(app);
        int verCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;

        // A path with no collector behind it, so the first send fails and the row must stay
        // unsent.
        ReferrerSender.serverUrl = "http://127.0.0.1:" + port + "/none/";
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        assertEquals("utm_source=test", Forwarded.referrer);
        assertEquals("com.android.vending.INSTALL_REFERRER", runNextService());
        assertEquals("com.valdadex.action.SEND_FAILED", runNextService());
        assertEquals("utm_source=test", db.queryUnsentReferrerRow(app.getPackageName()).get("referrer"));
        assertFalse(db.isReferrerSent(app.getPackageName(), verCode));

        // the next start sends the same row again, now to the collector
        ReferrerSender.serverUrl = "http://127.0.0.1:" + port + "/collector/";
        new ReferrerSender(app).start();
        assertEquals("com.valdadex.action.APP_BOOTED", runNextService());
        assertEquals("com.valdadex.action.SEND_COMPLETED", runNextService());
        assertTrue(db.isReferrerSent(app.getPackageName(), verCode));
        assertTrue(db.queryUnsentReferrerRow(app.getPackageName()).isEmpty());
        assertEquals(1, db.getInstallInfo(app.getPackageName())[0]);

        // once sent, later starts store and send nothing
        new ReferrerSender(app).start();
        assertEquals("com.valdadex.action.APP_BOOTED", runNextService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void referrerSendThatReachesNoCollectorIsReportedAsFailedAndStaysUnsent() throws Exception {
        int closed;
        // Opening and closing a server socket on port 0 yields a port that nothing listens on once
        // the block ends, so the send cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        ReferrerSender.serverUrl = "http://127.0.0.1:" + closed + "/collector/";
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=offline"));
        assertEquals("com.android.vending.INSTALL_REFERRER", runNextService());
        assertEquals("com.valdadex.action.SEND_FAILED", runNextService());
        assertEquals("utm_source=offline", new ReferrerDatabase(app).queryUnsentReferrerRow(app.getPackageName()).get("referrer"));
    }

    @Test
    public void purchaseStateChangeStoresEachOrder() throws Exception {
        String signed = "{\"nonce\":1,\"orders\":[{\"orderId\":\"o1\",\"productId\":\"p1\",\"purchaseTime\":\"100\","
                + "\"purchaseState\":0,\"developerPayload\":\"d\"},{\"orderId\":\"o2\",\"productId\":\"p2\",\"purchaseState\":1}]}";
        // IN_APP_NOTIFY alone is expected to start no service; only the purchase-state change
        // carrying signed data does.
        broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY"));
        assertNull(shadowOf(app).getNextStartedService());
        broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", signed));
        runNextService();

        ArrayList rows = new ReferrerDatabase(app).getUnsentBillings("no_referer_id");
        assertEquals(2, rows.size());
        // The second row holds o1, so rows come back in reverse order of the orders array; o2
        // gives only its state, stored as the string "1".
        ContentValues first = (ContentValues) rows.get(1);
        assertEquals("o1", first.get("order_id"));
        assertEquals("p1", first.get("product_id"));
        assertEquals("100", first.get("purchase_time"));
        assertEquals("0", first.get("purchase_state"));
        assertEquals("d", first.get("developer_payload"));
        assertEquals("1", ((ContentValues) rows.get(0)).get("purchase_state"));
    }
}
