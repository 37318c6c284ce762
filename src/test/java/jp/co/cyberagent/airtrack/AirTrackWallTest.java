/*
 * Boots the whole app through the device helper, registers and logs in a user, then opens the ad
 * wall from the settings menu. It checks what WallActivity shows and how its WebViewClient routes
 * each kind of url.
 */
package jp.co.cyberagent.airtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import device.Device;
import device.RealTabHost;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The ad wall, opened from the app's settings after its start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AirTrackWallTest {

    // Registration goes straight to the device's HTTP endpoint with a form body. After login, the
    // joined label in the settings menu opens WallActivity, which first shows a progress bar and,
    // after a wait, a WebView as the frame's second child.
    @Test
    public void settingsOffersOpenTheWallWhichLoadsItsUrlOpensOtherHostsOutsideAndClosesOnNcClose() throws Exception {
        Device device = Device.boot(0);
        HttpURLConnection register = (HttpURLConnection) new URL(device.baseUrl + "api/register").openConnection();
        register.setDoOutput(true);
        try (OutputStream out = register.getOutputStream()) {
            out.write("screen_name=walker&password=pass1".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, register.getResponseCode());
        device.tap("Skip");
        device.tap("b_login");
        device.type("login_et_username", "walker");
        device.type("login_et_password", "pass1");
        device.tap("login_btn_enter");
        device.waitFor(3000);
        device.tap("Popular"); // the feed tab keeps no options menu
        device.menu("action_setting");
        device.tap("myProfileLabel_joined");

        assertEquals("WallActivity", device.front().getClass().getSimpleName());
        ViewGroup frame = (ViewGroup) ((ViewGroup) device.front().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof ProgressBar);
        device.waitFor(1000);
        // The expected url carries the advertising id, app id, model with spaces written as %20,
        // system name and version, and app version as query parameters.
        WebView web = (WebView) frame.getChildAt(1);
        assertEquals("https://deliver.adwall.example/deliver/wall?device_id=" + AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId()
                + "&appid=in.my365&model=" + Build.MODEL.replace(" ", "%20") + "&sysname=Android&sysver=" + Build.VERSION.RELEASE
                + "&appver=1.0", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A url on the wall's own host returns false and stays in the WebView. Any other host
        // returns true and leaves the app through a VIEW intent, which the screen text then
        // reports.
        assertTrue(!client.shouldOverrideUrlLoading(web, "https://deliver.adwall.example/deliver/item?id=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://shop.example/item"));
        device.settle();
        assertTrue(device.screen().contains("left the app: android.intent.action.VIEW http://shop.example/item"));
        client.shouldOverrideUrlLoading(web, "nc://close");
        device.settle();
        assertEquals("MainActivity", device.front().getClass().getSimpleName());
    }
}
