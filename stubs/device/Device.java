// Stand-in for the device that hosts the app under Robolectric: its activity manager, window manager, input and launcher, with the API server replacement on loopback.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.airtrack.AirTrack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * Boots the app as Android would and drives it: call {@link #boot} from a Robolectric test marked
 * {@code @LazyApplication(LazyLoad.ON)} and {@code @Config(shadows = {RealTabHost.class,
 * RealTabHost.RealTabSpec.class})}, before anything touches the application.
 */
public final class Device {

    /** Simulated time that one step of {@link #waitFor} advances, and real time it lets pass. */
    private static final long STEP_MS = 100, REAL_STEP_MS = 25;

    /** An activity on the back stack, with the request that started it. */
    private static final class Task {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Task caller;
        final Intent intent;
        final int requestCode;
        /** The windows that were there before the activity was created: those shown since are over it. */
        final List<View> before = new ArrayList<>(roots());
        boolean resumed, stopped;

        Task(ActivityController<? extends Activity> controller, Task caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The API server replacement's address, which the app's "domain" setting names. */
    public final String baseUrl;
    private final Application app;
    private final List<Task> stack = new ArrayList<>();
    private final List<View> decors = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> outside = new ArrayList<>();
    /** Surface views that have their surface, with its size. */
    private final Map<SurfaceView, String> surfaces = new HashMap<>();
    /** The last request for a result that left the app (a picker or camera app), and who waits for it. */
    private Task waiting;
    private Intent waitingFor;
    private int serviceStarts;

    private Device(String host) {
        this.baseUrl = "https://" + host + "/";
        this.app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the API server replacement on the given loopback port (0: a free one), points the
     * app's settings at it, then starts the app from its launcher.
     */
    public static Device boot(int port) throws IOException {
        String host = InetAddress.getLoopbackAddress().getHostAddress() + ":" + ApiServer.start(port);
        writePreference("domain", host);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Android's URLConnection.getContent answers the body's stream for every type; the JDK's decodes images.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySetByAnEarlierBoot) {
        }
        // The server speaks HTTPS, and this process trusts its certificate (ApiServer.start); the referrer's Apache client can't take
        // that TLS under Robolectric, so it reaches the same server over plain HTTP.
        System.setProperty("twitter4j.oauth.accessTokenURL", "https://" + host + "/twitter/oauth/access_token");
        AirTrack.serverUrl = "https://" + host + "/airtrack/";
        // A package-private setting, as the referrer tests set it.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Device.class.getClassLoader(), "com.valdadex.ReferrerSender"), "serverUrl", "http://127.0.0.1:" + ApiServer.plainPort() + "/collector/");
        Device device = new Device(host);
        // A run may give the device a developer's Wi-Fi MAC address (-Dwifi.mac=...), which the account and settings screens check.
        if (System.getProperty("wifi.mac") != null) {
            WifiManager wifi = (WifiManager) device.app.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            shadowOf(info).setMacAddress(System.getProperty("wifi.mac"));
            shadowOf(wifi).setConnectionInfo(info);
        }
        // The device's rear (0) and front (1) cameras, and its media store.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        device.launch(launch, -1, null);
        device.settle();
        return device;
    }

    /** Writes one entry of the app's default preferences before the application starts. */
    private static void writePreference(String name, String value) throws IOException {
        String packageName = in.my365.R.class.getPackage().getName();
        Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists(packageName + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(dir);
        Files.write(dir.resolve(packageName + "_preferences.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map>\n    <string name=\"" + name + "\">" + value + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The activity in front, or null once the app has ended. */
    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    // ------------------------------------------------------------------ activity manager

    /** Runs what is due on the main looper and carries out the starts, finishes and services it asked for. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = updateSurfaces();
            changed |= startRequested();
            changed |= finishRequested();
            changed |= startServices();
            if (!changed) {
                return;
            }
        }
    }

    /** Lets the clock run for ms milliseconds in steps, with real time for network answers. */
    public void waitFor(long ms) {
        for (long done = 0; done < ms; done += STEP_MS) {
            try {
                Thread.sleep(REAL_STEP_MS);
                // the app's requests on their way get their answers before the clock runs on
                for (int i = 0; i < 2000 && com.loopj.android.http.AsyncHttpClient.working() > 0; i++) {
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(STEP_MS, ms - done), TimeUnit.MILLISECONDS);
            for (View window : windows()) {
                computeScrolls(window);
            }
            settle();
        }
    }

    /** Moves the shown views' scrolls on, as drawing a frame does on a device (a swiped ViewPager settles on its page). */
    private static void computeScrolls(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.computeScroll();
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                computeScrolls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private boolean startRequested() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult s : started) {
            launch(s.intent, s.requestCode, stack.isEmpty() ? null : stack.get(stack.size() - 1));
        }
        return !started.isEmpty();
    }

    /** Starts the activity that the intent resolves to, over the one in front; other intents leave the app. */
    private void launch(Intent intent, int requestCode, Task caller) {
        ComponentName target = intent.getComponent();
        boolean webLink = Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                && String.valueOf(intent.getData().getScheme()).toLowerCase().startsWith("http");
        ResolveInfo info = webLink && caller != null && target == null ? null
                : app.getPackageManager().resolveActivity(intent, target == null ? PackageManager.MATCH_DEFAULT_ONLY : 0);
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            // A web link from inside the app goes to the device's browser, as does anything else the app does not handle.
            outside.add(intent);
            if (requestCode >= 0 && caller != null) {
                waiting = caller;
                waitingFor = intent;
            }
            return;
        }
        target = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        Task below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Intent launched = new Intent(intent).setComponent(target);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(load(target.getClassName(), Activity.class), launched);
        Task task = new Task(controller, caller, intent, requestCode);
        stack.add(task);
        controller.create();
        if (task.activity.isFinishing()) {
            task.stopped = true;
        } else {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            task.resumed = true;
        }
        if (task.activity.getWindow().peekDecorView() != null) {
            decors.add(task.activity.getWindow().peekDecorView());
        }
        if (below != null && !below.activity.isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends each finishing activity: its result goes to its caller, and the one below comes back to the front. */
    private boolean finishRequested() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Task task = stack.get(i);
            if (!task.activity.isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasFront = i == stack.size() - 1;
            stack.remove(i);
            if (task.resumed) {
                task.controller.pause();
            }
            Task front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            boolean returning = wasFront && front != null && !front.activity.isFinishing();
            if (returning && front.stopped) {
                front.controller.restart();
                front.stopped = false;
            }
            if (task.requestCode >= 0 && task.caller != null && stack.contains(task.caller)) {
                ShadowActivity finished = shadowOf(task.activity);
                shadowOf(task.caller.activity).receiveResult(task.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (returning && !front.activity.isFinishing()) {
                front.controller.resume();
                front.resumed = true;
            }
            if (!task.stopped) {
                task.controller.stop();
            }
            task.controller.destroy();
        }
        return changed;
    }

    /** As the window manager does: each shown surface view gets its surface and size, and loses it when hidden or detached. */
    private boolean updateSurfaces() {
        List<SurfaceView> shown = new ArrayList<>();
        if (front() != null && front().getWindow().peekDecorView() != null) {
            surfaceViews(front().getWindow().getDecorView(), shown);
        }
        boolean changed = false;
        for (SurfaceView view : new ArrayList<>(surfaces.keySet())) {
            if (!shown.contains(view)) {
                changed = true;
                destroySurface(view);
            }
        }
        for (SurfaceView view : shown) {
            String size = view.getWidth() + "x" + view.getHeight();
            if (!surfaces.containsKey(view)) {
                surfaces.put(view, "");
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        destroySurface((SurfaceView) v);
                    }
                });
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(view.getHolder());
                }
            }
            if (!size.equals(surfaces.get(view))) {
                changed = true;
                surfaces.put(view, size);
                shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
            }
        }
        return changed;
    }

    private void destroySurface(SurfaceView view) {
        if (surfaces.remove(view) != null) {
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    private static void surfaceViews(View view, List<SurfaceView> out) {
        if (!view.isShown() || !view.isAttachedToWindow() || view.getWidth() == 0) {
            return;
        }
        if (view instanceof SurfaceView) {
            out.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Answers the last request for a result that left the app, as the picker or camera app would: the picture at the
     * path (as a file Uri, or copied to the request's EXTRA_OUTPUT), or a cancel when the path is empty.
     */
    public void pick(String path) throws IOException {
        if (waiting == null || !stack.contains(waiting)) {
            throw new IllegalStateException("no request waits for a picture");
        }
        Task caller = waiting;
        waiting = null;
        Intent result = null;
        if (!path.isEmpty()) {
            Uri output = waitingFor.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            result = new Intent();
            if (output != null) {
                Files.copy(new File(path).toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } else {
                result.setData(Uri.fromFile(new File(path)));
            }
        }
        shadowOf(caller.activity).receiveResult(waitingFor, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        settle();
    }

    /** Creates each service the app starts (once) and hands it the start; a service that stops itself is destroyed. */
    private boolean startServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || !info.serviceInfo.packageName.equals(app.getPackageName())) {
                outside.add(intent);
                continue;
            }
            String name = info.serviceInfo.name;
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(load(name, Service.class), intent).create();
                services.put(name, controller);
            }
            int startId = ++serviceStarts;
            controller.withIntent(intent).startCommand(0, startId);
            ShadowService shadow = shadowOf(controller.get());
            if (shadow.isStoppedBySelf() || shadow.getStopSelfId() == startId || shadow.getStopSelfResultId() == startId) {
                controller.destroy();
                services.remove(name);
            }
        }
        return changed;
    }

    // ------------------------------------------------------------------ input

    /** Starts an explicit intent for an activity of the app, as the activity manager would deliver it. */
    public void start(String activityClass, Map<String, Object> extras) {
        String name = activityClass;
        try {
            for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (activity.name.endsWith("." + activityClass)) {
                    name = activity.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent().setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer) {
                intent.putExtra(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                intent.putExtra(e.getKey(), (Long) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(e.getKey(), (Boolean) v);
            } else {
                intent.putExtra(e.getKey(), String.valueOf(v));
            }
        }
        int before = outside.size();
        launch(intent, -1, null);
        if (outside.size() > before) {
            outside.remove(before);
            throw new IllegalArgumentException("no activity " + activityClass + " in the manifest");
        }
        settle();
    }

    /** Sends a VIEW intent for the URL, as a tapped link in another app would. */
    public void open(String url) {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null);
        settle();
    }

    /** Delivers a broadcast to the app's receivers, as the system does for another app or service (a push service's message, say). */
    public void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        settle();
    }

    /** Taps the first view on screen, front window first, whose id name or text is the given one and that takes a tap, else the posted notification with that title (gone once tapped when it cancels itself). */
    public void tap(String idOrText) {
        View view = find(idOrText, true, true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : view == null ? notifications.getActiveNotifications() : new StatusBarNotification[0]) {
            Notification n = posted.getNotification();
            if (idOrText.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                try {
                    n.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notifications.cancel(posted.getTag(), posted.getId());
                }
                settle();
                return;
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idOrText);
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable() && v.isEnabled()) {
                v.performClick();
                break;
            }
        }
        settle();
    }

    /** Drags a finger from the middle of the first view on screen with the given id name or text by dy pixels (down when positive) and lifts it. */
    public void drag(String idOrText, int dy) {
        drag(idOrText, 0, dy);
    }

    /** Drags by dx pixels sideways (right when positive) and dy down: a swipe pages a ViewPager as a finger does. */
    public void drag(String idOrText, int dx, int dy) {
        View view = find(idOrText, true, false);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idOrText);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Types the text into the edit field with the given id name. */
    public void type(String id, String text) {
        View view = find(id, true, false);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no edit field " + id);
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        ((EditText) view).setSelection(text.length());
        settle();
    }

    /** Chooses the options menu item with the given id name, as a tap on it in the action bar or its overflow would. */
    public void menu(String id) {
        Menu menu = windows().stream().skip(1).anyMatch(Device::modal) ? null : optionsMenu(front());
        MenuItem item = menu == null ? null : menu.findItem(app.getResources().getIdentifier(id, "id", app.getPackageName()));
        if (item == null || !item.isVisible() || !item.isEnabled()) {
            throw new IllegalArgumentException("no menu item " + id);
        }
        menu.performIdentifierAction(item.getItemId(), 0);
        settle();
    }

    /** The options menu that the activity's window holds for its action bar. */
    private static Menu optionsMenu(Activity activity) {
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        return panel == null ? null : ReflectionHelpers.getField(panel, "menu");
    }

    /** Presses the back key on the front window. */
    public void back() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new IllegalStateException("the app has ended");
        }
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    // ------------------------------------------------------------------ windows

    /** The front activity's window and the windows shown over it (dialogs, popups), bottom first. */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        Activity activity = front();
        if (activity == null) {
            return shown;
        }
        shown.add(activity.getWindow().getDecorView());
        for (View root : roots()) {
            if (!decors.contains(root) && !stack.get(stack.size() - 1).before.contains(root) && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE) {
                shown.add(root);
            }
        }
        return shown;
    }

    private static List<View> roots() {
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }

    /** A laid-out view that its parents clip away entirely, as a ViewPager's other pages or a scrolled-out part. */
    private static boolean offScreen(View view) {
        return view.getWidth() > 0 && view.getHeight() > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /**
     * The first view on screen, front window first, whose id name or text is the given one; else the first that a
     * person would scroll to, below a list's or scroll view's edge, scrolled into view. A pager's other pages stay out of reach.
     * An item of a list or grid also answers to the list's id name and its place there as screen lists it, 1 first ("search_grid 1").
     */
    public View find(String idOrText) {
        return find(idOrText, false, false);
    }

    /**
     * As {@link #find(String)}; with touch, as a finger reaches it: the windows beneath a modal one (a dialog) are out of
     * reach; with tap, only a view that takes a tap (itself or a parent) is a match.
     */
    private View find(String idOrText, boolean touch, boolean tap) {
        List<View> windows = windows();
        List<View> offScreen = new ArrayList<>();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), idOrText, tap, false, offScreen);
            if (found != null) {
                return found;
            }
            if (touch && modal(windows.get(i))) {
                break;
            }
        }
        for (View view : offScreen) {
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            if (!offScreen(view)) {
                return view;
            }
        }
        String[] place = idOrText.split(" (?=\\d+$)");
        View list = place.length == 2 ? find(place[0], touch, false) : null;
        for (int i = 0, n = 0; list instanceof AdapterView && i < ((ViewGroup) list).getChildCount(); i++) {
            View item = ((ViewGroup) list).getChildAt(i);
            if (item.getVisibility() == View.VISIBLE && ++n == Integer.parseInt(place[1])) {
                item.requestRectangleOnScreen(new android.graphics.Rect(0, 0, item.getWidth(), item.getHeight()), true);
                return offScreen(item) ? null : item;
            }
        }
        return null;
    }

    /** A window that takes all touches while shown, as a dialog's does: the windows beneath it get none. */
    private static boolean modal(View window) {
        return (((WindowManager.LayoutParams) window.getLayoutParams()).flags
                & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0;
    }

    /** Whether the view or a parent takes a tap: a clickable and enabled one, or a list's item. */
    private static boolean takesTap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners() || v.isClickable() && v.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** The first match on screen; the first match inside each part off screen goes to offScreen. */
    private View find(View view, String idOrText, boolean tap, boolean hidden, List<View> offScreen) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        boolean off = !hidden && offScreen(view);
        if ((idOrText.equals(idName(view)) || view instanceof TextView && idOrText.equals(String.valueOf(((TextView) view).getText()).trim()))
                && (!tap || takesTap(view))) {
            if (!hidden && !off) {
                return view;
            }
            offScreen.add(view);
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText, tap, hidden || off, offScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            String entry = view.getResources().getResourceEntryName(view.getId());
            return "android".equals(view.getResources().getResourcePackageName(view.getId())) ? "android:" + entry : entry;
        } catch (RuntimeException e) {
            // An id that the code sets as a number has no name: the number stands for it.
            return String.valueOf(view.getId());
        }
    }

    /** What the screen shows: the front activity, its shown views, windows over it, the options menu, the last toast, notifications and intents that left the app. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = front();
        if (activity == null) {
            out.append("no activity: the app has ended\n");
        } else {
            out.append("activity: ").append(activity.getClass().getName()).append('\n');
            List<View> windows = windows();
            for (int i = 0; i < windows.size(); i++) {
                out.append(i == 0 ? "window:\n" : "over it:\n");
                dump(windows.get(i), 1, out);
            }
            Menu menu = optionsMenu(activity);
            for (int i = 0; menu != null && i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    out.append("menu: ").append(resourceName(item.getItemId())).append(" \"").append(item.getTitle()).append("\"\n");
                }
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("last toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            out.append("notification: \"").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
        }
        for (Intent intent : outside) {
            out.append("left the app: ").append(intent.getAction()).append(' ').append(intent.getDataString() != null ? intent.getDataString() : intent.getComponent()).append('\n');
        }
        return out.toString();
    }

    private String resourceName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    /** One line for each shown view that has an id name, a text or takes taps, indented under the last such ancestor; one for a part off screen. */
    private void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        boolean line = id != null || view instanceof TextView || view instanceof WebView || view.hasOnClickListeners();
        if (line) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                out.append(" \"").append(text.getText()).append('"');
                if (text.getText().length() == 0 && text.getHint() != null) {
                    out.append(" hint \"").append(text.getHint()).append('"');
                }
            }
            if (view instanceof WebView) {
                out.append(" url ").append(((WebView) view).getUrl());
            }
            if (view instanceof Checkable && ((Checkable) view).isChecked()) {
                out.append(" [checked]");
            }
            if (!view.isEnabled()) {
                out.append(" [disabled]");
            }
        }
        if (offScreen(view)) {
            out.append(line ? "" : "  ".repeat(depth) + view.getClass().getSimpleName()).append(" [off screen]\n");
            return;
        }
        if (line) {
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), line ? depth + 1 : depth, out);
            }
        }
    }

    /** Writes a PNG picture of the front window, with the windows shown over it. */
    public void shot(File file) throws IOException {
        List<View> windows = windows();
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View over : windows.subList(1, windows.size())) {
            int[] at = new int[2];
            over.getLocationOnScreen(at);
            int save = canvas.save();
            canvas.translate(at[0] == 0 ? (decor.getWidth() - over.getWidth()) / 2f : at[0], at[1] == 0 ? (decor.getHeight() - over.getHeight()) / 2f : at[1]);
            over.draw(canvas);
            canvas.restoreToCount(save);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
