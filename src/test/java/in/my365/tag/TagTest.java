/*
 * Tests of the tag features. Users and diaries are set up directly on the server, and results are
 * checked in the UI, in storage and in the app's in-memory tag list. api() sends forms or
 * multipart uploads and keeps one cookie per user name, so several users can act in one test.
 * boot() must come before any call that uses the device, and it clears the singletons that would
 * otherwise carry tags and feed items over from an earlier test. The last test checks the text
 * editor's character counter and the text it returns.
 */
package in.my365.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import device.Device;
import device.RealTabHost;

import in.my365.d.Diary;
import in.my365.d.DiaryFeed;
import in.my365.d.Tag;
import in.my365.d.TagDao;
import in.my365.util.AppStorage;
import in.my365.util.TagImageLoader;
import in.my365.util.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TagTest {

    // Fixed image bytes sent as the photo of every posted diary.
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    // Maps each user name to its last session cookie, so calls for different users can be mixed.
    private final Map<String, String> sessions = new HashMap<>();
    private Device device;

    /** Calls api/name on the server as the user, as a form, or multipart with a photo when one is given. */
    private String api(String user, String name, byte[] photo, String... keysAndValues) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(device.baseUrl + "api/" + name).openConnection();
        c.setDoOutput(true);
        // A user with no stored cookie, such as one being registered, is sent without a session.
        if (sessions.containsKey(user)) {
            c.setRequestProperty("Cookie", sessions.get(user));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // When a photo is given, each pair becomes its own part under boundary BB instead of a
        // form field.
        if (photo != null) {
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=BB");
        }
        // Arguments come in key and value pairs. In form mode, screen_name, a, password, pass
        // gives screen_name=a&password=pass, with values not URL-encoded.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.write((photo == null ? (i == 0 ? "" : "&") + keysAndValues[i] + "=" + keysAndValues[i + 1]
                    : "--BB\r\nContent-Disposition: form-data; name=\"" + keysAndValues[i] + "\"\r\n\r\n" + keysAndValues[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The photo is always the last part, followed by the closing boundary.
        if (photo != null) {
            body.write("--BB\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"p.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            body.write(photo);
            body.write("\r\n--BB--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        // Any reply that sets a cookie replaces the user's session, so register also leaves the
        // new user signed in on the server.
        if (c.getHeaderField("Set-Cookie") != null) {
            sessions.put(user, c.getHeaderField("Set-Cookie").split(";")[0]);
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void register(String user) throws Exception {
        api(user, "register", null, "screen_name", user, "password", "pass");
    }

    /** Posts a diary of the user's with the tag and answers its id. */
    private String post(String user, String text, int tagId, String date) throws Exception {
        // (?s) lets .*? cross line breaks, so the first id digits are kept. A reply with "id":42
        // gives 42; a reply with no id comes back unchanged.
        return api(user, "diary", PNG, "text", text, "tag_id", String.valueOf(tagId), "date", date)
                .replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
    }

    private void logIn(String user) {
        // Fixed waits on the app's clock: 20 seconds for the welcome screen and 8 seconds after
        // submitting.
        device.waitFor(20000);
        device.tap("b_login");
        device.type("login_et_username", user);
        device.type("login_et_password", "pass");
        device.tap("login_btn_enter");
        device.waitFor(8000);
    }

    /** The texts of the diaries on the page that the pager shows. */
    private static List<String> shownTexts(ViewPager pager) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children. Only the one whose left edge equals
            // the scroll offset is on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                AdapterView<?> grid = pager.getChildAt(i).findViewById(android.R.id.list);
                for (int j = 0; j < grid.getCount(); j++) {
                    texts.add(((Diary) grid.getItemAtPosition(j)).getText());
                }
            }
        }
        return texts;
    }

    /** Boots the app as a new process would start: no session and no followed tags in memory. */
    private void boot() throws Exception {
        // A new session instance, so no user from an earlier test is in memory.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", new UserSession());
        device = Device.boot(0);
        // Clears the tag list and the feed held by their singletons after the device starts.
        TagDao.getInstance().getTags().clear();
        DiaryFeed.getInstance().reset();
    }

    private Tag selectedTag() {
        // Reads the tag selected in the action bar's drop-down.
        return (Tag) ((Spinner) device.find("android:action_bar_spinner")).getSelectedItem();
    }

    @Test
    public void loginSavesTheTagListAndTheFeedShowsTagIcons() throws Exception {
        boot();
        register("tag_list_me");
        post("tag_list_me", "tag_list cats", 3, "2024-06-01");
        logIn("tag_list_me");

        // The tag list saved at login starts with Sky and holds three entries.
        List<Map<String, Object>> saved = TagImageLoader.loadTagInfo();
        assertEquals("Sky", saved.get(0).get("name"));
        assertEquals(3, saved.size());
        assertEquals("Food", ((Tag) TagDao.getInstance().queryTag(2).get(0)).getName());
        // The feed's view found as 3, tag 3's icon, has an image loaded.
        assertNotNull(((ImageView) device.find("3")).getDrawable());
        // The icon for tag 3 is also saved to local storage and is not empty.
        assertTrue(AppStorage.getFile("tag", "tag_3.png").length() > 0);
    }

    @Test
    public void tagScreenShowsTheTagsPagesAndTheDropDownRetargetsPopular() throws Exception {
        boot();
        register("tag_tab_pal");
        post("tag_tab_pal", "tag_tab food", 2, "2024-06-01");
        String cats = post("tag_tab_pal", "tag_tab cats", 3, "2024-06-02");
        register("tag_tab_me");
        logIn("tag_tab_me");
        // Opening the other user's cats diary adds tag 3 to the app's tag list.
        device.open(device.baseUrl + "tag_tab_pal/p/" + cats);
        device.waitFor(3000);
        assertTrue(TagDao.getInstance().getTags().contains(3));

        device.tap("3");
        device.waitFor(3000);
        assertEquals("Cats", selectedTag().getName());
        ViewPager pager = (ViewPager) device.find("pager");
        // Tapping the tag opens the tag screen on page 1, which lists only that tag's diaries.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shownTexts(pager).contains("tag_tab cats"));
        assertFalse(shownTexts(pager).contains("tag_tab food"));

        // Choosing Food in the drop-down and then the Popular tab swaps the page's contents to the
        // Food diaries.
        device.tap("android:action_bar_spinner");
        device.tap("Food");
        device.tap("Popular");
        device.waitFor(3000);
        assertTrue(shownTexts(pager).contains("tag_tab food"));
        assertFalse(shownTexts(pager).contains("tag_tab cats"));

        // Starting the screen with a tagId extra preselects that tag.
        device.start("TagActivity", Collections.<String, Object>singletonMap("tagId", 2));
        device.waitFor(3000);
        assertEquals("TagActivity", device.front().getClass().getSimpleName());
        assertEquals("Food", selectedTag().getName());
        assertTrue(shownTexts((ViewPager) device.find("pager")).contains("tag_tab food"));
    }

    @Test
    public void textScreenCountsAndReturnsTheEditedText() throws Exception {
        boot();
        device.start("TextActivity", Collections.<String, Object>singletonMap("comment", "hi"));
        Activity text = device.front();
        // The counter drops by the text's length: the 2 characters of hi show 98, and the 7 of
        // one\ntwo show 93.
        assertEquals("98", ((TextView) device.find("text_counter")).getText().toString());
        device.type("text_body", "one\ntwo");
        assertEquals("93", ((TextView) device.find("text_counter")).getText().toString());
        device.menu("menu_done");
        assertTrue(text.isFinishing());
        // Done finishes the screen with result code 81.
        assertEquals(81, shadowOf(text).getResultCode());
        // The line break comes back as a space in the returned comment.
        assertEquals("one two", shadowOf(text).getResultIntent().getStringExtra("comment"));
    }
}
