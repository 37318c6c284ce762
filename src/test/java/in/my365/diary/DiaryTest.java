/*
 * Drives the diary screens of the app on the simulated device while preparing and checking data
 * through the local server's API. Helpers post forms or multipart photo posts as a named user,
 * carrying each user's session cookie in a static map shared by all tests of the JVM, and until
 * polls a condition while advancing device time. Each test boots the device, registers its own
 * users, seeds diaries, follows, likes and comments over HTTP, logs in through the welcome screen,
 * then works one area and asserts on both the views and the server's replies.
 */
package in.my365.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import device.Device;
import device.RealTabHost;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.CommentActivity;
import in.my365.activity.LikeActivity;
import in.my365.activity.MyActivity;
import in.my365.activity.UserActivity;
import in.my365.d.Diary;
import in.my365.d.User;
import in.my365.util.AppConfig;
import in.my365.util.AppStorage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DiaryTest {

    // Bytes sent as the photo part of every diary post, declared as image/png in the multipart
    // body.
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    // Cookie per screen name; being static, a user's session lasts across tests in the same JVM,
    // so each test uses its own user names.
    private static final Map<String, String> sessions = new HashMap<>();

    private Device device;

    /** Reads api/name from the server as the user (null: no session). */
    private String get(String user, String name, String... keysAndValues) throws Exception {
        return call(user, name + "?" + form(keysAndValues), null, null);
    }

    /** Posts to api/name as the user: a form, or with a photo a multipart form. */
    private String api(String user, String name, byte[] photo, String... keysAndValues) throws Exception {
        // Without a photo the pairs go as a URL-encoded form; with one, each pair becomes its own
        // multipart part ahead of the photo part, all split by the boundary BB.
        if (photo == null) {
            return call(user, name, form(keysAndValues).getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // keysAndValues must alternate key and value; an odd count throws at keysAndValues[i + 1].
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.write(("--BB\r\nContent-Disposition: form-data; name=\"" + keysAndValues[i] + "\"\r\n\r\n" + keysAndValues[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write("--BB\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        body.write(photo);
        // The closing boundary carries the trailing -- that ends the multipart body.
        body.write("\r\n--BB--\r\n".getBytes(StandardCharsets.UTF_8));
        return call(user, name, body.toByteArray(), "multipart/form-data; boundary=BB");
    }

    private static String form(String... keysAndValues) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Only values are URL-encoded, keys go as written; ("text", "a b", "date",
            // "2024-01-01") gives text=a+b&date=2024-01-01.
            out.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        return out.toString();
    }

    /** Sends the request with the user's session cookie, keeping the one the server sets. */
    private String call(String user, String path, byte[] body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(device.baseUrl + "api/" + path).openConnection();
        // A null user never has a cookie stored, so such calls go without a session.
        if (sessions.containsKey(user)) {
            c.setRequestProperty("Cookie", sessions.get(user));
        }
        if (body != null) {
            // Turning on output makes this a POST; with no body the connection stays a GET with
            // the query in the path.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // Asking for a header sends the request and reads the status and headers, after any body
        // has been written.
        String cookie = c.getHeaderField("Set-Cookie");
        if (cookie != null && user != null) {
            // Only the name=value part before the first semicolon is kept, dropping attributes
            // such as Path, so it can be sent back as a Cookie header.
            sessions.put(user, cookie.split(";")[0]);
        }
        // An HTTP error status makes getInputStream throw IOException, failing the calling test
        // or, inside until, counting as not yet.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers the users with the server (the first one logs in through the app later). */
    private void register(String... users) throws Exception {
        for (String user : users) {
            // Every user gets the password pass, which logIn types.
            api(user, "register", null, "screen_name", user, "password", "pass");
        }
    }

    /** Posts a diary for the user on the given day and returns its id. */
    private int post(String user, String text, String date) throws Exception {
        String reply = api(user, "diary", PNG, "text", text, "date", date);
        // Takes the first number after "response":{"id": so {"response":{"id":42,...}} gives 42; a
        // reply without it keeps its whole text and parseInt throws.
        return Integer.parseInt(reply.replaceAll("(?s).*?\"response\":\\{\"id\":(\\d+).*", "$1"));
    }

    /** Lets the clock run until the condition holds (at most about 30 s of real time). */
    private void until(Callable<Boolean> condition) {
        // Each of up to 300 rounds advances the device by 1000 ms; if the condition never holds
        // the loop just ends and the caller's own assertion reports it.
        for (int i = 0; i < 300; i++) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception | AssertionError e) {
                // not there yet
            }
            device.waitFor(1000);
        }
    }

    /** Logs the user in through the welcome screen and waits for the tabs. */
    private void logIn(String user) throws Exception {
        until(() -> device.find("splash_skip_text") != null);
        device.tap("splash_skip_text");
        // After the skip either the login button or, when a session is still signed in, the
        // Popular tab comes up.
        until(() -> device.find("b_login") != null || device.find("Popular") != null);
        if (device.find("b_login") == null) {
            // An earlier test of this JVM left its user signed in: sign out as the app does.
            ((MyActivity) device.front()).getApiClient().logout();
            until(() -> device.find("b_login") != null);
        }
        device.tap("b_login");
        device.type("login_et_username", user);
        device.type("login_et_password", "pass");
        device.tap("login_btn_enter");
        // The Popular tab shows only once the main tabs are up, so its presence marks a finished
        // login.
        until(() -> device.find("Popular") != null);
    }

    /** The diaries that the list or grid holds, in order. */
    private static List<Diary> items(View list) {
        AdapterView<?> view = (AdapterView<?>) list;
        List<Diary> out = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            // Skips positions whose item is not a Diary, such as header or footer rows.
            if (view.getItemAtPosition(i) instanceof Diary) {
                out.add((Diary) view.getItemAtPosition(i));
            }
        }
        return out;
    }

    /** The screen names that the user list holds. */
    private static List<String> users(View list) {
        AdapterView<?> view = (AdapterView<?>) list;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            // Casts every item; a non-User item throws, which until treats as not yet.
            out.add(((User) view.getItemAtPosition(i)).getScreenName());
        }
        return out;
    }

    /** The list or grid on the page that the pager shows. */
    private static View shownList(ViewPager pager) {
        // The adapter is asked for the current position to get that page's fragment, whose list or
        // grid has the id android.R.id.list.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(android.R.id.list);
    }

    /** Drags the pull-to-refresh view down from its top and lets go. */
    private void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 60 and 600, and up at 600, all at x 50 and 50 ms apart: a
        // 590-pixel drag downward.
        float[] ys = {10, 60, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        device.settle();
    }

    @Test
    public void feedShowsFollowedDiariesNewestFirstPagesAndRefreshes() throws Exception {
        device = Device.boot(0);
        register("diary_feed_me", "diary_feed_pal", "diary_feed_other");
        int liked = 0;
        // Pal posts 24 diaries dated 2024-01-01 to 2024-01-24; liked keeps the id of friend 22.
        for (int i = 1; i <= 24; i++) {
            int id = post("diary_feed_pal", "friend " + i, String.format("2024-01-%02d", i));
            liked = i == 22 ? id : liked;
        }
        // A diary by a user the viewer does not follow, which must not appear in the feed.
        post("diary_feed_other", "not followed", "2024-02-01");
        api("diary_feed_me", "follow", null, "id", userId("diary_feed_pal"));
        api("diary_feed_me", "like", null, "id", String.valueOf(liked));
        logIn("diary_feed_me");

        // The first page holds 20 diaries, newest date first: index 0 is friend 24, index 1 friend
        // 23, index 2 the liked friend 22.
        until(() -> items(device.find("android:list")).size() == 20);
        List<Diary> feed = items(device.find("android:list"));
        assertEquals(20, feed.size());
        assertEquals("friend 24", feed.get(0).getText());
        assertTrue(feed.get(2).isLike());
        assertTrue(!feed.get(1).isLike());

        ((ListView) device.find("android:list")).setSelection(19);
        // Selecting the last row, 19, loads the next page, bringing the remaining 4 for 24 in all,
        // friend 1 last.
        until(() -> items(device.find("android:list")).size() == 24);
        assertEquals("friend 1", items(device.find("android:list")).get(23).getText());

        post("diary_feed_pal", "friend new", "2024-03-01");
        ((ListView) device.find("android:list")).setSelection(0);
        device.waitFor(500);
        // Back at the top, a pull refresh must put the diary posted after the first load at the
        // head.
        pull(device.find("feed_list_view"));
        until(() -> items(device.find("android:list")).get(0).getText().equals("friend new"));
        assertEquals("friend new", items(device.find("android:list")).get(0).getText());
    }

    @Test
    public void feedPagesOnToTheLastPageWithOneFooterAtMost() throws Exception {
        device = Device.boot(0);
        register("diary_foot_me", "diary_foot_pal");
        for (int i = 1; i <= 45; i++) {
            // Spreads 45 posts over 28-day months: i from 1 to 28 gives 2023-01-01 to 2023-01-28,
            // i = 29 gives month 28/28+1 = 2 and day 28%28+1 = 1, up to 2023-02-17 at i = 45.
            post("diary_foot_pal", "foot " + i, String.format("2023-%02d-%02d", (i - 1) / 28 + 1, (i - 1) % 28 + 1));
        }
        api("diary_foot_me", "follow", null, "id", userId("diary_foot_pal"));
        logIn("diary_foot_me");
        until(() -> items(device.find("android:list")).size() == 20);
        // While more pages remain, the list carries exactly one footer.
        assertEquals(1, ((ListView) device.find("android:list")).getFooterViewsCount());
        // The settings screen over the tabs and back: the feed stops and starts again, its list kept.
        device.start("ConfigActivity", new HashMap<>());
        device.back();
        until(() -> device.find("diary_comment_button") != null);
        // Pages of 20 grow the list to 40 and then 45; the last page is short, so after it no
        // footer is left.
        for (int shown : new int[] {40, 45}) {
            ListView list = (ListView) device.find("android:list");
            list.setSelection(items(list).size() - 1);
            // Checked at each step: a page that ends near the list's end lets the next one load.
            for (int i = 0; i < 300 && items(device.find("android:list")).size() < shown; i++) {
                device.waitFor(100);
            }
            assertEquals(shown, items(device.find("android:list")).size());
            assertEquals(shown < 45 ? 1 : 0, ((ListView) device.find("android:list")).getFooterViewsCount());
        }
    }

    @Test
    public void popularTabShowsTheServersPages() throws Exception {
        device = Device.boot(0);
        register("diary_pop_me");
        post("diary_pop_me", "older", "2024-05-01");
        post("diary_pop_me", "newest", "2024-05-02");
        logIn("diary_pop_me");
        device.tap("Popular");
        // Popular has four pages once the server's tab list arrives; the first is a grid of 4
        // columns.
        until(() -> ((ViewPager) device.find("pager")).getAdapter().getCount() == 4);
        ViewPager pager = (ViewPager) device.find("pager");
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((GridView) shownList(pager)).getNumColumns());

        // New is page 1 and Users page 2 of the pager.
        device.tap("New");
        // The grids are kept for the process once loaded, maybe by an earlier test of this JVM.
        pull((View) shownList(pager).getParent());
        until(() -> items(shownList(pager)).get(0).getText().equals("newest"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("newest", items(shownList(pager)).get(0).getText());
        device.tap("Users");
        until(() -> users(shownList(pager)).size() > 0);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(users(shownList(pager)).size() > 0);

        // The Event page's banner opens the server's tag page in an in-app web view.
        device.tap("Event");
        until(() -> device.find("event_banner") != null);
        device.tap("event_banner");
        until(() -> device.find("myWebView") != null);
        assertEquals(device.baseUrl + "page/tag/1", ((WebView) device.find("myWebView")).getUrl());
        device.back();
        // The tabs take taps once the server's tab list is back.
        until(() -> device.find("Users").hasOnClickListeners());
        device.tap("Users");
        until(() -> users(shownList((ViewPager) device.find("pager"))).size() > 0);
        assertTrue(users(shownList((ViewPager) device.find("pager"))).size() > 0);
    }

    @Test
    public void diaryFromAGridLeavesAFootprintAndPagesOn() throws Exception {
        device = Device.boot(0);
        register("diary_view_me", "diary_view_pal");
        post("diary_view_pal", "view one", "2024-06-01");
        int second = post("diary_view_pal", "view two", "2024-06-02");
        int third = post("diary_view_pal", "view three", "2024-06-03");
        // Pal likes the second diary, so its count starts at 1; the third is the newest.
        api("diary_view_pal", "like", null, "id", String.valueOf(second));
        logIn("diary_view_me");
        device.tap("Popular");
        until(() -> ((ViewPager) device.find("pager")).getAdapter().getCount() == 4);
        device.tap("New");
        pull((View) shownList((ViewPager) device.find("pager")).getParent());
        until(() -> items(shownList((ViewPager) device.find("pager"))).get(0).getText().equals("view three"));
        ((ViewGroup) shownList((ViewPager) device.find("pager"))).getChildAt(0).findViewById(R.id.thumbnailView).performClick();

        // Tapping the newest grid cell opens a pager of single diaries, each page holding one
        // item, starting at view three.
        until(() -> items(shownList((ViewPager) device.find("pager"))).size() == 1);
        ViewPager pager = (ViewPager) device.find("pager");
        assertEquals("view three", items(shownList(pager)).get(0).getText());
        // Viewing the diary must register one footprint on the server, checked as the author.
        until(() -> get("diary_view_pal", "diary", "id", String.valueOf(third)).contains("\"footprint_count\":1,"));
        assertTrue(get("diary_view_pal", "diary", "id", String.valueOf(third)).contains("\"footprint_count\":1,"));
        // A finger's swipe: the diary paged to is fetched, counted as seen, and takes a like.
        device.drag("pager", -250, 0);
        // Dragging 250 pixels left pages to the older diary, view two, which shows pal's single
        // like.
        until(() -> ((TextView) device.find("diary_like_count")).getText().toString().equals("1"));
        assertEquals("view two", items(shownList(pager)).get(0).getText());
        assertEquals("1", ((TextView) device.find("diary_like_count")).getText().toString());
        assertTrue(get("diary_view_pal", "diary", "id", String.valueOf(second)).contains("\"footprint_count\":1,"));
        device.tap("diary_like_button");
        // The viewer's like raises the count to 2, and the server lists the viewer among the
        // likers.
        until(() -> ((TextView) device.find("diary_like_count")).getText().toString().equals("2"));
        assertTrue(get("diary_view_me", "like", "id", String.valueOf(second)).contains("diary_view_me"));
        // Its likers and back: the pager shows the same diary again.
        device.tap("diary_likers");
        until(() -> device.find("diary_view_me") != null);
        device.back();
        until(() -> device.find("diary_like_count") != null);
        assertEquals("view two", items(shownList((ViewPager) device.find("pager"))).get(0).getText());
    }

    @Test
    public void commentsArePostedCountedRefusedWhenEmptyAndDeleted() throws Exception {
        device = Device.boot(0);
        register("diary_cmt_me", "diary_cmt_pal");
        int id = post("diary_cmt_pal", "talk", "2024-08-01");
        api("diary_cmt_pal", "comment", null, "diary_id", String.valueOf(id), "text", "hi from pal");
        logIn("diary_cmt_me");
        // The diary screen is opened directly with its id as a long extra.
        device.start("DiaryActivity", map("id", (long) id));
        until(() -> device.find("diary_comment_button") != null);
        device.tap("diary_comment_button");
        until(() -> device.find("hi from pal") != null);

        // Runs of blank lines are squeezed: the server must keep "nice\nshot", and the counter
        // shows 92 for this input.
        device.type("comment_input", "nice\n\n\nshot");
        assertEquals("92", ((TextView) device.find("comment_counter")).getText().toString());
        device.tap("comment_send");
        until(() -> device.find("nice\nshot") != null);
        assertTrue(get("diary_cmt_me", "comment", "diary_id", String.valueOf(id)).contains("\"nice\\nshot\""));
        // A comment of only newlines is refused: the server still has two comments, since
        // splitting on "text" gives 3 pieces and 3 - 1 = 2.
        device.type("comment_input", "\n\n");
        device.tap("comment_send");
        device.waitFor(2000);
        String comments = get("diary_cmt_me", "comment", "diary_id", String.valueOf(id));
        assertEquals(2, comments.split("\"text\"").length - 1);

        // Tapping the own comment and then the button with id diary_comment_favorite removes it
        // from the list and the server.
        device.tap("nice\nshot");
        device.tap("diary_comment_favorite");
        until(() -> device.find("nice\nshot") == null);
        assertTrue(!get("diary_cmt_me", "comment", "diary_id", String.valueOf(id)).contains("shot"));

        // With the diary deleted by its author, a send must stay in CommentActivity and show the
        // not-found message.
        api("diary_cmt_pal", "delete_diary", null, "id", String.valueOf(id));
        device.type("comment_input", "too late");
        device.tap("comment_send");
        until(() -> device.screen().contains("The diary was not found."));
        assertTrue(device.front() instanceof CommentActivity);
        assertTrue(device.screen().contains("The diary was not found."));
        device.back();
        // Tapping another user's comment opens that user's page.
        device.tap("hi from pal");
        until(() -> device.front() instanceof UserActivity);
        assertTrue(device.front() instanceof UserActivity);
    }

    @Test
    public void diaryPageShowsItsNewestCommentsUnderThePhoto() throws Exception {
        device = Device.boot(0);
        register("diary_four_me", "diary_four_pal");
        int id = post("diary_four_pal", "four talks", "2024-08-02");
        // Four comments in order; the page must show at least the two newest.
        for (String text : new String[] {"first word", "second word", "third word", "fourth word"}) {
            api("diary_four_pal", "comment", null, "diary_id", String.valueOf(id), "text", text);
        }
        logIn("diary_four_me");
        device.start("DiaryActivity", map("id", (long) id));
        until(() -> device.find("third word") != null);
        assertTrue(device.find("fourth word") != null);
    }

    @Test
    public void feedRowShowsTheStoredCountAtItsPlaceBackFromComments() throws Exception {
        device = Device.boot(0);
        register("diary_back_me", "diary_back_pal");
        // Five feed diaries; after selecting row 2 the first visible position is kept so it can be
        // compared after the comment.
        for (int i = 1; i <= 5; i++) {
            post("diary_back_pal", "back " + i, String.format("2024-10-%02d", i));
        }
        api("diary_back_me", "follow", null, "id", userId("diary_back_pal"));
        logIn("diary_back_me");
        until(() -> items(device.find("android:list")).size() == 5);
        ((ListView) device.find("android:list")).setSelection(2);
        device.waitFor(500);
        device.find("diary_comment_button");
        int at = ((ListView) device.find("android:list")).getFirstVisiblePosition();
        device.tap("diary_comment_button");
        until(() -> device.find("send_btn") != null);
        device.type("comment_input", "back soon");
        device.tap("send_btn");
        // An emptied input marks the comment as sent.
        until(() -> ((TextView) device.find("comment_input")).getText().length() == 0);
        device.back();
        // Back on the feed, the row shows the stored comment count 1 and the list stays at the
        // same place.
        until(() -> ((TextView) device.find("diary_comment_count")).getText().toString().equals("1"));
        assertEquals("1", ((TextView) device.find("diary_comment_count")).getText().toString());
        assertEquals(at, ((ListView) device.find("android:list")).getFirstVisiblePosition());
    }

    @Test
    public void likesAreToggledFromTheRowAndListed() throws Exception {
        device = Device.boot(0);
        register("diary_like_me", "diary_like_pal", "diary_like_fan");
        int id = post("diary_like_pal", "likable", "2024-09-01");
        // The fan's like makes the count 1 before the viewer's tap.
        api("diary_like_fan", "like", null, "id", String.valueOf(id));
        api("diary_like_me", "follow", null, "id", userId("diary_like_pal"));
        logIn("diary_like_me");
        until(() -> device.find("diary_like_button") != null);

        // Like, then unlike from the feed row: the server's likers list gains and then loses the
        // viewer, and the count goes from 1 to 2.
        device.tap("diary_like_button");
        until(() -> get("diary_like_me", "like", "id", String.valueOf(id)).contains("diary_like_me"));
        assertTrue(get("diary_like_me", "like", "id", String.valueOf(id)).contains("diary_like_me"));
        until(() -> ((TextView) device.find("diary_like_count")).getText().toString().equals("2"));
        assertEquals("2", ((TextView) device.find("diary_like_count")).getText().toString());
        device.tap("diary_like_button");
        until(() -> !get("diary_like_me", "like", "id", String.valueOf(id)).contains("diary_like_me"));
        assertTrue(!get("diary_like_me", "like", "id", String.valueOf(id)).contains("diary_like_me"));

        // The likers list opened from the diary screen is a LikeActivity naming the fan.
        device.start("DiaryActivity", map("id", (long) id));
        until(() -> device.find("diary_likers") != null);
        device.tap("diary_likers");
        until(() -> device.find("diary_like_fan") != null);
        assertTrue(device.front() instanceof LikeActivity);
        assertTrue(device.find("diary_like_fan") != null);
    }

    @Test
    public void ownDiaryMenuDeletesAndChangesTextAndDate() throws Exception {
        device = Device.boot(0);
        register("diary_own_me");
        int kept = post("diary_own_me", "old text", "2024-07-01");
        int gone = post("diary_own_me", "to delete", "2024-07-02");
        logIn("diary_own_me");
        until(() -> items(device.find("android:list")).size() == 2);

        // The menu's Delete, then Delete again to confirm, removes the newer diary; the server
        // then answers code 404 for it.
        device.tap("diary_menu_button");
        device.tap("Delete");
        device.tap("Delete");
        until(() -> items(device.find("android:list")).size() == 1);
        assertTrue(get("diary_own_me", "diary", "id", String.valueOf(gone)).contains("\"code\":404"));
        assertEquals("old text", items(device.find("android:list")).get(0).getText());

        device.tap("diary_menu_button");
        // The edit field is found by its current text and replaced.
        device.tap("Edit text");
        ((EditText) device.find("old text")).setText("new text");
        device.tap("Save");
        until(() -> get("diary_own_me", "diary", "id", String.valueOf(kept)).contains("\"text\":\"new text\""));
        device.tap("diary_menu_button");
        // DatePicker months count from 0, so updateDate(2024, 5, 15) sets June 15 and the server
        // must store 2024-06-15.
        device.tap("Change date");
        ((DatePicker) device.find("android:datePicker")).updateDate(2024, 5, 15);
        device.tap("OK");
        until(() -> get("diary_own_me", "diary", "id", String.valueOf(kept)).contains("\"date\":\"2024-06-15\""));
        String diary = get("diary_own_me", "diary", "id", String.valueOf(kept));
        assertTrue(diary.contains("\"text\":\"new text\""));
        assertTrue(diary.contains("\"date\":\"2024-06-15\""));
    }

    @Test
    public void profileShowsHeaderCalendarCoverAndLinks() throws Exception {
        device = Device.boot(0);
        register("diary_prof_me", "diary_prof_pal");
        api("diary_prof_pal", "profile", null, "description", "I like sky");
        // Pal posts on the first day of last month and on today, so the current month and the one
        // before each hold one diary.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        post("diary_prof_pal", "first day", new SimpleDateFormat("yyyy-MM-01").format(last.getTime()));
        post("diary_prof_pal", "today", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        api("diary_prof_me", "follow", null, "id", userId("diary_prof_pal"));
        logIn("diary_prof_me");
        // Tapping the diary header opens pal's profile; it is ready once the cover name and a
        // calendar entry show.
        until(() -> device.find("diary_header") != null);
        device.tap("diary_header");
        until(() -> device.find("label_cover_name") != null && device.find("grid_cell_entry") != null);

        // Two posts, one follower (the viewer), and the description set through the profile API.
        assertEquals("2", ((TextView) device.find("label_posts")).getText().toString());
        assertEquals("1", ((TextView) device.find("label_follower")).getText().toString());
        assertEquals("I like sky", ((TextView) device.front().findViewById(R.id.label_bio)).getText().toString());
        assertEquals("diary_prof_pal", ((TextView) device.find("label_cover_name")).getText().toString());
        assertTrue(device.find("topcover_image") != null);

        // Going back a month shows the single entry, first day, opened in a one-item pager.
        device.tap("image_prev");
        device.waitFor(2000);
        device.tap("grid_cell_entry");
        until(() -> items(shownList((ViewPager) device.find("pager"))).size() == 1);
        assertEquals("first day", items(shownList((ViewPager) device.find("pager"))).get(0).getText());
        device.back();
        until(() -> device.find("llayout_following") != null && device.find("grid_cell_entry") != null);
        // Back from the diary, the calendar is still on last month, shown as yyyy/MM.
        assertEquals(new SimpleDateFormat("yyyy/MM").format(last.getTime()), ((TextView) device.find("label_date")).getText().toString());
        // The cover built again on the return shows a photo before the slideshow's next step.
        device.waitFor(3000);
        assertTrue(((ImageView) device.find("imageview1")).getDrawable() != null);
        // The cover is the user's: a month with no diaries and back keeps it.
        device.tap("image_prev");
        device.waitFor(2000);
        device.tap("image_next");
        until(() -> ((ImageView) device.find("imageview2")).getDrawable() != null);
        assertTrue(device.find("topcover_image") != null);
        // The list opened from llayout_following shows the viewer.
        device.tap("llayout_following");
        until(() -> device.find("diary_prof_me") != null);
        assertTrue(device.find("diary_prof_me") != null);
    }

    @Test
    public void calendarShowsTheServersMonthOverTheStoredOne() throws Exception {
        device = Device.boot(0);
        register("diary_cal_me", "diary_cal_pal");
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Both diaries fall in last month, on its 1st and 2nd.
        String month = new SimpleDateFormat("yyyy-MM-").format(last.getTime());
        post("diary_cal_pal", "kept", month + "01");
        int gone = post("diary_cal_pal", "deleted", month + "02");
        api("diary_cal_me", "follow", null, "id", userId("diary_cal_pal"));
        logIn("diary_cal_me");
        // The feed loads and stores both before one is deleted on the server.
        until(() -> items(device.find("android:list")).size() == 2);
        // Deleted on the server after the feed stored it.
        api("diary_cal_pal", "delete_diary", null, "id", String.valueOf(gone));
        device.tap("diary_header");
        until(() -> device.find("label_cover_name") != null);
        device.tap("image_prev");
        until(() -> device.find("grid_cell_entry") != null);
        device.waitFor(2000);
        List<String> days = new ArrayList<>();
        for (Diary day : items(shownList((ViewPager) device.find("pager_calendar")))) {
            // Days with no diary carry id 0 and are skipped, leaving the diaries the calendar
            // shows.
            if (day.getDiaryId() != 0) {
                days.add(day.getText());
            }
        }
        // Only kept remains: the month fetched from the server wins over the stored copy that
        // still held the deleted diary.
        assertEquals(List.of("kept"), days);
    }

    @Test
    public void stoppingTheMainScreenPrunesTheStoreConsistently() throws Exception {
        device = Device.boot(0);
        register("diary_prune_me", "diary_prune_pal", "diary_prune_fan");
        // Eight diaries, each with one like and one comment by the fan, give like and comment rows
        // tied to diaries.
        for (int i = 1; i <= 8; i++) {
            int id = post("diary_prune_pal", "prune " + i, String.format("2023-01-%02d", i));
            api("diary_prune_fan", "like", null, "id", String.valueOf(id));
            api("diary_prune_fan", "comment", null, "diary_id", String.valueOf(id), "text", "c" + i);
        }
        api("diary_prune_me", "follow", null, "id", userId("diary_prune_pal"));
        logIn("diary_prune_me");
        SQLiteDatabase db = My365Application.getDatabase();
        // Waits until the feed has stored all eight.
        until(() -> count(db, "diary where text like 'prune %'") == 8);
        // The tests of one JVM share one open store, opened in the first test's storage folder.
        Path measured = Paths.get(AppStorage.getDirPath("db") + "my365.db");
        if (!Files.exists(measured)) {
            // The link makes Files.size at the measured path read the open store's file.
            Files.createSymbolicLink(measured, Paths.get(db.getPath()));
        }
        long diaries = count(db, "diary");
        long limit = AppConfig.maxDatabaseBytes;
        // Half the store's current size forces the next check to prune; the old limit is restored
        // in finally for later tests.
        AppConfig.maxDatabaseBytes = Files.size(measured) / 2;
        try {
            // Starting another screen stops the main screen, which is where the pruning runs.
            device.start("DiaryActivity", map("id", 1L));
        } finally {
            AppConfig.maxDatabaseBytes = limit;
        }
        assertTrue(count(db, "diary") < diaries);
        // No like or comment may be left whose diary was pruned, found by a left join that matches
        // no diary.
        assertEquals(0, count(db, "like left join diary on like.diary_id = diary.id where diary._id is null"));
        assertEquals(0, count(db, "comment left join diary on comment.diary_id = diary.id where diary._id is null"));
        // Every remaining prune diary must still join to its author's user row.
        assertEquals(count(db, "diary where text like 'prune %'"), count(db, "diary join user on diary.user_id = user.id where screen_name = 'diary_prune_pal'"));
    }

    private static long count(SQLiteDatabase db, String from) {
        // from follows select count(*) from, so "diary" counts all diaries and a join or where
        // clause narrows the count.
        return DatabaseUtils.longForQuery(db, "select count(*) from " + from, null);
    }

    private String userId(String user) throws Exception {
        // Looked up without a session; takes the first "id": number in the reply, so
        // {"response":{"id":5,...}} gives 5.
        return get(null, "user", "screen_name", user).replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
    }

    // Extras with a single entry for device.start.
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }
}
