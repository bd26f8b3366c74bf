package co.quarevio.hometv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import stubserver.StubServer;

/**
 * The host's part of running the program under Robolectric, as Android would do it: the stand-in
 * server on loopback, the application, the launcher activity, activities and services started
 * and finished by the code, the clock, the network and the input a remote control gives.
 */
public class Host {
    /** One server a process: the app keeps the base URL it was first given. */
    public static StubServer server;
    public final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** After the HOME key: the app's activities are stopped behind the device's launcher. */
    private boolean background;
    /** The wait steps of the start command draw the window, as the display does, so animations run. */
    public boolean drawing;
    private Bitmap frame;
    private final java.util.Set<android.app.Notification> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public Host() {
        if (server == null) {
            server = StubServer.start(0, new File(System.getProperty("stubs.data", "stubs/data")));
            System.setProperty("hometv.api", server.baseUrl());
            System.setProperty("hometv.weather", server.weatherUrl());
        }
        app = RuntimeEnvironment.getApplication();
        // A new device: the storage the app keeps its UUID in starts empty, as its preferences do.
        new File("Android/data/co.quarevio.hometv/files/.hometv").delete();
        network(true);
    }

    /** Before the first Host of a class: the class's server gets a copy of the stand-in data with one text in a file replaced. */
    public static void data(String file, String from, String to) throws java.io.IOException {
        File dir = new File(System.getProperty("stubs.data", "stubs/data"));
        if (!dir.getName().startsWith("stubs-copy")) {
            File copy = java.nio.file.Files.createTempDirectory("stubs-copy").toFile();
            for (File f : dir.listFiles()) java.nio.file.Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
            System.setProperty("stubs.data", (dir = copy).getPath());
        }
        java.nio.file.Path path = new File(dir, file).toPath();
        String text = new String(java.nio.file.Files.readAllBytes(path), "UTF-8");
        if (!text.contains(from)) throw new IllegalArgumentException(from);
        java.nio.file.Files.write(path, text.replace(from, to).getBytes("UTF-8"));
    }

