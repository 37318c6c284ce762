/*
 * Robolectric tests of following, follow requests, blocking, friend search and the star-user
 * lists, driven through the app's screens. Each test first calls boot(), then sets up other
 * accounts, posts and follows directly over HTTP against the API server at device.baseUrl. It then
 * drives the app with Device taps, typing, menus and fixed waits, and checks both the views and
 * the server's JSON replies. A user registered through register() holds an API cookie that is
 * separate from the app's own login session, so the test can act as that user while the app acts
 * independently. Each test uses its own screen names.
 */
package in.my365.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import device.Device;
import device.RealTabHost;

import in.my365.R;
import in.my365.activity.FriendActivity;
import in.my365.d.User;
import in.my365.d.FriendListCache;
import in.my365.util.UserSession;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs every test under Robolectric with the application loaded lazily, and installs the
 * RealTabHost and RealTabSpec shadows for the tab screens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class FriendTest {

    // Set by boot(). call() reads device.baseUrl, so every test must call boot() before any API
    // helper.
    private Device device;

    /** Calls the API server as the user with the session cookie (or none); answers the reply, or the new session cookie when one is set. */
    private String call(String cookie, String api, String form, byte[] photo) throws Exception {
        // A GET unless a body is written below, because setDoOutput(true) turns the request into a
        // POST.
        HttpURLConnection c = (HttpURLConnection) new URL(device.baseUrl + "api/" + api).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null || photo != null) {
            c.setDoOutput(true);
            // A form alone is sent as the raw string. With a photo, this body is replaced by the
            // multipart body built below.
            byte[] body = form == null ? new byte[0] : form.getBytes(StandardCharsets.UTF_8);
            if (photo != null) {
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The multipart body has two parts: the PNG bytes as part "photo", then the form
                // string as part "text". Both are framed by the fixed boundary "b0" declared in
                // the header above.
                out.write(("--b0\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.png\"\r\n"
                        + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(photo);
                out.write(("\r\n--b0\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\n" + form + "\r\n--b0--\r\n").getBytes(StandardCharsets.UTF_8));
                body = out.toByteArray();
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // getInputStream throws on an error status, so any rejected API call fails the test.
        try (InputStream in = c.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String set = c.getHeaderField("Set-Cookie");
            // When the server sets a cookie, only its first "name=value" pair is kept, dropping
            // attributes such as Path. For example, "s=1; Path=/" answers "s=1", which later calls
            // send back unchanged as the Cookie header.
            return set == null ? reply : set.split(";")[0];
        }
    }

    private String register(String name) throws Exception {
        // Register answers the new session cookie, not the reply, because call() prefers
        // Set-Cookie when it is present.
        return call(null, "register", "screen_name=" + name + "&password=pass", null);
    }

    private String id(String name) throws Exception {
        // Looks the user up without a session and takes the first "id": number in the reply. The
        // assertion fails the test when no id is found.
        Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(call(null, "user?screen_name=" + name, null, null));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Posts a small picture with the text as the user's diary of today. */
    private void post(String cookie, String text) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image has all pixels zero, giving a small black 8x8 PNG as the diary
        // photo.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        call(cookie, "diary", text, png.toByteArray());
    }

    /** Starts the app as a new process would, with the API server replacement running. */
    private void boot() throws Exception {
        // Both singletons are replaced by reflection so that state from an earlier test in the
        // same JVM does not carry into this app start.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", new UserSession());
        device = Device.boot(0);
        ReflectionHelpers.setStaticField(FriendListCache.class, "instance", new FriendListCache());
    }

    /** Registers the user, logs in through the welcome screen and opens My page; answers the user's own API session. */
    private String logIn(String name) throws Exception {
        // The account is created over the API first, so the app's login screen logs in to an
        // existing user. The returned cookie is this separate API session.
        String cookie = register(name);
        device.tap("splash_skip_text");
        device.waitFor(1000);
        device.tap("b_login");
        device.type("login_et_username", name);
        device.type("login_et_password", "pass");
        device.tap("login_btn_enter");
        // A long fixed wait for the login round trip before the My page tab can be tapped.
        device.waitFor(6000);
        device.tap("My page");
        device.waitFor(3000);
        return cookie;
    }

    /** Registers the user through the welcome screen and closes the hint over the star users. */
    private void registerInApp(String name) {
        device.tap("b_register");
        device.tap("register_standard");
        device.type("register_username", name);
        device.type("register_password", "pass");
        device.tap("register_submit");
        device.waitFor(3000);
        // Dismisses the hint so the star-user list underneath can be read and its menu used.
        device.tap("OK");
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Taps the view with the id in the list row (or grid cell) that shows the user's name. */
    private void tapInRow(String name, int id) {
        ((View) device.find(name).getParent()).findViewById(id).performClick();
        device.waitFor(3000);
    }

    private void search(String name) {
        // The screen's own list (recommended users) is in before a person types.
        device.waitFor(2000);
        device.type("search", name);
        device.tap("search_button");
        device.waitFor(3000);
    }

    @Test
    public void followAndUnfollowFromListAndProfileMenuMoveCountsAndFeed() throws Exception {
        boot();
        post(register("friend_pub1"), "Pub sky");
        logIn("friend_me1");
        // Opens the search screen directly, with its url extra pointing at the API server.
        device.start("SearchFriendActivity", Collections.<String, Object>singletonMap("url", device.baseUrl + "config/search"));
        device.waitFor(3000);
        search("pub1");
        // Follows the public user from the search row; the same button then reads "Unfollow".
        tapInRow("friend_pub1", R.id.primaryButton);
        assertEquals("Unfollow", ((TextView) device.find("primaryButton")).getText().toString());
        device.tap("user_name");
        device.waitFor(3000);
        assertEquals("1", text("label_follower"));
        // Per the assertions, the action_unstar menu item unfollows, dropping the count to 0 both
        // on screen and in the server's follower list. action_pin then follows again.
        device.menu("action_unstar");
        device.waitFor(3000);
        assertEquals("0", text("label_follower"));
        assertTrue(call(null, "follower?id=" + id("friend_pub1"), null, null).contains("\"response\":[]"));
        device.menu("action_pin");
        device.waitFor(3000);
        assertEquals("1", text("label_follower"));
        device.back();
        device.back();
        device.tap("Feed");
        device.waitFor(2000);
        // Drags the feed so it loads again and shows the post made before login.
        device.drag("feed_list_view", 600);
        device.waitFor(3000);
        assertNotNull(device.find("Pub sky"));
        device.tap("My page");
        device.waitFor(3000);
        assertEquals("1", text("label_following"));
    }

    @Test
    public void privateUserAcceptsFromNewsAndFollowerListAndIgnoresOnce() throws Exception {
        boot();
        String a = register("friend_req2a"), b = register("friend_req2b"), c = register("friend_req2c");
        // Makes the logged-in user private through the API session, so the others can only send
        // follow requests.
        call(logIn("friend_priv2"), "status", "status=private", null);
        String priv = id("friend_priv2");
        call(a, "follow_request", "id=" + priv, null);
        device.tap("News");
        device.waitFor(3000);
        assertNotNull(device.find("friend_req2a wants to follow you."));
        device.tap("accept_button");
        device.waitFor(3000);
        assertTrue(call(a, "user?id=" + priv, null, null).contains("\"follow\":true"));
        call(b, "follow_request", "id=" + priv, null);
        call(c, "follow_request", "id=" + priv, null);
        device.start("UserActivity", Collections.<String, Object>singletonMap("screenName", "friend_priv2"));
        device.waitFor(3000);
        // With requests pending, the follower label opens a panel that shows one request at a
        // time, in the order they were sent.
        device.tap("label_follower");
        device.waitFor(3000);
        assertEquals("friend_req2b wants to follow you", text("title"));
        // left_button accepts friend_req2b and the panel moves on to friend_req2c. right_button
        // then ignores it, which empties the panel.
        device.tap("left_button");
        device.waitFor(3000);
        assertEquals("friend_req2c wants to follow you", text("title"));
        device.tap("right_button");
        device.waitFor(3000);
        assertNull(device.find("right_panel"));
        assertNotNull(device.find("friend_req2b"));
        assertNull(device.find("friend_req2c"));
        // The ignored requester ends with neither a follow nor a pending request.
        assertTrue(call(c, "user?id=" + priv, null, null).contains("\"follow\":false"));
        // Each accepted follower counts once on the own profile.
        device.start("UserActivity", Collections.<String, Object>singletonMap("screenName", "friend_priv2"));
        device.waitFor(3000);
        // The count is 2: friend_req2a, accepted from News, and friend_req2b, accepted from the
        // panel.
        assertEquals("2", text("label_follower"));
    }

    @Test
    public void followRequestToPrivateUserIsSentAndCancelledFromTheList() throws Exception {
        boot();
        call(register("friend_priv3"), "status", "status=private", null);
        String me = logIn("friend_me3");
        device.menu("action_search");
        search("priv3");
        tapInRow("friend_priv3", R.id.primaryButton);
        // For a private user, the row button sends a request rather than a follow, which the
        // server reports as "request":true.
        assertTrue(call(me, "user?screen_name=friend_priv3", null, null).contains("\"request\":true"));
        assertEquals("Cancel request", ((TextView) device.find("primaryButton")).getText().toString());
        // Taps the same button, now found by its label text.
        device.tap("Cancel request");
        device.waitFor(3000);
        assertTrue(call(me, "user?screen_name=friend_priv3", null, null).contains("\"request\":false"));
        assertNotNull(device.find("Request"));
    }

    @Test
    public void blockAfterConfirmationAndUnblockFromProfileMenu() throws Exception {
        boot();
        register("friend_other4");
        String me = logIn("friend_me4");
        device.menu("action_search");
        search("other4");
        device.tap("user_name");
        device.waitFor(3000);
        // action_cancel_pending asks for confirmation first. android:button1 is the dialog's
        // positive button, and after it the server reports a block.
        device.menu("action_cancel_pending");
        device.tap("android:button1");
        device.waitFor(3000);
        assertTrue(call(me, "user?screen_name=friend_other4", null, null).contains("\"block\":true"));
        // action_snooze lifts the block, after which the profile menu offers action_pin again.
        device.menu("action_snooze");
        device.waitFor(3000);
        assertTrue(call(me, "user?screen_name=friend_other4", null, null).contains("\"block\":false"));
        assertTrue(device.screen().contains("menu: action_pin"));
    }

    @Test
    public void followingAndFollowerListsOfOwnAndOtherUsers() throws Exception {
        boot();
        String fan = register("friend_fan5"), star = register("friend_star5");
        String me = logIn("friend_me5");
        // Follows are set up over the API: fan follows me, me follows star, and star follows fan.
        call(fan, "follow", "id=" + id("friend_me5"), null);
        call(me, "follow", "id=" + id("friend_star5"), null);
        call(star, "follow", "id=" + id("friend_fan5"), null);
        device.tap("label_following");
        device.waitFor(3000);
        assertNotNull(device.find("friend_star5"));
        // Opens friend_star5's profile from its thumbnail, whose following list holds friend_fan5.
        tapInRow("friend_star5", R.id.grid_cell_thumbnail);
        device.tap("label_following");
        device.waitFor(3000);
        assertNotNull(device.find("friend_fan5"));
        // following=false opens the follower list of the logged-in user. It holds friend_fan5, but
        // not friend_star5, who does not follow back.
        device.start("FriendActivity", Collections.<String, Object>singletonMap("following", false));
        device.waitFor(3000);
        assertTrue(device.front() instanceof FriendActivity);
        assertNotNull(device.find("friend_fan5"));
        assertNull(device.find("friend_star5"));
    }

    @Test
    public void friendSearchTabsListSearchAndFollowFromTheResults() throws Exception {
        boot();
        // friend_fb6 and friend_me6 are linked to Facebook through the API; friend_x6 is not.
        call(register("friend_fb6"), "connect_facebook", "access_token=fb6", null);
        register("friend_x6");
        String me = register("friend_me6");
        call(me, "connect_facebook", "access_token=me6", null);
        logIn("friend_me6");
        device.menu("action_search");
        device.waitFor(3000);
        // The default tab lists users with follow buttons before anything is typed.
        assertNotNull(device.find("primaryButton"));
        search("x6");
        assertNotNull(device.find("friend_x6"));
        assertNull(device.find("friend_fb6"));
        device.tap("Facebook");
        device.waitFor(3000);
        assertNotNull(device.find("friend_fb6"));
        assertNull(device.find("friend_x6"));
        // A search term matching neither name empties the Facebook tab. "fb6" then brings
        // friend_fb6 back so it can be followed.
        search("zzz");
        assertNull(device.find("friend_fb6"));
        search("fb6");
        tapInRow("friend_fb6", R.id.primaryButton);
        assertTrue(call(me, "user?screen_name=friend_fb6", null, null).contains("\"follow\":true"));
        device.tap("Twitter");
        // The Twitter tab opens a separate activity instead of a list.
        assertEquals("TwitterActivity", device.front().getClass().getSimpleName());
    }

    @Test
    public void starUsersWithPhotosInPopularTabCanBeFollowed() throws Exception {
        boot();
        post(register("friend_star7"), "Star sea");
        // The star list shows the public users with photos that most users follow.
        for (int i = 0; i < 3; i++) {
            call(register("friend_fan7" + i), "follow", "id=" + id("friend_star7"), null);
        }
        String me = logIn("friend_me7");
        device.tap("Popular");
        device.waitFor(3000);
        device.tap("Users");
        device.waitFor(3000);
        View row = (View) device.find("friend_star7").getParent();
        // The first photo slot in the star user's row is visible, so the photo posted above is
        // shown.
        assertEquals(View.VISIBLE, ((ViewGroup) row.findViewById(R.id.photosLayout)).getChildAt(0).getVisibility());
        tapInRow("friend_star7", R.id.primaryButton);
        assertTrue(call(me, "user?screen_name=friend_star7", null, null).contains("\"follow\":true"));
    }

    @Test
    public void starUserRowsScrolledIntoViewShowOnlyTheirOwnPhotos() throws Exception {
        boot();
        String star = register("friend_star10");
        for (int i = 0; i < 3; i++) {
            post(star, "Star field " + i);
        }
        // The user with three photos heads the list; users with one photo each follow below.
        for (int i = 0; i < 5; i++) {
            call(register("friend_fan10" + i), "follow", "id=" + id("friend_star10"), null);
            post(register("friend_one10" + i), "One photo " + i);
        }
        logIn("friend_me10");
        device.tap("Popular");
        device.waitFor(3000);
        device.tap("Users");
        device.waitFor(3000);
        // The list is the row's parent; the row is the parent of the name view.
        ListView list = (ListView) ((View) device.find("friend_star10").getParent()).getParent();
        // A negative drag scrolls down, so the rows now on screen may reuse row views that first
        // held the star user's three photos.
        device.drag("android:list", -2000);
        device.waitFor(1000);
        // Ensures the list really scrolled, otherwise the loop would only check rows that had
        // never been reused.
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            User user = (User) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            ViewGroup photos = (ViewGroup) list.getChildAt(i).findViewById(R.id.photosLayout);
            int shown = 0;
            for (int j = 0; j < photos.getChildCount(); j++) {
                shown += photos.getChildAt(j).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            // Compares each visible row's number of shown photo slots with the photo count of the
            // user bound to that position. For example, a reused row for a friend_one10 user must
            // show 1 slot, not 3.
            assertEquals(user.getScreenName(), user.getPhotos().size(), shown);
        }
    }

    @Test
    public void afterALogoutTheNextAccountsFollowAllFollowsTheStarUsers() throws Exception {
        boot();
        post(register("friend_star9"), "Star lake");
        // Leaves the splash screen so the welcome screen's register button can be tapped.
        device.tap("splash_skip_text");
        device.waitFor(1000);
        int shown = 0;
        for (String name : new String[] {"friend_me9a", "friend_me9b"}) {
            registerInApp(name);
            ListView list = (ListView) device.find("android:list");
            // Counts only user rows, since footer views are part of the adapter's count.
            shown = list.getAdapter().getCount() - list.getFooterViewsCount();
            device.menu("followAll");
            device.waitFor(3000);
            device.menu("action_setting2");
            device.tap("Log out");
            // Answers No to the prompt that follows Log out.
            device.tap("No");
            device.waitFor(2000);
        }
        // shown holds the second account's row count. The trailing comma stops a count of 1 from
        // matching a count of 10.
        assertTrue(call(null, "user?screen_name=friend_me9b", null, null).contains("\"following_count\":" + shown + ","));
    }

    @Test
    public void comingBackToTheStarUsersChoosesEachShownUserOnce() throws Exception {
        boot();
        post(register("friend_star8"), "Star hill");
        device.tap("splash_skip_text");
        device.waitFor(1000);
        registerInApp("friend_me8");
        // Opening another screen and going back returns to the star list. Each shown user must
        // then be selected exactly once; with one row, the cache holds one id, not two.
        device.start("ConfigActivity", Collections.<String, Object>emptyMap());
        device.back();
        device.waitFor(2000);
        ListView list = (ListView) device.find("android:list");
        assertEquals(list.getAdapter().getCount() - list.getFooterViewsCount(), FriendListCache.getInstance().getSelectedIds().size());
    }
}
