/*
 * Runs the account screens of the app end to end on the simulated device against the server at
 * device.baseUrl. Each test boots the device, sometimes registers users through the server's API
 * first, then taps, types and waits through splash, welcome, login, registration, logout, the main
 * tabs and links, checking the front activity, views and stored preferences. Static app state is
 * reset before and after each test so each starts like a cold process. Waits are in device time
 * and give the app's loads time to finish.
 */
package in.my365.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;

import device.Device;
import device.RealTabHost;

import in.my365.My365Application;
import in.my365.R;
import in.my365.util.UserSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/** Launch, welcome, login, register, logout, the main tabs and links, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AccountTest {

    // Counts users made across all tests of this JVM, so each new screen name is unique: account1,
    // account2 and so on.
    private static int users;
    private Device device;

    /** A new process: the app's static session state starts over, as on a cold start (and for the tests after these). */
    @Before
    @After
    public void newProcess() {
        My365Application.setupDone = false;
        // The singleton is replaced by reflection and then marked logged out, so no earlier test's
        // login carries over.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", new UserSession());
        UserSession.setLoggedIn(false);
    }

    /** Registers a new user on the server replacement and answers its name. */
    private String newUser() throws IOException {
        String name = "account" + (++users);
        post("api/register", "screen_name=" + name + "&password=pass1");
        return name;
    }

    private String post(String path, String form) throws IOException {
        // device.baseUrl is joined to paths such as api/register with no separator added.
        HttpURLConnection c = (HttpURLConnection) new URL(device.baseUrl + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; an HTTP error status makes getInputStream
        // throw, so a failed registration fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A returning launch: the launcher again, with a stored screen name and password. */
    private String returning() throws IOException {
        device = Device.boot(0);
        String name = newUser();
        // Launched true skips the first-launch tips, and the stored name and password let the
        // splash log in by itself.
        My365Application.prefStore.putBoolean("Launched", true);
        My365Application.prefStore.putString("screenname", name);
        My365Application.prefStore.putString("password", "pass1");
        device.start("SplashActivity", Collections.emptyMap());
        // Three seconds of device time give the automatic login and the feed time to load.
        device.waitFor(3000);
        return name;
    }

    private String front() {
        // Null once the app has no activity in front, as after backing out of it.
        return device.front() == null ? null : device.front().getClass().getSimpleName();
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    @Test
    public void firstLaunchShowsTipsThenWelcomeWhoseBackExits() throws IOException {
        device = Device.boot(0);
        // The first tip shows at once; after four seconds of device time the splash has moved on
        // to its second summary string.
        assertEquals("One photo a day.", text("splash_subtitle"));
        device.waitFor(4000);
        assertEquals(device.front().getString(R.string.splash_summary2), text("splash_subtitle"));
        // Skipping the tips must also store the Launched flag so later launches go straight on.
        device.tap("splash_skip_text");
        assertEquals("WelcomeActivity", front());
        assertTrue(My365Application.prefStore.getBoolean("Launched", false));
        device.back();
        assertNull(front());
    }

    @Test
    public void backOnTheTipsEndsTheAppForGood() throws IOException {
        device = Device.boot(0);
        device.back();
        assertNull(front());
        // Twenty seconds of device time: nothing the splash leaves running may bring an activity
        // back.
        device.waitFor(20000);
        assertNull(front());
    }

    @Test
    public void returningLaunchLogsInAndShowsTheFeed() throws IOException {
        returning();
        assertEquals("MainActivity", front());
        assertTrue(UserSession.isLoggedIn());
        assertNotNull(device.find("feed_list_view"));
        assertNotNull(device.find("My page"));
    }

    @Test
    public void loginRefusesWrongInputOpensLinksAndReachesTheTabs() throws IOException {
        device = Device.boot(0);
        String name = newUser();
        device.tap("splash_skip_text");
        device.tap("b_login");
        // Submitting empty fields must show the wrong-input dialog, dismissed with OK.
        device.tap("login_btn_enter");
        device.waitFor(1000);
        assertNotNull(device.find("The screen name or password is wrong."));
        device.tap("OK");
        device.type("login_et_username", name);
        device.type("login_et_password", "wrong");
        device.tap("login_btn_enter");
        // A wrong password also shows a dialog and keeps LoginActivity in front.
        device.waitFor(1000);
        device.tap("OK");
        assertEquals("LoginActivity", front());
        device.tap("login_btn_find_password");
        // The password-recovery button leaves the app with a VIEW intent, while the terms button
        // opens an in-app web view on the terms page.
        assertTrue(device.screen().contains("left the app: android.intent.action.VIEW " + device.baseUrl + "recovery/password"));
        device.tap("login_btn_terms");
        assertEquals(device.baseUrl + "terms", ((WebView) device.find("webView")).getUrl());
        // Back closes the terms view; the name typed earlier stays, so only the password is
        // retyped.
        device.back();
        device.type("login_et_password", "pass1");
        device.tap("login_btn_enter");
        device.waitFor(3000);
        assertEquals("MainActivity", front());
        assertNotNull(device.find("feed_list_view"));
    }

    @Test
    public void registerWithTwitterTakesTheSuggestionThenStarUsersAndTutorial() throws IOException {
        device = Device.boot(0);
        String taken = newUser();
        device.tap("splash_skip_text");
        device.tap("b_register");
        device.tap("register_twitter");
        // The Twitter form gets a name already registered, so the app must suggest that name plus
        // 1, e.g. account3 becomes account31.
        device.type("login_email_edit", taken);
        device.type("login_password_edit", "twpass");
        device.tap("login_submit");
        // Polls up to 50 times at 500 ms for the register screen after the Twitter step.
        for (int i = 0; i < 50 && !"RegisterActivity".equals(front()); i++) {
            device.waitFor(500);
        }
        String suggested = text("register_username");
        assertEquals(taken + "1", suggested);
        device.tap("OK");
        device.type("register_username", taken);
        device.type("register_password", "pass1");
        // Submitting the taken name must be refused with a dialog before the suggestion is used.
        device.tap("register_submit");
        device.waitFor(1000);
        assertNotNull(device.find("This screen name is already taken."));
        device.tap("OK");
        device.type("register_username", suggested);
        device.tap("register_submit");
        device.waitFor(3000);
        // The server's user record must show the new account's description as @ plus the Twitter
        // name.
        assertTrue(post("api/user", "screen_name=" + suggested).contains("\"description\":\"@" + taken + "\""));
        device.tap("OK");
        device.tap("Done");
        device.waitFor(2000);
        assertEquals("MainActivity", front());
        assertNotNull(device.find("post_button"));
    }

    @Test
    public void logoutClearsTheSessionAndShowsWelcome() throws IOException {
        returning();
        device.tap("Popular");
        device.waitFor(1000);
        device.menu("action_setting");
        device.tap("Log out");
        // android:button2 is the alert dialog button the app takes as confirming the logout here.
        device.tap("android:button2");
        device.waitFor(1000);
        assertEquals("WelcomeActivity", front());
        // After logout the stored screen name is empty and the stored password is gone.
        assertEquals("", My365Application.prefStore.getString("screenname"));
        assertNull(My365Application.prefStore.getString("password"));
    }

    @Test
    public void tabsSwitchRetapPopsAndBackTwiceExits() throws IOException {
        String name = returning();
        device.tap("Popular");
        device.waitFor(1000);
        assertNotNull(device.find("pager"));
        device.tap("News");
        device.waitFor(1000);
        assertNotNull(device.find("myPager"));
        device.tap("My page");
        device.waitFor(1000);
        // The My page title is the logged-in user's name.
        assertEquals(name, device.front().getTitle().toString());
        device.menu("action_setting");
        assertNotNull(device.find("myProfileLabel_phone"));
        // Tapping the current tab again pops the settings screen back to the page's root, where
        // the calendar pager shows.
        device.tap("My page");
        assertNull(device.find("myProfileLabel_phone"));
        assertNotNull(device.find("pager_calendar"));
        device.tap("llayout_following");
        device.waitFor(1000);
        device.tap("News");
        device.waitFor(1000);
        assertNotNull(device.find("myPager"));
        device.tap("My page");
        device.waitFor(1000);
        device.back();
        // The first back on a root tab only shows the toast; the second closes the app.
        assertTrue(device.screen().contains("last toast: \"Press back again to exit.\""));
        device.back();
        assertNull(front());
    }

    @Test
    public void linkOpensTheUserAfterTheSplashAndStraightFromTheApp() throws IOException {
        device = Device.boot(0);
        String other = newUser();
        String name = newUser();
        My365Application.prefStore.putBoolean("Launched", true);
        My365Application.prefStore.putString("screenname", name);
        My365Application.prefStore.putString("password", "pass1");
        // With stored credentials, a diary link opens that user's page after the splash logs in,
        // titled with the screen name.
        device.open(device.baseUrl + other + "/diary");
        device.waitFor(3000);
        assertEquals(other, device.front().getTitle().toString());
        // A second link while the app runs opens the own user's page straight away, with its
        // calendar pager.
        device.open(device.baseUrl + name + "/diary");
        device.waitFor(3000);
        assertEquals(name, device.front().getTitle().toString());
        assertNotNull(device.find("pager_calendar"));
        // A link that names no screen of the app opens the app at its feed.
        device.open(device.baseUrl + name + "/x/1");
        device.waitFor(1000);
        assertNotNull(device.find("feed_list_view"));
    }
}
