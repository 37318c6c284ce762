/*
 * Drives posting on a simulated device against the test server. logIn boots the app, registers the
 * user over plain HTTP, and walks the welcome and login screens to My page. From there the post
 * screen is reached in three ways: from the camera, from a tap on a past calendar day followed by
 * a picked file, or from the daily reminder's notification. Tests check PostActivity's static
 * photo, the filter and tag choices, and what the server then lists. Pictures are written to disk
 * with known colours, so pixel reads after cropping and filtering have exact expected values.
 */
package in.my365.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import device.Device;
import device.RealTabHost;

import in.my365.R;
import in.my365.activity.CameraActivity;
import in.my365.activity.GetImageActivity;
import in.my365.activity.MainActivity;
import in.my365.activity.PostActivity;
import in.my365.network.BaseApiClient;
import in.my365.util.UserSession;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PostTest {

    // A null form makes a GET with no body. Otherwise the string is sent unescaped as the POST
    // body, for example screen_name=a&password=pass, so values must need no escaping.
    private static String call(Device device, String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(device.baseUrl + "api/" + api).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Boots the app, registers the user with the server, logs in through the welcome screen and opens My page. */
    private static Device logIn(String name) throws Exception {
        // The app starts as a new process would, with no session in memory.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", new UserSession());
        Device device = Device.boot(0);
        // The user must exist on the server before the login screen can accept it.
        call(device, "register", "screen_name=" + name + "&password=pass");
        device.tap("splash_skip_text");
        device.waitFor(1000);
        device.tap("b_login");
        device.type("login_et_username", name);
        device.type("login_et_password", "pass");
        device.tap("login_btn_enter");
        // Six seconds of device time let the login answer arrive and the main screen open before
        // My page is tapped.
        device.waitFor(6000);
        device.tap("My page");
        return device;
    }

    /** A 800x600 picture, left half red and right half blue, as another app would leave it. */
    private static File picture(String name) throws Exception {
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 600; y++) {
                // Columns 0 to 399 are red (208, 48, 32) and columns 400 to 799 are blue, so a
                // pixel read tells which part of the source survived a crop.
                image.setRGB(x, y, x < 400 ? 0xd03020 : 0x2040c0);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // The file name's extension picks the format: .png writes PNG, and anything else writes
        // JPEG.
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    // Logs in, opens the camera from the menu, and taps the views found as "3" and "4" in turn.
    // Callers check themselves that the post screen is in front.
    private static Device postScreenFromCamera(String name) throws Exception {
        Device device = logIn(name);
        device.menu("action_diary_camera");
        assertTrue(device.front() instanceof CameraActivity);
        device.tap("3");
        device.tap("4");
        device.waitFor(3000);
        return device;
    }

    @Test
    public void cameraPhotoOpensThePostScreen() throws Exception {
        Device device = postScreenFromCamera("post_camera");
        assertTrue(device.front() instanceof PostActivity);
        // The post screen's photo is square, 600 pixels on a side.
        assertEquals(600, PostActivity.photo.getWidth());
        assertEquals(600, PostActivity.photo.getHeight());
    }

    @Test
    public void filterThatComesWithATagIsPostedWithItsTag() throws Exception {
        Device device = postScreenFromCamera("post_sky");
        device.tap("5");
        // Choosing filter 5 shows a centred toast, which is kept so the later tap can be checked
        // against it.
        Toast chosen = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, chosen.getGravity());
        device.menu("menu_expand");
        // The chosen tag's picture can't be changed now: its message takes the place of the last one.
        device.tap("1");
        assertTrue(shadowOf(chosen).isCancelled());
        assertEquals("Sky", ((TextView) device.find("tagTitle")).getText().toString());
        device.type("titleInput", "Sky post");
        device.menu("menu_done");
        device.waitFor(3000);
        // The server's listing for tag 1 holds the new post's text, so the post went out with the
        // tag that came with the filter.
        assertTrue(call(device, "new?tag_id=1", null).contains("\"text\":\"Sky post\""));
    }

    // Searches depth-first, checking the view itself before its children in order. It answers the
    // first view with a click listener, or null when none has one.
    private static View firstTappable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstTappable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Device postScreenForPastDay(String name) throws Exception {
        Device device = logIn(name);
        device.waitFor(2000);
        // The first day that takes a tap, on the pages of the calendar from the last (this month) back.
        ViewGroup pager = (ViewGroup) device.find("pager_calendar");
        // Walks the calendar's pages from the last back and stops as soon as GetImageActivity is
        // in front. A page with no tappable cell is skipped.
        for (int i = pager.getChildCount() - 1; i >= 0 && !(device.front() instanceof GetImageActivity); i--) {
            View cell = firstTappable(pager.getChildAt(i));
            if (cell != null) {
                cell.performClick();
                device.settle();
            }
        }
        assertTrue(device.front() instanceof GetImageActivity);
        // The picked file is the 800x600 red and blue picture, and crop_save takes it to the post
        // screen.
        device.pick(picture("past.png").getPath());
        device.tap("crop_save");
        device.waitFor(1000);
        return device;
    }

    @Test
    public void pastDayPhotoFromThePickerIsCroppedForThatDay() throws Exception {
        Device device = postScreenForPastDay("post_gallery");
        assertTrue(device.front() instanceof PostActivity);
        // titleText holds the day of the month, as the reminder test shows; here the first
        // tappable cell is the 1st.
        assertEquals("1", ((TextView) device.front().findViewById(R.id.titleText)).getText().toString());
        assertEquals(600, PostActivity.photo.getWidth());
        assertEquals(600, PostActivity.photo.getHeight());
        // The left edge keeps its red with full alpha, so the square crop kept the picture's left
        // side.
        assertEquals(0xffd03020, PostActivity.photo.getPixel(0, 300));
    }

    @Test
    public void postWithFilterTagAndTextShowsInTheFeed() throws Exception {
        Device device = postScreenForPastDay("post_send");
        device.waitFor(3000);
        device.tap("2");
        // Sepia's curves on the picture's red (208, 48, 32).
        assertEquals(0xff7d6f56, PostActivity.photo.getPixel(0, 300));
        device.menu("menu_expand");
        device.tap("changePhoto");
        // The first tappable cell of the photo grid is chosen.
        firstTappable(device.find("grid")).performClick();
        device.type("titleInput", "Sunset");
        device.type("tagInput", "By the sea");
        device.menu("menu_done");
        device.waitFor(3000);
        assertNotNull(device.find("Posted!"));
        device.back();
        device.waitFor(3000);
        assertTrue(device.front() instanceof MainActivity);
        assertNotNull(device.find("Sunset"));
        assertEquals("1", ((TextView) device.find("diary_comments_label")).getText().toString());
    }

    @Test
    public void postAfterTheSessionEndedLogsInAgainAndIsSentOnce() throws Exception {
        Device device = postScreenForPastDay("post_session");
        device.menu("menu_expand");
        device.type("titleInput", "Again");
        // Dropping the cookies ends the session on the client side, so sending the post meets a
        // logged-out session.
        BaseApiClient.clearCookies();
        device.menu("menu_done");
        device.waitFor(4000);
        assertNotNull(device.find("Posted!"));
        // A diary count of 1 shows the post was sent exactly once after logging in again.
        assertTrue(call(device, "user?screen_name=post_session", null).contains("\"diary_count\":1,"));
    }

    /** Logs in, has today's photo in the media store, and opens the daily reminder's notification. */
    private static Device reminderGrid(String name) throws Exception {
        Device device = logIn(name);
        Context app = RuntimeEnvironment.getApplication();
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DATA, picture("today.jpg").getPath());
        photo.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // A media store row for today's picture, taken now, gives the reminder's grid something to
        // list.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Fires the intent of the next scheduled alarm directly, standing in for the daily
        // reminder going off.
        app.sendBroadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        device.settle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's tap intent carries requestCode 140.
        assertEquals(140, tap.getIntExtra("requestCode", 0));
        // Starts the activity named by the component's class name with its package prefix dropped,
        // passing the same requestCode.
        device.start(tap.getComponent().getShortClassName().replaceFirst(".*\\.", ""), Collections.singletonMap("requestCode", 140));
        device.waitFor(6000);
        assertTrue(device.front() instanceof GetImageActivity);
        return device;
    }

    @Test
    public void reminderOpensTodaysPhotosAndThePostScreen() throws Exception {
        Device device = reminderGrid("post_remind");
        ((GridView) device.find("search_grid")).getChildAt(0).performClick();
        device.settle();
        device.tap("crop_save");
        device.waitFor(1000);
        assertTrue(device.front() instanceof PostActivity);
        // SimpleDateFormat "d" gives the day with no leading zero, for example "7" on the 7th,
        // matching the title.
        assertEquals(new SimpleDateFormat("d").format(new Date()), ((TextView) device.front().findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void reminderPhotoThatTheMediaStoreNoLongerListsIsCroppedFromItsFile() throws Exception {
        Device device = reminderGrid("post_unlisted");
        // Every media store row is removed, so the grid cell's entry no longer resolves and the
        // crop must read the picture straight from its file.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        ((GridView) device.find("search_grid")).getChildAt(0).performClick();
        device.settle();
        device.tap("crop_save");
        device.waitFor(1000);
        assertTrue(device.front() instanceof PostActivity);
        assertEquals(600, PostActivity.photo.getWidth());
    }
}
