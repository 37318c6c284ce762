/*
 * Robolectric tests that drive the booted app through its settings screens with the Device
 * helper's taps, typing, menus and back presses, then check the outcome on screen, in the app's
 * preferences and session, and on the local server. Each test first calls boot() or login().
 * boot() replaces the UserSession singleton and starts a device. login() also registers a fresh
 * user through the API and signs in through the UI. post() keeps the cookie from the last
 * api/login, so later server checks run in that user's session. await() advances the app's clock
 * until a condition holds and then returns quietly, so a timeout shows up in the assertion that
 * follows.
 */
package in.my365.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import device.Device;
import device.RealTabHost;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.MyActivity;
import in.my365.js.JsObject;
import in.my365.util.AppConfig;
import in.my365.util.AppStorage;
import in.my365.util.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings jobs, each run from the app's start against the server replacement; a tall screen shows every entry. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class}, qualifiers = "h1600dp")
public class SettingsTest {

    // Static so it keeps counting across tests: JUnit makes a new instance for each test, so an
    // instance field would start at zero every time and each test would register the same name.
    private static int users;
    // Set by boot(), so every other helper needs boot() or login() to have run first.
    private Device device;
    // Stays null until the first api/login post; after that it is sent with every later post.
    private String cookie;

    /** Posts the form to the server replacement, in the session of the last api/login, and answers the reply's body. */
    private String post(String path, String form) throws IOException {
        // A new connection per call; setDoOutput on the next line turns the request into a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(device.baseUrl + path).openConnection();
        c.setDoOutput(true);
        // Without a cookie the request goes out with no session, which is how api/register and the
        // anonymous api/user checks are sent.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Only a login reply replaces the session. split(";")[0] keeps just the name=value pair
        // and drops attributes such as Path.
        if (path.equals("api/login")) {
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        // HttpURLConnection throws an IOException from getInputStream on a 4xx or 5xx reply, so
        // callers get an exception instead of an error body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    /** Boots the app with no one signed in, as a fresh install would. */
    private void boot() throws IOException {
        // Builds a fresh instance through reflection, so no user, password or e-mail from an
        // earlier test carries over before the session is marked signed out.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", ReflectionHelpers.callConstructor(UserSession.class));
        UserSession.setLoggedIn(false);
        device = Device.boot(0);
    }

    /** Boots the app and logs in through its screens as a new user, whose name is returned. */
    private String login() throws IOException {
        boot();
        // The first call in a run gives settings1, the next settings2, and so on.
        String name = "settings" + (++users);
        // The account is created on the server directly. Only the sign-in below goes through the
        // app's screens.
        post("api/register", "screen_name=" + name + "&password=pass1");
        // Waits for the welcome screen's login button before tapping it.
        await(() -> device.find("b_login") != null);
        device.tap("b_login");
        device.type("login_et_username", name);
        device.type("login_et_password", "pass1");
        device.tap("login_btn_enter");
        // Reaching MainActivity is taken as a successful sign-in.
        await(() -> at("MainActivity"));
        return name;
    }

    /** Lets the clock run until the condition holds, for at most ten seconds of real time. */
    private void await(BooleanSupplier done) {
        // The condition is checked before each wait, so one that already holds costs nothing. Each
        // pass runs the app's clock 100 ms, and the loop stops after ten real seconds even if the
        // condition never holds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            device.waitFor(100);
        }
    }

    // Simple class name of the activity in front, as compared by at().
    private String front() {
        return device.front().getClass().getSimpleName();
    }

    private boolean at(String screen) {
        return front().equals(screen);
    }

    /** The user as api/user shows it. */
    private String user(String name) {
        // Wraps the checked exception so user() can be called inside await() lambdas, since
        // BooleanSupplier cannot throw IOException.
        try {
            return post("api/user", "screen_name=" + name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void startSettings() {
        // Opens the settings screen directly with no extras, as the tests below do after logging
        // in.
        device.start("ConfigActivity", Collections.emptyMap());
    }

    private String webUrl() {
        // The front screen must hold a view with id webView; otherwise findViewById gives null and
        // the cast call fails.
        return ((WebView) device.front().findViewById(R.id.webView)).getUrl();
    }

    @Test
    public void everySettingsEntryOpensItsScreen() throws IOException {
        login();
        // The feed clears the options menu; the other tabs offer it.
        device.tap("News");
        // Opens the settings list from the options menu of the News tab.
        device.menu("action_setting");
        // These entries are checked by a view they show, found by id or text, and back returns to
        // the list each time.
        for (String[] entry : new String[][] {{"Find friends", "search"}, {"Account", "title_input"},
                {"Password", "formElementCurrentPassword"}, {"Camera, reminder and saved photos", "camera_icon"}}) {
            device.tap(entry[0]);
            assertNotNull(entry[0], device.find(entry[1]));
            device.back();
        }
        // The || short-circuits, so webUrl() is only read when the front class name does not
        // match. For Terms, the front is not named terms, so the web view must show baseUrl +
        // terms.
        for (String[] entry : new String[][] {{"Profile image", "ProfileImageActivity"}, {"Sharing", "ShareActivity"},
                {"Notifications", "NotificationActivity"}, {"Offers", "WallActivity"}, {"Terms", "terms"},
                {"Privacy policy", "privacypolicy"}, {"Help", "help"}, {"Contact", "inquiry"}}) {
            device.tap(entry[0]);
            assertTrue(entry[0], front().equals(entry[1]) || webUrl().equals(device.baseUrl + entry[1]));
            device.back();
        }
        // The same list again, reached through ConfigActivity. Here Camera opens its own
        // CameraConfigActivity, while the menu route combines camera, reminder and saved photos on
        // one screen.
        startSettings();
        for (String[] entry : new String[][] {{"Find friends", "SearchFriendActivity"}, {"Account", "title_input"},
                {"Password", "formElementCurrentPassword"}, {"Profile image", "ProfileImageActivity"},
                {"Sharing", "ShareActivity"}, {"Notifications", "NotificationActivity"}, {"Camera", "CameraConfigActivity"},
                {"Terms", "terms"}, {"Privacy policy", "privacypolicy"}, {"Help", "help"}, {"Contact", "inquiry"}}) {
            device.tap(entry[0]);
            // Accepts any of three outcomes: the activity's name, a view with that id or text, or
            // a web page at baseUrl + the given path.
            assertTrue(entry[0], front().equals(entry[1]) || device.find(entry[1]) != null || webUrl().equals(device.baseUrl + entry[1]));
            device.back();
        }
        // With no e-mail address the log-out entry first offers the account screen.
        device.tap("Log out");
        // The second tap confirms on the screen the first tap opened.
        device.tap("Log out");
        await(() -> at("WelcomeActivity"));
        assertEquals("WelcomeActivity", front());
        // Checks the session flag as well as the screen, so a welcome screen shown while still
        // signed in would fail.
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void accountFieldsAreSavedAndATakenNameShowsTheServersMessage() throws IOException {
        String name = login();
        // Registers name + b directly, so the app's rename to that name must meet the server's
        // taken-name reply.
        post("api/register", "screen_name=" + name + "b&password=pass1");
        startSettings();
        device.tap("Account");
        device.type("title_input", name + "b");
        device.tap("status_label");
        // The message comes from the server's reply, so the test waits for the dialog instead of
        // asserting at once.
        await(() -> device.find("This screen name is already taken.") != null);
        assertNotNull(device.find("This screen name is already taken."));
        device.tap("OK");
        device.type("title_input", name + "c");
        device.type("body_input", name + "@example.com");
        // A 150-character description, saved below and compared in full on the server.
        device.type("tag_input", "d".repeat(150));
        assertNotNull(device.find("10"));
        device.tap("submit_button");
        device.menu("save_menu_item");
        await(() -> at("ConfigActivity"));
        String user = user(name + "c");
        // The exact 150-character description and the private status must both appear under the
        // new name name + c, which also proves the rename was saved.
        assertTrue(user, user.contains("\"description\":\"" + "d".repeat(150) + "\"") && user.contains("\"status\":\"private\""));
        // The e-mail address is also kept in the app's local session.
        assertEquals(name + "@example.com", UserSession.getInstance().getEmail());
        // Going public again asks first.
        device.start("AccountActivity", Map.of("url", device.baseUrl + "config/account"));
        device.tap("submit_button");
        device.tap("status_label");
        device.tap("Make public");
        await(() -> at("ConfigActivity"));
        assertTrue(user(name + "c").contains("\"status\":\"public\""));
    }

    @Test
    public void passwordIsChangedAndReset() throws IOException {
        String name = login();
        startSettings();
        device.tap("Password");
        // A wrong current password with a matching new pair must be refused with a dialog.
        device.type("formElementCurrentPassword", "wrong");
        device.type("formElementNewPassword", "pass2");
        device.type("formElementNewPasswordAgain", "pass2");
        device.menu("doneMenuItem");
        assertNotNull(device.find("Enter your current password."));
        device.tap("OK");
        // Leaving and reopening the screen gives empty fields for the second try.
        device.back();
        device.tap("Password");
        device.type("formElementCurrentPassword", "pass1");
        device.type("formElementNewPassword", "pass2");
        device.type("formElementNewPasswordAgain", "pass2");
        // confirmTextView is the second way to submit, alongside the done menu item.
        device.tap("confirmTextView");
        await(() -> at("ConfigActivity"));
        // Proves the change on the server by logging in with pass2. This also makes the test's
        // cookie this user's session for the next call.
        assertTrue(post("api/login", "user=" + name + "&password=pass2").contains("\"screen_name\":\"" + name + "\""));
        // A reset link carries a token of a linked account.
        post("api/connect_facebook", "access_token=token-" + name);
        int id = UserSession.getInstance().getUserId();
        // The id is boxed as a Long in the extras map.
        device.start("AccountActivity", Map.of("access_token", "token-" + name, "screenName", name, "id", (long) id));
        device.tap("OK");
        device.type("textotp2TextView1", "pass3");
        device.type("textotp2TextView2", "pass3");
        device.tap("hintTextView");
        await(() -> at("ConfigActivity"));
        // The reset password is stored in the app's preferences as well as on the server.
        assertEquals("pass3", My365Application.prefStore.getString("password"));
        assertTrue(post("api/login", "user=" + name + "&password=pass3").contains("\"screen_name\":\"" + name + "\""));
    }

    @Test
    public void passwordsThatDifferInLetterCaseAreRefused() throws IOException {
        String name = login();
        startSettings();
        device.tap("Password");
        // The right password in upper case must still be refused, so the current password is
        // compared with letter case.
        device.type("formElementCurrentPassword", "PASS1");
        device.type("formElementNewPassword", "pass2");
        device.type("formElementNewPasswordAgain", "pass2");
        device.tap("confirmTextView");
        await(() -> device.find("OK") != null);
        assertNotNull(device.find("Enter your current password."));
        device.tap("OK");
        device.type("formElementCurrentPassword", "pass1");
        device.type("formElementNewPassword", "pass2");
        // The two new entries differ only in case and must not count as matching.
        device.type("formElementNewPasswordAgain", "Pass2");
        device.tap("confirmTextView");
        // Waits for either a dialog or a return to settings; the assertion then requires the
        // mismatch dialog.
        await(() -> device.find("OK") != null || at("ConfigActivity"));
        assertNotNull(device.find("The passwords do not match."));
        device.tap("OK");
        // The original password still signs in, so neither refused attempt changed it.
        assertTrue(post("api/login", "user=" + name + "&password=pass1").contains("\"screen_name\":\"" + name + "\""));
        // The reset screen, reached by a link that carries a token of a linked account.
        post("api/connect_facebook", "access_token=token-" + name);
        int id = UserSession.getInstance().getUserId();
        device.start("AccountActivity", Map.of("access_token", "token-" + name, "screenName", name, "id", (long) id));
        device.tap("OK");
        device.type("textotp2TextView1", "pass3");
        // The reset screen must also compare its two entries with letter case.
        device.type("textotp2TextView2", "PASS3");
        device.tap("hintTextView");
        await(() -> device.find("OK") != null || at("ConfigActivity"));
        assertNotNull(device.find("The passwords do not match."));
        // After the refused reset, pass1 still signs in.
        assertTrue(post("api/login", "user=" + name + "&password=pass1").contains("\"screen_name\":\"" + name + "\""));
    }

    @Test
    public void profileImageComesFromTheCameraOrFacebookOrIsDeleted() throws IOException {
        String name = login();
        startSettings();
        device.tap("Profile image");
        device.tap("Take a photo");
        // Keeps a handle on the camera screen so its result can be set and the screen finished by
        // hand.
        Activity camera = device.front();
        assertEquals("CameraActivity", front());
        // A blank 100 by 100 bitmap under the bitmap extra stands in for the captured photo.
        camera.setResult(Activity.RESULT_OK, new Intent().putExtra("bitmap", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        camera.finish();
        // Each change closes the settings page.
        await(() -> at("MainActivity"));
        // The server now points the user's image at an uploaded photo.
        assertTrue(user(name).contains("/photo/"));
        // The new thumbnail is also written to local storage and is not empty.
        assertTrue(AppStorage.getFile("icon", "user_thumbnail.jpg").length() > 0);
        startSettings();
        device.tap("Profile image");
        device.tap("Facebook image");
        await(() -> at("MainActivity"));
        assertTrue(user(name).contains("social_facebook.png"));
        startSettings();
        device.tap("Profile image");
        device.tap("Delete image");
        await(() -> at("MainActivity"));
        assertTrue(user(name).contains("/image/thumbnail.png"));
        // The default is true, so the assertion fails both when the flag is left on and when the
        // key is missing.
        assertFalse(My365Application.prefStore.getBoolean("user_local_icon", true));
    }

    /** Signs in to Twitter through its xAuth form. */
    private void twitterSignIn(String user) {
        assertEquals("TwitterActivity", front());
        device.type("login_email_edit", user);
        device.type("login_password_edit", "twpass");
        device.tap("login_submit");
        // Returns once the sign-in screen has left the front.
        await(() -> !at("TwitterActivity"));
    }

    /** Taps the sharing switch once the screen is back in front with its switches unlocked. */
    private void toggle(String network) {
        // at() is checked first, so the switch is only looked up once ShareActivity is in front.
        // The tap waits until the switch is enabled.
        await(() -> at("ShareActivity") && device.find(network).isEnabled());
        device.tap(network);
    }

    @Test
    public void sharingSwitchesConnectAndDisconnectEachNetwork() throws IOException {
        String name = login();
        startSettings();
        device.tap("Sharing");
        // Turning Twitter on opens its sign-in form, which twitterSignIn fills in.
        toggle("Twitter");
        twitterSignIn("tw_" + name);
        toggle("Facebook");
        toggle("mixi");
        // Matches one exact substring, so the server must list the three flags in this order.
        await(() -> user(name).contains("\"facebook\":true,\"twitter\":true,\"mixi\":true"));
        assertTrue(user(name).contains("\"facebook\":true,\"twitter\":true,\"mixi\":true"));
        // A second tap on each switch turns it off again.
        toggle("Twitter");
        toggle("Facebook");
        toggle("mixi");
        await(() -> user(name).contains("\"facebook\":false,\"twitter\":false,\"mixi\":false"));
        assertTrue(user(name).contains("\"facebook\":false,\"twitter\":false,\"mixi\":false"));
    }

    @Test
    public void registeringThroughFacebookRunsOnToTheAppsRegister() throws IOException {
        // Starts signed out; registration goes through the welcome screen.
        boot();
        await(() -> device.find("b_register") != null);
        device.tap("b_register");
        device.tap("register_facebook");
        await(() -> at("RegisterActivity"));
        // Dismisses the dialog shown on arrival at the register screen.
        device.tap("OK");
        // Shares the users counter with login(), so names stay unique across the whole run.
        device.type("register_username", "fbreg" + (++users));
        device.type("register_password", "pass1");
        device.tap("register_submit");
        // The test has no cookie here, so api/user is queried without a session. The wait ends
        // only when the app is signed in and the server reports the link.
        await(() -> UserSession.isLoggedIn() && user(UserSession.getInstance().getScreenName()).contains("\"facebook\":true"));
        assertTrue(user(UserSession.getInstance().getScreenName()).contains("\"facebook\":true"));
    }

    @Test
    public void cameraSettingAndFunctions() throws IOException {
        login();
        startSettings();
        device.tap("Camera");
        device.tap("Use the device's camera app");
        // Choosing the device's camera app sets pref_camera_change.
        assertTrue(My365Application.prefStore.getBoolean("pref_camera_change", false));
        device.back();
        // Two back presses leave settings and the camera screen and return to the tabs.
        device.back();
        device.tap("News");
        device.menu("action_setting");
        device.tap("Camera, reminder and saved photos");
        device.tap("camera_icon");
        // The combined screen's camera icon turns the same preference back off. Its default true
        // makes a missing key fail.
        assertFalse(My365Application.prefStore.getBoolean("pref_camera_change", true));
        // The first tap turns the daily reminder off and the second turns it on again, each time
        // checked in scheduling.
        device.tap("Daily reminder");
        assertFalse(My365Application.prefStore.getBoolean("scheduling", true));
        device.tap("Daily reminder");
        assertTrue(My365Application.prefStore.getBoolean("scheduling", false));
        // Turning the reminder on leaves an alarm scheduled.
        assertNotNull(shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        File photo = AppStorage.getFile("diary", "1.jpg");
        // createNewFile returns false if the file already exists, so the photo must be new for
        // this test.
        assertTrue(photo.createNewFile());
        device.tap("check_delete");
        device.tap("Delete");
        // The delete action removes files in the diary folder.
        assertFalse(photo.exists());
    }

    @Test
    public void developerHostIsSavedAndUsedByLaterScreens() throws IOException {
        login();
        String host = AppConfig.apiHost.replace("127.0.0.1", "localhost");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The wifi connection reports the second listed MAC address before settings open; the
        // developers menu step below runs with that address in place.
        shadowOf(info).setMacAddress(AppConfig.macAddresses[1]);
        shadowOf(wifi).setConnectionInfo(info);
        startSettings();
        device.tap("Account");
        device.menu("developers");
        device.type("edittext", host);
        device.tap("button");
        assertEquals(host, My365Application.prefStore.getString("domain"));
        device.back();
        device.tap("Terms");
        // Later web screens build their URLs over https on the saved host.
        assertEquals("https://" + host + "/terms", webUrl());
    }

    @Test
    public void webPagesOpenInTheirScreens() throws IOException {
        String name = login();
        startSettings();
        device.tap("Help");
        assertEquals(device.baseUrl + "help", webUrl());
        // Links of the help page open outside the app.
        WebView help = device.front().findViewById(R.id.webView);
        // A true result means the help screen's client handles the link itself rather than loading
        // it in the web view.
        assertTrue(shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, device.baseUrl + "faq/1"));
        device.settle();
        // device.screen() records the VIEW intent that left the app with the link's URL.
        assertTrue(device.screen().contains("left the app: android.intent.action.VIEW " + device.baseUrl + "faq/1"));
        device.back();
        device.tap("Terms");
        WebView terms = device.front().findViewById(R.id.webView);
        // The terms screen returns false, so its links load inside the web view.
        assertFalse(shadowOf(terms).getWebViewClient().shouldOverrideUrlLoading(terms, device.baseUrl + "terms/2"));
        device.back();
        device.back();
        // Opens an event page by its URL, which brings up the screen holding myWebView.
        device.open(device.baseUrl + "page/event/1");
        WebView page = device.front().findViewById(R.id.myWebView);
        assertEquals(device.baseUrl + "page/event/1", page.getUrl());
        device.menu("refreshWebViewMenuItem");
        device.back();
        // The activity back in front holds no web view.
        assertEquals(null, ((MyActivity) device.front()).getWebView());
        device.start("EditActivity", Map.of("url", device.baseUrl + name + "/p/1/edit"));
        assertEquals(device.baseUrl + name + "/p/1/edit", webUrl());
    }

    @Test
    public void jsBridgeCallsDoWhatTheirCodeSays() throws IOException {
        String name = login();
        device.start("PageActivity", Map.of("url", device.baseUrl + "mypage"));
        MyActivity pageActivity = (MyActivity) device.front();
        WebView web = (WebView) pageActivity.findViewById(R.id.webView);
        // The bridge object is looked up under the name my365, as pages reach it.
        JsObject js = (JsObject) shadowOf(web).getJavascriptInterface("my365");
        js.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        js.SavePreference("from_page", "yes");
        assertEquals("yes", My365Application.prefStore.getString("from_page"));
        // Reloads the page's own URL.
        js.reaccess();
        assertEquals(device.baseUrl + "mypage", shadowOf(web).getLastLoadedUrl());
        js.loadingFalse();
        // Ends loading by running JavaScript in the page, seen as a javascript: URL load.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // These two calls are only required not to throw.
        js.startLoadingAnimation();
        js.stopLoadingAnimation();
        // The page changed the password and the screen name on the server; the app follows.
        post("api/login", "user=" + name + "&password=pass1");
        post("api/password", "current_password=pass1&new_password=pass2");
        js.SetPassword("pass2");
        // The bridge call updates the session in the background, so the test waits for the new
        // password.
        await(() -> "pass2".equals(UserSession.getInstance().getPassword()));
        assertEquals("pass2", UserSession.getInstance().getPassword());
        post("api/screen_name", "screen_name=" + name + "n");
        js.SetScreenName(name + "n");
        await(() -> (name + "n").equals(UserSession.getInstance().getScreenName()));
        assertEquals(name + "n", UserSession.getInstance().getScreenName());
        // Choosing a photo for a date opens GetImageActivity.
        js.ChoosePhoto("2020-01-02");
        device.settle();
        assertEquals("GetImageActivity", front());
        device.back();
        // A full URL ending in post opens the camera.
        js.OpenUrl(device.baseUrl + "post");
        device.settle();
        assertEquals("CameraActivity", front());
        device.back();
        // A link without its scheme opens nothing.
        js.OpenUrl("post");
        device.settle();
        assertEquals("PageActivity", front());
        // The notification JSON's url field is opened in a web view.
        js.AppNotification("{\"url\":\"" + device.baseUrl + "notice/1\"}");
        device.settle();
        assertEquals(device.baseUrl + "notice/1", webUrl());
        device.back();
        // The number passed to Exit becomes the page's result code.
        js.Exit(5);
        assertEquals(5, shadowOf(pageActivity).getResultCode());
        device.settle();
        // A fresh page at the login URL supplies a new bridge object for registration.
        device.start("PageActivity", Map.of("url", device.baseUrl + "login"));
        pageActivity = (MyActivity) device.front();
        js = (JsObject) shadowOf((WebView) pageActivity.findViewById(R.id.webView)).getJavascriptInterface("my365");
        js.Register(name + "r", "pass4");
        await(() -> at("MainActivity"));
        // Both Register and Login finish the page with result code 21 and reach MainActivity.
        assertEquals(21, shadowOf(pageActivity).getResultCode());
        assertEquals(name + "r", UserSession.getInstance().getScreenName());
        device.start("PageActivity", Map.of("url", device.baseUrl + "login"));
        pageActivity = (MyActivity) device.front();
        js = (JsObject) shadowOf((WebView) pageActivity.findViewById(R.id.webView)).getJavascriptInterface("my365");
        js.Login(name + "n", "pass2");
        await(() -> at("MainActivity"));
        assertEquals(21, shadowOf(pageActivity).getResultCode());
        assertEquals(name + "n", UserSession.getInstance().getScreenName());
        device.start("PageActivity", Map.of("url", device.baseUrl + "mypage"));
        js = (JsObject) shadowOf((WebView) device.front().findViewById(R.id.webView)).getJavascriptInterface("my365");
        // Logging out from the bridge returns to the welcome screen.
        js.Logout();
        await(() -> at("WelcomeActivity"));
        assertEquals("WelcomeActivity", front());
    }
}