    /** Starts the manifest's launcher activity, as the home screen of the device does. */
    public Host launch() {
        if (background && !stack.isEmpty()) {
            // The app's task is brought forward as it was left.
            background = false;
            stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
            pump();
            return this;
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        android.content.pm.ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        ComponentName launcher = new ComponentName(info.packageName, info.name);
        app.startActivity(new Intent(main).setComponent(launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        pump();
        return this;
    }

    /** Opens an activity by its class, as another app or a shortcut would. */
    public Host open(Class<? extends Activity> cls) {
        app.startActivity(new Intent(app, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        pump();
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public <S extends Service> S service(Class<S> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    /** Lets the main looper run what is due, then starts and ends what the code asked for. */
    @SuppressWarnings("unchecked")
    public void pump() {
        boolean changed = true;
        for (int round = 0; changed && round < 50; round++) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            // Services asked for before an activity are created before it, as on Android.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                changed = true;
                startService(service);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                changed = true;
                try {
                    if (started.getComponent() == null) throw new ClassNotFoundException(started.toString());
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                    startActivity(cls, started);
                } catch (ClassNotFoundException e) {
                    // another app's activity (browser, settings): not part of this program
                    System.out.println(Intent.ACTION_VIEW.equals(started.getAction()) && started.getData() != null
                            ? "browser: " + started.getDataString() : "outside the app: " + started);
                }
                // as Android does: the new activity is up before the finished ones go
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    changed = true;
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (!c.get().isDestroyed()) {
                        if (wasTop) c.windowFocusChanged(false).pause();
                        c.stop().destroy();
                    }
                    if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
                        stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
                    }
                }
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                changed = true;
                ServiceController<? extends Service> c = services.remove(stopped.getComponent().getClassName());
                if (c != null) c.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        try {
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startActivity(Class<? extends Activity> cls, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().getClass() == cls && i == stack.size() - 1 && !background) {
                    // the running instance on top gets the intent, as on Android
                    c.pause().newIntent(intent).resume();
                    return;
                }
                if (c.get().getClass() == cls && i < stack.size() - 1) {
                    top().onWindowFocusChanged(false);
                    stack.get(stack.size() - 1).pause().stop();
                    stack.remove(i);
                    stack.add(c);
                    c.restart().newIntent(intent).resume().windowFocusChanged(true);
                    return;
                }
            }
        }
        if (!stack.isEmpty() && !background) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            below.windowFocusChanged(false).pause();
        }
        background = false;
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.create();
        if (c.get().isFinishing()) {
            // As on Android, an activity that finishes in onCreate is neither started nor resumed.
            stack.remove(c);
            c.destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).resume().windowFocusChanged(true);
            return;
        }
        c.start().postCreate(null).resume().visible();
        trackFocus(c.get());
        c.windowFocusChanged(true);
        for (int i = 0; i < stack.size() - 1; i++) {
            if (!stack.get(i).get().isFinishing()) stack.get(i).stop();
        }
    }

    /** Activity.getCurrentFocus() answers the focused view, as on a device (Robolectric's shadow keeps its own field). */
    private static void trackFocus(Activity a) {
        View decor = a.getWindow().getDecorView();
        shadowOf(a).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> shadowOf(a).setCurrentFocus(now));
    }

    /** The app's clock and looper move on by ms; network answers are let in as they come. */
    public void waitMs(long ms) {
        long step = Math.max(100, ms / 600);
        for (long done = 0; done < ms; done += step) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(step, ms - done)));
            pump();
            if (drawing && shown()) draw();
        }
    }

    /** Waits until the condition holds, at most ms of the app's time. */
    public boolean waitFor(long ms, java.util.function.BooleanSupplier condition) {
        long realDeadline = System.nanoTime() / 1000000 + 60000;
        long done = 0;
        while (!condition.getAsBoolean()) {
            if (done < ms) {
                waitMs(100);
                done += 100;
            } else if (System.nanoTime() / 1000000 < realDeadline) {
                // the app's time is up; answers still on the way are let in
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                pump();
            } else {
                return false;
            }
        }
        return true;
    }

    public void key(int keyCode) {
        Activity a = top();
        if (leaveTouchMode(a, keyCode)) {
            pump();
            return;
        }
        boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        if (!handled) moveFocus(a, keyCode);
        pump();
    }

    /** The first arrow key in touch mode leaves it and gives the focus a view, as the system's view root does. */
    private static boolean leaveTouchMode(Activity a, int keyCode) {
        ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
        if (keyCode < KeyEvent.KEYCODE_DPAD_UP || keyCode > KeyEvent.KEYCODE_DPAD_CENTER || !root.isInTouchMode()) return false;
        View focused = root.findFocus();
        if (focused != null && !(focused instanceof ViewGroup)) return !focused.requestFocusFromTouch();
        return root.requestFocusFromTouch();
    }

    /** An arrow key no view consumed moves the focus, as the system's view root does. */
    private static void moveFocus(Activity a, int keyCode) {
        int dir = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
        View focused = root.findFocus();
        View next = dir == 0 ? null : focused != null ? focused.focusSearch(dir) : android.view.FocusFinder.getInstance().findNextFocus(root, null, dir);
        if (next != null) next.requestFocus(dir);
    }

    /** A finger drawn across the window's middle in 100 ms; dx, dy in pixels (right, down positive). */
    public void swipe(float dx, float dy) {
        Activity a = top();
        long t = android.os.SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        float x = (root.getWidth() - dx) / 2, y = (root.getHeight() - dy) / 2;
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, i == 5 ? android.view.MotionEvent.ACTION_UP
                    : android.view.MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        pump();
    }

    /** A short touch at x, y; a single tap is told once the double-tap time has passed. */
    public void tap(float x, float y) {
        Activity a = top();
        long t = android.os.SystemClock.uptimeMillis();
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        waitMs(400);
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Activity a = top();
        if (a instanceof BaseActivity && ((BaseActivity) a).getActivePopup() != null) {
            View v = ((BaseActivity) a).getActivePopup().findViewById(id);
            if (v != null) return v;
        }
        return a.getWindow().getDecorView().findViewById(id);
    }

    public boolean click(String idName) {
        View v = find(idName);
        if (v == null) {
            // No view with that id: a tap on a shown text (a list row, a filter), taken by the first clickable view around it.
            v = withText(top().getWindow().getDecorView(), idName);
            while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        }
        if (v == null) return false;
        if (v.isFocusableInTouchMode() || v instanceof android.widget.EditText) v.requestFocus();
        boolean done = v.performClick();
        pump();
        return done;
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on the shown text (in the popup first, if one is open): a touch at its centre, taken by what is on top there. */
    public boolean tap(String shown) {
        Activity a = top();
        View v = null;
        if (a instanceof BaseActivity && ((BaseActivity) a).getActivePopup() != null) v = withText(((BaseActivity) a).getActivePopup(), shown);
        if (v == null) v = withText(a.getWindow().getDecorView(), shown);
        if (v == null) return false;
        tap(v);
        return true;
    }

    /** A touch at the view's centre, taken by what is on top there. */
    public void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        tap(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** The stand-in's subscriber logs in on the login form once identify is done; true when Home opens. */
    public boolean login() {
        waitFor(10000, () -> AppData.sessionId != null);
        type("username", "ana");
        type("password", "tajna123");
        type("subscriber_id", "1001");
        click("btn_login");
        return waitFor(15000, () -> top() instanceof co.quarevio.hometv.activity.HomeActivity);
    }

    public void text(String text) {
        View v = top().getWindow().getDecorView().findFocus();
        if (v instanceof TextView) ((TextView) v).append(text);
        pump();
    }

    public void type(String idName, String text) {
        View v = find(idName);
        v.requestFocus();
        ((TextView) v).setText(text);
        pump();
    }

    public void network(boolean on) {
        network(on, ConnectivityManager.TYPE_WIFI);
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public void network(boolean on, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        if (App.getSelf() != null && App.getCurrentActivity() != null) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            pump();
        }
    }

    /** The device's HOME key: the top activity loses focus and goes to the background. */
    public void background() {
        stack.get(stack.size() - 1).windowFocusChanged(false).pause().stop();
        background = true;
        pump();
    }

    /** An activity of the app is on the screen. */
    public boolean shown() {
        return !background && top() != null;
    }

    /** Notifications posted since the last call: "title: text" each. */
    public List<String> notifications() {
        List<String> posted = new ArrayList<>();
        for (android.app.Notification n : posted()) {
            if (seen.add(n)) posted.add(shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        }
        return posted;
    }

    /** A tap on the newest notification: its content intent is sent and the app starts. */
    public boolean openNotification() throws android.app.PendingIntent.CanceledException {
        android.app.Notification newest = null;
        for (android.app.Notification n : posted()) {
            if (newest == null || n.when >= newest.when) newest = n;
        }
        if (newest == null || newest.contentIntent == null) return false;
        newest.contentIntent.send();
        pump();
        return true;
    }

    private List<android.app.Notification> posted() {
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public void push(Map<String, String> extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // The messaging service names the sender the app registered with.
        intent.putExtra("from", co.quarevio.notifications.PushNotifications.SENDER_ID);
        for (Map.Entry<String, String> e : extras.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        app.sendBroadcast(intent);
        pump();
    }

    /** The top window drawn at its own size. */
    private Bitmap draw() {
        View root = top().getWindow().getDecorView();
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        if (frame == null || frame.getWidth() != w || frame.getHeight() != h) frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0);
        root.draw(new android.graphics.Canvas(frame));
        return frame;
    }

    public void shot(String file) throws java.io.IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The popup on screen: "title: text", or null. */
    public String popup() {
        Activity a = top();
        if (!(a instanceof BaseActivity) || ((BaseActivity) a).getActivePopup() == null) return null;
        View p = ((BaseActivity) a).getActivePopup();
        View info = p.findViewById(R.id.infoTxt);
        if (info != null) {
            org.robolectric.shadows.ShadowWebView web = shadowOf((android.webkit.WebView) info);
            return "info: " + (web.getLastLoadData() != null ? web.getLastLoadData().data
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : "");
        }
        return text(p.findViewById(R.id.popup_name)) + ": " + text(p.findViewById(R.id.popup_error));
    }

    private static String text(View v) {
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }

    /** One line: the current activity, the focused view's id name, and any popup's title and text. */
    public String describe() {
        Activity a = top();
        if (a == null) return "no activity";
        if (background) return "no activity (in the background: " + name(a.getClass()) + ")";
        View focus = a.getWindow().getDecorView().findFocus();
        String focusName = "-";
        if (focus != null && focus.getId() != View.NO_ID) {
            try {
                focusName = app.getResources().getResourceEntryName(focus.getId());
            } catch (RuntimeException e) {
                focusName = String.valueOf(focus.getId());
            }
        }
        String popup = popup();
        String web = webUrl(a.getWindow().getDecorView());
        return name(a.getClass()) + " focus=" + focusName + (web == null ? "" : " web=" + web) + (popup == null ? "" : " popup=[" + popup + "]");
    }

    /** The class name relative to the app's activity package, or to the app's package outside it. */
    private static String name(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("co.quarevio.hometv.activity.") ? name.substring("co.quarevio.hometv.activity.".length())
                : name.startsWith("co.quarevio.hometv.") ? name.substring("co.quarevio.hometv.".length()) : name;
    }

    /** The URL loaded in a shown web view (Robolectric draws none). */
    private static String webUrl(View v) {
        if (!v.isShown()) return null;
        if (v instanceof android.webkit.WebView) return shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String url = webUrl(((ViewGroup) v).getChildAt(i));
            if (url != null) return url;
        }
        return null;
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isDestroyed()) {
                try {
                    c.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // the activity may already be paused or stopped
                }
            }
        }
        stack.clear();
        for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) c.destroy();
        services.clear();
        endProcess();
    }

    /** The process ends: the next application object starts anew, as on a device. */
    private static void endProcess() {
        try {
            Field instance = App.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user left the app and its process ended; the device starts it again (storage is kept). */
    public Host newProcess() {
        for (ActivityController<? extends Activity> c : stack) c.get().finish();
        pump();
        endProcess();
        app.onCreate();
        return this;
    }

    static ViewGroup content(Activity a) {
        return a.findViewById(android.R.id.content);
    }
}
