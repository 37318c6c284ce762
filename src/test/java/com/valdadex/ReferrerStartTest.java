/*
 * Boots the app on the simulated device and checks that its start alone records the install
 * referrer as sent for the installed version code, leaving no unsent row. The sending runs in the
 * background, so the test polls up to 50 times at 200 ms of device time, about 10 s, before
 * asserting.
 */
package com.valdadex;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReferrerStartTest {

    @Test
    public void theAppsStartStoresItsReferrerRowAndSendsItToTheCollector() throws Exception {
        Device device = Device.boot(0);
        Application app = RuntimeEnvironment.getApplication();
        ReferrerDatabase db = new ReferrerDatabase(app);
        int verCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        for (int i = 0; i < 50 && !db.isReferrerSent(app.getPackageName(), verCode); i++) {
            device.waitFor(200);
        }
        assertTrue(db.isReferrerSent(app.getPackageName(), verCode));
        assertTrue(db.getUnsentReferrerRow(app.getPackageName()).isEmpty());
    }
}
