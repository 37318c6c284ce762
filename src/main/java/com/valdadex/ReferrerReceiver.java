/*
 * Receives install-referrer and in-app billing broadcasts, packs their details into an intent for
 * ReferrerService, then passes the original intent on to other receivers. Each handled action
 * first calls loadReceiverInfo, which stores the PackageManager and this receiver's manifest
 * meta-data in instance fields, so it must run before onReceive or forwardToReceivers read them.
 * For a referrer the service gets the package name, label, version code and name, a GMT timestamp
 * and the referrer string; for a purchase state change it gets the package name and signed data.
 * Forwarding looks up a meta-data entry by tag and calls each listed receiver class directly.
 */
package com.valdadex;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Date;
import java.util.Iterator;

/**
 * Handle install referrer packages and Google in-app billing transactions.
 *
 * 安装推荐包和谷歌应用程序内付款交易。
 */
public class ReferrerReceiver extends BroadcastReceiver {

    // Debugging tag
    static String TAG = ReferrerReceiver.class.getCanonicalName();

    /**
     * Set by loadReceiverInfo and read afterwards in onReceive; reset to null if this receiver's
     * entry cannot be found.
     */
    private PackageManager packageManager = null;
    private ActivityInfo receiverInfo = null;
    /**
     * Meta-data of this receiver's manifest entry; forwardToReceivers does nothing while it is
     * null.
     */
    private Bundle metaData = null;

    /**
     * Extract meta data from this receiver at manifest.
     *
     * @param context this context.
     */
    private void loadReceiverInfo(Context context) {
        this.packageManager = context.getPackageManager();
        // read broadcast receiver (meta-data)
        try {
            ComponentName componentName = new ComponentName(context, ReferrerReceiver.class);
            // GET_META_DATA is required, otherwise the returned ActivityInfo carries no metaData
            // bundle.
            this.receiverInfo = this.packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA); // get meta data

            // If the entry has no meta-data, metaData keeps whatever value it already held.
            if (this.receiverInfo != null && this.receiverInfo.metaData != null) {
                this.metaData = this.receiverInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // On lookup failure all three fields are cleared together, so a later
            // forwardToReceivers skips forwarding.
            this.packageManager = null; // reset
            this.receiverInfo = null;   // reset
            this.metaData = null;       // reset
        }
    }

    /**
     * Forward Broadcasts to other BroadcastReceiver
     * <p/>
     * "meta-data" should keep List of Broadcasters with ";" as separator
     *
     * @param context this context.
     * @param intent  intent
     * @param tag     meta name
     */
    private void forwardToReceivers(Context context, Intent intent, String tag) {
        // safe check
        if (this.metaData != null) {
            // Scans every key instead of looking the tag up directly; a match has the same effect
            // as reading the tag's value.
            Iterator<String> iterator = this.metaData.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals(tag)) {
					/* get receivers list */
                    String detectedMessage = "META DATA " + tag + " IS DETECTED.";
                    // The value is a list of class names, e.g. "a.B;c.D" splits into two names,
                    // each handled in turn below.
                    String receivers[] = this.metaData.getString(key).split(";");
                    for (int i=0; i<receivers.length; i++) {
                        // Failures are caught per entry, so a bad name skips only that receiver
                        // and the remaining ones still run.
                        try {
                            String passMessage = "PASS INTENT TO "+receivers[i];
                            // Each name is loaded by reflection and needs a no-argument
                            // constructor; its onReceive runs directly on this thread with the
                            // same context and intent, not as a new broadcast.
                            Class<?> clazz = Class.forName(receivers[i]);
                            BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
                            receiver.onReceive(context, intent);
                        } catch (IllegalAccessException e) {
                            // error
                        } catch (InstantiationException e) {
                            // error
                        } catch (ClassNotFoundException e) {
                            // error
                        } catch (Exception e) {
                            // generic
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Timestamp taken when the broadcast arrives, in GMT string form, and sent to the service
        // as installDate.
        final String time         = new Date().toGMTString();
        // A null intent gives a null action, so nothing below runs.
        final String action       = ((intent != null) ? intent.getAction() : null);
        // safe check
        if (action != null) {
            // install referrer package
            if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
                // Must run before the package manager is used below and before forwarding reads
                // metaData.
                loadReceiverInfo(context);
                // read referrer data
                String referrer = intent.getStringExtra("referrer");
                try {
                    // package name
                    PackageInfo pInfo = this.packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // application name
                    ApplicationInfo aInfo = this.packageManager.getApplicationInfo(pInfo.packageName, 0);
                    // getApplicationLabel returns a CharSequence, which is cast here to String.
                    final String appName = (String) this.packageManager.getApplicationLabel(aInfo);
                    final String appPkgName = pInfo.packageName;
                    final int appVerCode = pInfo.versionCode;
                    final String appVerName = pInfo.versionName;
                    // start service
                    Intent i = new Intent(context, ReferrerService.class);
                    i.setAction(action);
                    i.putExtra("pkgName", appPkgName);
                    i.putExtra("appName", appName);
                    // The version code goes in as an int extra, so the receiving side must read it
                    // with an int getter.
                    i.putExtra("verCode", appVerCode);
                    i.putExtra("verName", appVerName);
                    i.putExtra("installDate", time);
                    i.putExtra("referrer", referrer);
                    context.startService(i);
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed lookup skips starting the service, but the forwarding that follows
                    // still runs.
                    e.printStackTrace();
                }
                // forward broadcast
                forwardToReceivers(context, intent, "com.valdadex.FORWARD_REFERRER");
            } // end if (install referrer)
			/* Google In-App Billing*/
            else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)
                    || "com.android.vending.billing.IN_APP_NOTIFY".equals(action)
                    || "com.android.vending.billing.RESPONSE_CODE".equals(action)
                    ) {
                // Refreshes metaData for forwarding; only PURCHASE_STATE_CHANGED starts the
                // service, while the other two billing actions are only forwarded.
                loadReceiverInfo(context);
				/* purchase state change */
                if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
                    // signed data
                    final String signedData = intent.getStringExtra("inapp_signed_data");
                    try {
                        // start service
                        Intent i = new Intent(context, ReferrerService.class);
                        i.setAction(action);
                        i.putExtra("pkgName", context.getPackageName());
                        i.putExtra("signedData", signedData);
                        context.startService(i);
                    } catch(java.lang.Exception e) {
                        // Any failure while starting the service is printed and swallowed, so
                        // forwarding under the billing tag still happens.
                        e.printStackTrace();
                    }
                }
                // as forwarding
                forwardToReceivers(context, intent, "com.valdadex.FORWARD_BILLING");
            }
        }
    }

}
