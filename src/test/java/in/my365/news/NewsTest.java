/*
 * Drives the app end to end on a simulated device against a test server. Each test calls boot,
 * registers users and seeds server data through hand-built multipart HTTP requests, then launches
 * the app as a returning user. It then checks the news tab, its badges, notification settings,
 * server notices and push handling against both the screen and the server's own counts. Server
 * answers reach the app asynchronously, so until polls the device in 200 ms steps, and see waits
 * before it asserts. newProcess runs before every test, and boot must come before any request
 * because call reads device.baseUrl.
 */
package in.my365.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import device.Device;
import device.RealTabHost;

import in.my365.My365Application;
import in.my365.R;
import in.my365.d.NewsCache;
import in.my365.d.NewsItem;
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
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/** News and badge, notification settings, the server's notice, push registration and push messages, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class NewsTest {

    // Bytes sent as the "photo" file part when a diary is posted; call treats every byte[] value
    // as a PNG file named p.png.
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    // Set by boot; call, find and the other screen helpers all read it, so a test that skips boot
    // fails with a NullPointerException.
    private Device device;

    /** A new process: the app's static session state starts over, as on a cold start. */
    @Before
    public void newProcess() {
        // Static fields outlive a single test, so the setup flag, the session singleton and the
        // login flag are put back to a fresh state before each test.
        My365Application.setupDone = false;
        ReflectionHelpers.setStaticField(UserSession.class, "instance", new UserSession());
        UserSession.setLoggedIn(false);
    }

    /** Boots the device; the news counts that an earlier test's user left in memory go, as in a new process. */
    private void boot() throws IOException {
        device = Device.boot(0);
        NewsCache.getInstance().clear();
    }

    /** Registers a user and answers its session cookie and id. */
    private String[] register(String name) throws IOException {
        HttpURLConnection c = call("api/register", null, "screen_name", name, "password", "pass1");
        String cookie = c.getHeaderField("Set-Cookie");
        try (InputStream in = c.getInputStream()) {
            // Only the name=value part before the first ';' is kept, which drops the cookie's
            // attributes so it can be sent back as a Cookie header. A Set-Cookie header without
            // ';' makes substring throw, and a missing header gives a NullPointerException.
            return new String[] {cookie.substring(0, cookie.indexOf(';')), id(new String(in.readAllBytes(), StandardCharsets.UTF_8))};
        }
    }

    /** The first id in a server answer. */
    private static String id(String json) {
        // Takes the first match in text order: for {"id":17,"user":{"id":3}} it answers "17". When
        // no numeric id appears, it answers null.
        Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Sends a multipart request (a byte[] value is a file) with the session cookie and answers the body. */
    private String api(String path, String session, Object... keysAndValues) {
        try (InputStream in = call(path, session, keysAndValues).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped as unchecked so api can be called inside the lambdas given to until, whose
            // BooleanSupplier cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    // Posts keysAndValues as alternating name/value pairs and answers the connection unread, so
    // register can still read its headers. An odd-length array throws
    // ArrayIndexOutOfBoundsException, and values other than byte[] are sent as String.valueOf.
    private HttpURLConnection call(String path, String session, Object... keysAndValues) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(device.baseUrl + path).openConnection();
        // With output enabled, HttpURLConnection sends a POST; even a call with no fields writes
        // the closing boundary.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XnewsX");
        if (session != null) {
            c.setRequestProperty("Cookie", session);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            boolean file = keysAndValues[i + 1] instanceof byte[];
            // For the pair "text", "Sunset" the part becomes --XnewsX, then Content-Disposition:
            // form-data; name="text", a blank line, Sunset and CRLF. File parts also carry a
            // filename and an image/png type.
            body.write(("--XnewsX\r\nContent-Disposition: form-data; name=\"" + keysAndValues[i] + "\""
                    + (file ? "; filename=\"p.png\"\r\nContent-Type: image/png" : "") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file ? (byte[]) keysAndValues[i + 1] : String.valueOf(keysAndValues[i + 1]).getBytes(StandardCharsets.UTF_8));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The trailing "--" after the boundary ends the multipart body.
        body.write("--XnewsX--\r\n".getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        return c;
    }

    /** A returning launch of a user with a stored screen name and password: the launcher logs in; a notice may open over the tabs. */
    private void launchAs(String name) throws IOException {
        // The flag and credentials are written before SplashActivity starts, so the launcher finds
        // them and logs in by itself.
        My365Application.prefStore.putBoolean("Launched", true);
        My365Application.prefStore.putString("screenname", name);
        My365Application.prefStore.putString("password", "pass1");
        device.start("SplashActivity", Collections.emptyMap());
        // Waits for either the News tab or a notice's webView, because a pending notice opens on
        // top of the tabs.
        until(() -> device.find("News") != null || device.find("webView") != null);
    }

    private String text(String id) {
        View view = device.find(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Lets the device run, up to 20 s of its time, until the condition holds: answers come over the network. */
    private void until(BooleanSupplier condition) {
        // One hundred rounds of 200 ms give the 20 s limit. When time runs out it returns without
        // failing, so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            device.waitFor(200);
        }
    }

    private void see(String id, String expected) {
        until(() -> expected.equals(text(id)));
        // Asserting after the wait means a timeout fails with both the expected text and the text
        // actually shown.
        assertEquals(expected, text(id));
    }

    /** The server's unread counts of the session's user, as "comments/information". */
    private String unread(String session) {
        String counts = api("api/news_count", session);
        // {"comment_my_diary":21,"information":2,...} becomes "21/2". The two keys must be
        // adjacent and in that order; otherwise the body comes back unchanged and every comparison
        // fails.
        return counts.replaceAll(".*\"comment_my_diary\":(\\d+),\"information\":(\\d+).*", "$1/$2");
    }

    @Test
    public void newsListsCountsPagesAndOpensRows() throws IOException {
        boot();
        String name = "newslist", friend = "newslistfriend";
        String[] me = register(name), them = register(friend);
        String diaryId = id(api("api/diary", me[0], "photo", PNG, "text", "Sunset"));
        api("api/follow", them[0], "id", me[1]);
        for (int i = 1; i <= 21; i++) {
            api("api/comment", them[0], "diary_id", diaryId, "text", "Nice " + i);
        }
        api("operator/blog", null, "screen_name", name, "text", "Summer event", "url", device.baseUrl + "page/blog/1");
        launchAs(name);
        // The badge shows 23: the 21 comments plus 2 information items, the follow and the
        // operator's blog post.
        see("countTextView", "23");
        device.tap("News");
        see("notificationTextView", "21");
        see("informationTextView", "2");
        until(() -> device.find(friend + " commented: Nice 21") != null);
        // No message dialog opens while the list loads.
        assertNull(device.find("android:message"));
        api("api/like", them[0], "id", diaryId);
        // The like is made after the list has loaded, so it only shows once a downward drag of the
        // list has brought it in.
        device.drag("android:list", 300);
        until(() -> device.find(friend + " liked Sunset") != null);
        assertNotNull(device.find(friend + " liked Sunset"));

        device.tap("Summer event");
        until(() -> device.find("myWebView") != null);
        assertEquals(device.baseUrl + "page/blog/1", ((WebView) device.find("myWebView")).getUrl());
        device.back();
        // Opening the blog row takes its information count from 2 to 1, and the badge from 23 to
        // 22.
        see("informationTextView", "1");
        see("countTextView", "22");
        // The server still reports both information items unread; only the app's counts went down.
        until(() -> unread(me[0]).equals("21/2"));
        assertEquals("21/2", unread(me[0]));

        until(() -> device.find(friend + " commented: Nice 21") != null);
        device.tap(friend + " commented: Nice 21");
        see("diary_big_text", "Sunset");
        device.back();
        until(() -> device.find("notificationTextView") != null);
        String comments = text("notificationTextView");
        // Opening one comment row lowers the comment count below 21. The badge then equals that
        // count plus the single information item still counted in the app.
        assertTrue(Integer.parseInt(comments) < 21);
        see("countTextView", String.valueOf(Integer.parseInt(comments) + 1));
        until(() -> unread(me[0]).equals(comments + "/2"));
        assertEquals(comments + "/2", unread(me[0]));

        until(() -> device.find(friend + " commented: Nice 21") != null);
        ListView list = (ListView) device.find("android:list");
        // The first page shows 20 rows plus one footer view.
        assertEquals(20 + 1, list.getAdapter().getCount());
        // A long upward drag reaches the end of the list and loads the next page, which brings in
        // the follow row.
        device.drag("android:list", -3000);
        until(() -> list.getAdapter().getCount() == 24);
        assertEquals(24, list.getAdapter().getCount());
        assertNotNull(device.find(friend + " followed you."));
    }

    @Test
    public void newsPagesOnToTheLastPageWithOneFooterAtMost() throws IOException {
        boot();
        String name = "newspages", friend = "newspagesfriend";
        String[] me = register(name), them = register(friend);
        String diaryId = id(api("api/diary", me[0], "photo", PNG, "text", "Dawn"));
        for (int i = 1; i <= 45; i++) {
            api("api/comment", them[0], "diary_id", diaryId, "text", "Hi " + i);
        }
        launchAs(name);
        device.tap("News");
        until(() -> device.find(friend + " commented: Hi 45") != null);
        ListView list = (ListView) device.find("android:list");
        // Pages hold 20 rows, and the first is already shown. The first drag gives 40 rows with a
        // footer still there for more. The second gives all 45 rows and removes the footer.
        for (int shown : new int[] {40, 45}) {
            device.drag("android:list", -3000);
            until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == shown);
            assertEquals(shown, list.getAdapter().getCount() - list.getFooterViewsCount());
            assertEquals(shown < 45 ? 1 : 0, list.getFooterViewsCount());
        }
    }

    /** Pages the news list on to its end, its last row in sight, and answers "rows (footers aside)/different items/footers". */
    private String pageToEnd(int last) {
        ListView list = (ListView) device.find("android:list");
        // The first drag waits for 40 rows. The second waits for the last row with no footer. The
        // third, at the end, shows that paging on adds nothing further.
        for (int shown : new int[] {40, last, last}) {
            device.drag("android:list", -3000);
            // For the target 40 only the row count matters. For the last target the footer must
            // also be gone, so a footer still hanging at the end keeps the wait going until it
            // times out.
            until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= shown && (shown < last || list.getFooterViewsCount() == 0));
        }
        int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
        Set<Long> items = new HashSet<>();
        for (int i = 0; i < rows; i++) {
            // Notification ids go into a set, so a row listed twice makes the row count larger
            // than the id count.
            items.add(((NewsItem) list.getAdapter().getItem(i)).getNotificationId());
        }
        // For example, "47/47/0" means 47 rows, all different, and no footer.
        return rows + "/" + items.size() + "/" + list.getFooterViewsCount();
    }

    @Test
    public void newsPagedAgainAfterComingBackListsEachItemOnce() throws IOException {
        boot();
        String name = "newsagain", friend = "newsagainfriend";
        String[] me = register(name), them = register(friend);
        String diaryId = id(api("api/diary", me[0], "photo", PNG, "text", "Noon"));
        for (int i = 1; i <= 45; i++) {
            api("api/comment", them[0], "diary_id", diaryId, "text", "Yo " + i);
        }
        api("api/follow", them[0], "id", me[1]);
        api("api/like", them[0], "id", diaryId);
        launchAs(name);
        device.tap("News");
        until(() -> device.find(friend + " commented: Yo 45") != null);
        // 45 comments plus the like and the follow make 47 rows.
        assertEquals("47/47/0", pageToEnd(47));
        // The test leaves the list three times: by opening a row and going back, then twice by
        // switching to Feed and back to News. After each return, paging to the end must list every
        // item once.
        for (String away : new String[] {friend + " commented: Yo 1", "Feed", "Feed"}) {
            device.tap(away);
            device.waitFor(2000);
            if (away.equals("Feed")) {
                device.tap("News");
            } else {
                device.back();
            }
            until(() -> device.find(friend + " commented: Yo 45") != null);
            // The message names the way the list was left, so a failure shows which return broke
            // it.
            assertEquals(away, "47/47/0", pageToEnd(47));
        }
    }

    @Test
    public void openingACommentRowCountsOffOnlyItsUnreadComments() throws IOException {
        boot();
        String name = "newsread", friend = "newsreadfriend";
        String[] me = register(name), them = register(friend);
        String diaryId = id(api("api/diary", me[0], "photo", PNG, "text", "Dusk"));
        api("api/follow", them[0], "id", me[1]);
        for (int i = 1; i <= 3; i++) {
            api("api/comment", them[0], "diary_id", diaryId, "text", "Hey " + i);
        }
        // Finds the id of the news item whose text is "Hey 1" and opens it on the server before
        // launch, so only two of the three comments are unread.
        api("api/open_news", me[0], "id", api("api/news", me[0], "type", "all").replaceAll(".*\"id\":(\\d+),[^{}]*\"text\":\"Hey 1\".*", "$1"));
        launchAs(name);
        device.tap("News");
        // The badge shows 3: the 2 unread comments plus the follow.
        see("countTextView", "3");
        until(() -> device.find(friend + " commented: Hey 3") != null);
        // The tab counts are in, as a person sees them before tapping: a row opened before they are counts nothing off.
        see("notificationTextView", "2");
        device.tap(friend + " commented: Hey 3");
        see("diary_big_text", "Dusk");
        device.back();
        // After "Hey 3" is opened, the server has no unread comments left, while the follow stays
        // unread; the badge then shows only that 1.
        until(() -> unread(me[0]).equals("0/1"));
        see("countTextView", "1");
    }

    @Test
    public void pagingOnAfterAStopAndStartLeavesNoFooter() throws IOException {
        boot();
        String name = "newsstop", friend = "newsstopfriend";
        String[] me = register(name), them = register(friend);
        String diaryId = id(api("api/diary", me[0], "photo", PNG, "text", "Rain", "date", "2020-01-01"));
        for (int i = 1; i <= 45; i++) {
            api("api/comment", them[0], "diary_id", diaryId, "text", "Ho " + i);
        }
        launchAs(name);
        device.tap("News");
        until(() -> device.find(friend + " commented: Ho 45") != null);
        device.drag("android:list", -3000);
        // The test waits until the app has stored savedFilter as true before leaving the screen.
        until(() -> My365Application.prefStore.getBoolean("savedFilter", false));
        // Opening the camera stops the news screen, and going back starts it again; the list must
        // then page to its end without a leftover footer.
        device.menu("action_diary_camera");
        until(() -> "CameraActivity".equals(device.front().getClass().getSimpleName()));
        device.back();
        device.waitFor(2000);
        // 45 comments and no follow or like, so 45 rows.
        assertEquals("45/45/0", pageToEnd(45));
    }

    @Test
    public void afterLogoutAnotherUsersNewsIsTheirsOnly() throws IOException {
        boot();
        String first = "newsfirst", second = "newssecond";
        String[] me = register(first), other = register(second), them = register("newsfirstfan"), theirs = register("newssecondfan");
        api("api/follow", them[0], "id", me[1]);
        api("api/follow", theirs[0], "id", other[1]);
        launchAs(first);
        device.tap("News");
        until(() -> device.find("newsfirstfan followed you.") != null);
        device.menu("action_setting");
        device.tap("Log out");
        // The dialog's second button completes the logout, after which the login button appears.
        device.tap("android:button2");
        until(() -> device.find("b_login") != null);
        launchAs(second);
        device.tap("News");
        until(() -> device.find("newssecondfan followed you.") != null);
        assertNotNull(device.find("newssecondfan followed you."));
        // Nothing from the first user's list may remain once the second user's list has loaded.
        assertNull(device.find("newsfirstfan followed you."));
    }

    private boolean checked(String key) {
        // Throws ClassCastException when the front activity is not a PreferenceActivity, and
        // NullPointerException when no preference has the key.
        return ((CheckBoxPreference) ((PreferenceActivity) device.front()).findPreference(key)).isChecked();
    }

    @Test
    public void notificationSettingsLoadFromTheServerAndSaveEachChange() throws IOException {
        boot();
        String name = "newssettings";
        String[] me = register(name);
        // Likes are switched off on the server before launch, so the screen can only show the
        // unchecked state if it loaded it from there.
        api("api/notification", me[0], "like", "0");
        launchAs(name);
        device.tap("Popular");
        device.waitFor(1000);
        device.menu("action_setting");
        device.tap("Notifications");
        // The settings arrive asynchronously; the checked comment box shows the server's values
        // are in.
        until(() -> checked("pref_notice_comment_all"));
        assertFalse(checked("pref_notice_like"));
        assertTrue(checked("pref_notice_comment_all"));
        device.tap("Likes");
        device.tap("All comments");
        // Tapping both boxes must reach the server: like turns true, and "All comments" maps to
        // comment_everyone_diary, which turns false.
        until(() -> api("api/notification", me[0]).contains("\"like\":true,"));
        String settings = api("api/notification", me[0]);
        assertTrue(settings, settings.contains("\"like\":true,") && settings.contains("\"comment_everyone_diary\":false"));
    }

    @Test
    public void aNoticeFromTheServerOpensItsPageOnce() throws IOException {
        boot();
        String name = "newsnotice";
        register(name);
        // The first launch happens before any notice exists.
        launchAs(name);
        api("operator/notice", null, "screen_name", name, "url", device.baseUrl + "page/notice/1");
        // The second launch finds the queued notice and opens its page over the tabs.
        launchAs(name);
        until(() -> device.find("webView") != null);
        assertEquals("NotificationWebActivity", device.front().getClass().getSimpleName());
        assertEquals(device.baseUrl + "page/notice/1", ((WebView) device.find("webView")).getUrl());
        device.back();
        device.tap("Feed");
        // Three seconds after switching tabs the front is still MainActivity, so the notice does
        // not open a second time.
        device.waitFor(3000);
        assertEquals("MainActivity", device.front().getClass().getSimpleName());
    }

    @Test
    public void pushRegistrationSendsTheIdAfterLoginAndLogoutWithdrawsIt() throws IOException {
        boot();
        // A Google-type account is added to the shadow AccountManager before launch.
        shadowOf(AccountManager.get(device.front())).addAccount(new Account("news@example.com", "com.google"));
        String name = "newsgcm";
        String[] me = register(name);
        launchAs(name);
        until(() -> My365Application.prefStore.getString("registrationId") != null);
        String id = My365Application.prefStore.getString("registrationId");
        assertNotNull(id);
        boolean[] registered = new boolean[1];
        // A delete only answers code 200 once the app has sent the token, so this loop waits for
        // the server to know it. The assignment keeps the last answer for the assert below.
        until(() -> registered[0] = api("api/delete_c2dmtoken", me[0], "token", id).contains("\"code\":200"));
        assertTrue(registered[0]);
        // The probe above removed the token, so it is sent again before logout is tested.
        api("api/c2dmtoken", me[0], "token", id, "language", "ja");
        device.tap("Popular");
        device.waitFor(1000);
        device.menu("action_setting");
        device.tap("Log out");
        device.tap("android:button2");
        until(() -> "WelcomeActivity".equals(device.front().getClass().getSimpleName()));
        device.waitFor(1000);
        // A 404 on delete shows that logout already withdrew the token.
        assertTrue(api("api/delete_c2dmtoken", me[0], "token", id).contains("\"code\":404"));
    }

    @Test
    public void pushMessagesShowInTheAppOrAsANotificationThatOpensTheDiary() throws IOException {
        boot();
        String name = "newspush";
        String[] me = register(name), them = register("newspushfriend");
        String diaryId = id(api("api/diary", me[0], "photo", PNG, "text", "Harbour"));
        api("api/follow", them[0], "id", me[1]);
        launchAs(name);
        device.tap("News");
        see("informationTextView", "1");
        // The follow is the one information item, so the badge shows 1.
        see("countTextView", "1");
        api("api/comment", them[0], "diary_id", diaryId, "text", "Lovely");
        File filters = AppStorage.getFile("filter", "useFilterID.dat");
        // The filter file is removed before the push, and the wait below shows that handling the
        // push writes it again.
        assertTrue(filters.delete());
        // With the app in front, the push shows its message in a dialog, and the badge goes up to
        // 2 for the new comment.
        device.broadcast(push("message", "A new comment", "v", "d", "i", diaryId, "t", "f"));
        assertEquals("A new comment", text("android:message"));
        see("countTextView", "2");
        until(filters::exists);
        assertTrue(filters.exists());

        device.tap("android:button1");
        device.back();
        device.back();
        // After the dialog closes and two back presses, no activity is left, so the next push must
        // post a notification instead.
        assertNull(device.front());
        device.broadcast(push("message", "Lovely", "sound", "true", "v", "d", "i", diaryId));
        // The notification's text is "My365: " followed by the strDeleteComment string; tapping it
        // opens the diary.
        device.tap("My365: " + RuntimeEnvironment.getApplication().getString(R.string.strDeleteComment));
        see("diary_big_text", "Harbour");
    }

    // Builds a C2DM receive intent from alternating extra names and values; an odd count throws
    // ArrayIndexOutOfBoundsException.
    private static Intent push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }
}
