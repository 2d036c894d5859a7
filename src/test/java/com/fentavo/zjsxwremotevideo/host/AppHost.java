package com.fentavo.zjsxwremotevideo.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.media.manager.VideoMediaManagerTest;
import com.wh2007.base.widget.WHSurfaceView;
import com.wh2007.conf.impl.ConfManager;
import com.wh2007.hardware.impl.CameraInfo;

/**
 * The app's host for the start command (not part of `mvn test`: run it with -Dtest=AppHost). It does
 * what Android does and no more: Robolectric creates the Application named in the manifest
 * (XwVideoApp.onCreate), the host launches the manifest's launcher activity (WelcomeActivity, or
 * CriminalLoginActivity with -Dentry=detainee), runs the main looper against the clock, starts each
 * activity the app asks for (pausing / stopping the one below, destroying finished ones, handing results
 * back), gives the front window focus, and writes a PNG of each screen and popup window it shows to
 * target/screens/. Like the user would, it presses the agree button of WelcomeActivity's consent popup
 * (-Dhost.agree=false leaves it); with -Dhost.login=<phone>[:<code>] or <number>:<password> it types them into the
 * login screen and presses its login button. With -Dhost.press=<item>,<item>,... it does what the user does next, in
 * order, each item once its view shows in the front window and a second after the one before: {@code id} taps the
 * view of that id name (the app's, else Android's, e.g. button1 of a dialog); {@code id/n} taps row n of a list
 * (child n of a bar), {@code id/n/child} the view child in that row; {@code long:id[/n]} long-presses; {@code id=text}
 * types the text into it ({@code id=sms:<phone>}: the code of the last SMS that phone got); {@code text:<text>} taps
 * the shown view with that text (a dialog's, a dropdown's row); {@code tap:id} taps the middle of that view with a
 * finger (what lies there gets it: the banner's current slide); {@code key:back} presses the back key; {@code launch}
 * taps the app's icon again (every activity finished, the launcher activity in a new task; process, files and
 * preferences kept). As on Android, a tap goes to the topmost window that holds its point and takes touches (or is
 * touch-modal), a key to the topmost focusable window. A window a tap changed in place (a form's next step, a
 * dialog's answer) is drawn again. The host prints each toast's text ("[host] toast: ...") and what each WebView is
 * given to load; as the phone's camera app it answers MediaStore.ACTION_IMAGE_CAPTURE with a plain picture.
 * -Dhost.screen=<qualifiers> gives the device another screen (e.g. w360dp-h640dp). With -Dhost.visit=N the demo family has a
 * visit starting in N seconds and the detainee's terminal (a second SDK client, another device) joins its room;
 * -Dhost.grant=true installs the app with its permissions granted. The device has a front and a back camera (the
 * host hands them preview pictures), an H.264 decoder and sounds a second long; the host gives SurfaceViews
 * surfaces and puts their posted pictures into the PNGs, drawing a window again when a surface's picture changes. Settings: -Dhost.seconds (most
 * run time, default 40), -Dhost.quiet (stop after this many ms without a new screen, default 6000). The stand-in servers of stubs/java/standin
 * are started first (StandIns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppHost.DeviceCamera.class, AppHost.Projection.class, AppHost.DeviceImageReader.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppHost {
    private static final File OUT = new File("target/screens");

    private Application app;
    /** running activities, front last */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<View> shot = Collections.newSetFromMap(new IdentityHashMap<>());
    private int shots;
    private boolean agreed;
    private boolean loggedIn;
    /** -Dhost.press items still to do, and the window and time of the last one */
    private final List<String> presses = new ArrayList<>(List.of(System.getProperty("host.press", "").split(",")));
    private List<View> pressedIn = List.of();
    private long pressedAt;

    @Test
    public void run() throws Exception {
        visitSeed();
        StandIns.startAll();
        OUT.mkdirs();
        // only this run's screens are left
        File[] old = OUT.listFiles((d, n) -> n.endsWith(".png"));
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        device();
        app = RuntimeEnvironment.getApplication();
        // the device's shared (external) storage
        ShadowEnvironment.addExternalDir("sdcard");
        screen();
        grant();
        System.out.println("[host] application " + app.getClass().getName() + " created");
        start(launcherIntent(System.getProperty("entry", "family")));

        long end = System.currentTimeMillis() + Long.getLong("host.seconds", 40) * 1000;
        long quiet = Long.getLong("host.quiet", 6000);
        long last = System.currentTimeMillis();
        long tick = System.currentTimeMillis();
        lastFrames = tick;
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            Thread.sleep(40);
            long now = System.currentTimeMillis();
            // the device's clock goes on a camera frame (100 ms) at a time, each with its frames, so a
            // long round doesn't leave a camera without frames for seconds (the SDK closes it after 5 s)
            while (lastFrames + 100 <= now) {
                lastFrames += 100;
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastFrames - tick));
                tick = lastFrames;
                feedCameras();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - tick));
            tick = now;
            if (step()) {
                last = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - last > quiet) {
                break;
            }
        }
        System.out.println("[host] done: " + shots + " screen(s) in " + OUT.getPath()
                + (stack.isEmpty() ? ", the app has no activity left" : ", front: " + front().get().getClass().getSimpleName()));
    }

    /** A launcher entry of the manifest: "family" = WelcomeActivity, "detainee" = CriminalLoginActivity, or a class's simple name. */
    private Intent launcherIntent(String entry) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String want = "family".equals(entry) ? "WelcomeActivity" : "detainee".equals(entry) ? "CriminalLoginActivity" : entry;
        for (ResolveInfo ri : found) {
            String name = ri.activityInfo.name;
            if (name.endsWith("." + want)) {
                return new Intent(main).setPackage(null).setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new IllegalArgumentException("no launcher entry " + entry + " in the manifest");
    }

    /** One round of host work; true when something new was shown or started. */
    private boolean step() throws Exception {
        boolean changed = false;
        Intent next;
        services();
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed |= start(next);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                finish(c);
                changed = true;
            }
        }
        hardware();
        changed |= screenshots();
        readOut();
        changed |= press();
        return changed;
    }

    private boolean start(Intent intent) throws Exception {
        if (screenCaptureAsked(intent)) {
            return true;
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            return cameraApp(intent);
        }
        ComponentName cn = intent.getComponent();
        if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
                System.out.println("[host] outside the app, not shown: " + intent);
                return false;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent.setComponent(cn);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                c.get().finish();
                finish(c);
            }
        }
        ActivityController<? extends Activity> below = front();
        if (below != null) {
            below.windowFocusChanged(false).pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        System.out.println("[host] start " + cls.getSimpleName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        if (!c.get().isFinishing()) {
            c.windowFocusChanged(true);
        }
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
        return true;
    }

    private void finish(ActivityController<? extends Activity> c) {
        if (!stack.remove(c)) {
            return;
        }
        Activity a = c.get();
        boolean wasFront = stack.isEmpty() || front() != c;
        System.out.println("[host] finish " + a.getClass().getSimpleName());
        c.windowFocusChanged(false).pause().stop().destroy();
        ActivityController<? extends Activity> back = front();
        if (back == null) {
            return;
        }
        // hand a result back to an activity that asked for one
        try {
            shadowOf(back.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        } catch (RuntimeException notForResult) {
            // it was not started for a result
        }
        if (wasFront && !back.get().isFinishing()) {
            back.restart().resume().windowFocusChanged(true);
        }
    }

    private ActivityController<? extends Activity> front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** PNG of every window (activity or popup) not drawn yet; presses the consent popup's agree button. */
    private boolean screenshots() throws Exception {
        boolean changed = false;
        for (View root : rootViews()) {
            if ((shot.contains(root) && !newPicture(root)) || root.getWidth() <= 0 || root.getHeight() <= 0 || !root.isShown()) {
                continue;
            }
            shot.add(root);
            // an activity's own window, else a popup of the activity in front
            Activity ownerActivity = null;
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getWindow().peekDecorView() == root) {
                    ownerActivity = c.get();
                }
            }
            boolean popup = ownerActivity == null;
            if (popup && front() != null) {
                ownerActivity = front().get();
            }
            String owner = ownerActivity == null ? "app" : ownerActivity.getClass().getSimpleName();
            String name = String.format("%02d-%s%s.png", ++shots, owner, popup ? "-popup" : "");
            Bitmap b = compose(root);
            try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[host] screen " + OUT.getPath() + "/" + name);
            changed = true;
            if (popup && !agreed && "WelcomeActivity".equals(owner) && !"false".equals(System.getProperty("host.agree"))) {
                View agree = find(root, "sure_btn");
                if (agree != null) {
                    agreed = true;
                    System.out.println("[host] pressing the consent popup's agree button");
                    agree.performClick();
                }
            }
            String login = System.getProperty("host.login");
            if (!popup && !loggedIn && login != null && find(root, "et_phone") != null && find(root, "tv_login") != null) {
                loggedIn = true;
                hostStart = System.currentTimeMillis();
                String[] typed = login.split(":", 2);
                ((TextView) find(root, "et_phone")).setText(typed[0]);
                if (typed.length > 1) {
                    ((TextView) find(root, find(root, "code_et") != null ? "code_et" : "et_password")).setText(typed[1]);
                }
                System.out.println("[host] typing " + login + " into " + owner + " and pressing its login button");
                find(root, "tv_login").performClick();
            }
        }
        return changed;
    }

    /** -Dhost.screen=<qualifiers> (e.g. w360dp-h640dp): the device's screen, instead of Robolectric's 320x470 dp. */
    private static void screen() {
        String q = System.getProperty("host.screen");
        if (q != null) {
            RuntimeEnvironment.setQualifiers("+" + q);
        }
    }

    /** The next -Dhost.press item, once its view shows in the front window; true when done. */
    private boolean press() throws Exception {
        List<View> windows = frontWindows();
        if (windows.isEmpty() || System.currentTimeMillis() - pressedAt < 1000) {
            return false;
        }
        View root = focused(windows);
        if (pressedIn.contains(root)) {
            shot.remove(root);
            screenshots();
        }
        pressedIn = List.of();
        presses.remove("");
        if (presses.isEmpty()) {
            return false;
        }
        String item = presses.get(0);
        if (item.equals("key:back")) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (item.equals("launch")) {
            relaunch();
        } else if (item.startsWith("text:") || item.startsWith("tap:")) {
            if (!touch(windows, item)) {
                return false;
            }
        } else {
            String[] typed = item.replaceFirst("^long:", "").split("=", 2);
            String[] idRow = typed[0].split("/");
            View v = reached(windows, idRow[0]);
            View target = v == null || idRow.length == 1 ? v : row(v, idRow);
            if (target == null || !v.isShown() || !v.isEnabled() || !target.getGlobalVisibleRect(new Rect())) {
                return false;
            }
            if (typed.length > 1) {
                ((TextView) v).setText(typed[1].startsWith("sms:") ? sms(typed[1].substring(4)) : typed[1]);
            } else if (item.startsWith("long:")) {
                target.performLongClick();
            } else if (v instanceof AdapterView && idRow.length == 2) {
                int n = Integer.parseInt(idRow[1]);
                ((AdapterView<?>) v).performItemClick(target, n, ((AdapterView<?>) v).getItemIdAtPosition(n));
            } else {
                target.performClick();
            }
        }
        pressedIn = item.contains("=") ? List.of() : windows;
        System.out.println("[host] " + item + " (" + (front() == null ? "" : front().get().getClass().getSimpleName()) + ")");
        presses.remove(0);
        pressedAt = System.currentTimeMillis();
        return true;
    }

    /** Row n of a list (RecyclerView, AdapterView) or child n of another group; with id/n/child, the view child in it. */
    private View row(View list, String[] idRow) {
        int n = Integer.parseInt(idRow[1]);
        View row;
        if (list instanceof RecyclerView) {
            RecyclerView.ViewHolder h = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
            row = h == null ? null : h.itemView;
        } else if (list instanceof AdapterView) {
            row = ((AdapterView<?>) list).getChildAt(n - ((AdapterView<?>) list).getFirstVisiblePosition());
        } else {
            row = list instanceof ViewGroup ? ((ViewGroup) list).getChildAt(n) : null;
        }
        return row == null || idRow.length == 2 ? row : find(row, idRow[2]);
    }

    /** The front activity's shown windows, topmost first: popups and dialogs over it, then its own. */
    private List<View> frontWindows() throws Exception {
        List<View> out = new ArrayList<>();
        View decor = front() == null ? null : front().get().getWindow().peekDecorView();
        List<View> roots = rootViews();
        for (int i = roots.size() - 1; i >= 0 && decor != null && !out.contains(decor); i--) {
            if (roots.get(i).isShown() && roots.get(i).getWidth() > 0) {
                out.add(roots.get(i));
            }
        }
        return out;
    }

    // ---- input as Android's dispatcher hands it out, and the phone's other programs ----

    /** The window keys go to: the topmost one that may take focus (not FLAG_NOT_FOCUSABLE). */
    private static View focused(List<View> windows) {
        for (View w : windows) {
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return w;
            }
        }
        return windows.get(0);
    }

    /**
     * The window a tap at this screen point goes to: the topmost one that takes touches and either holds the
     * point or is touch-modal (focusable and not FLAG_NOT_TOUCH_MODAL: it takes the taps outside it too).
     */
    private static View touched(List<View> windows, int x, int y) {
        for (View w : windows) {
            int flags = ((WindowManager.LayoutParams) w.getLayoutParams()).flags;
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                    && (modal || new Rect(at[0], at[1], at[0] + w.getWidth(), at[1] + w.getHeight()).contains(x, y))) {
                return w;
            }
        }
        return null;
    }

    /**
     * The shown view found in the topmost window that has one (by id name, or with {@code text:} by its text), when
     * a tap at its middle reaches that window; else null.
     */
    private View reached(List<View> windows, String what) {
        for (View w : windows) {
            View v = what.startsWith("text:") ? withText(w, what.substring(5)) : find(w, what);
            Rect r = new Rect();
            if (v != null && v.isShown() && v.getGlobalVisibleRect(r)) {
                int[] at = new int[2];
                w.getLocationOnScreen(at);
                return touched(windows, at[0] + r.centerX(), at[1] + r.centerY()) == w ? v : null;
            }
        }
        return null;
    }

    /** The shown TextView (or Button, ...) under v with exactly this text. */
    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * {@code text:<text>} / {@code tap:<id>}: a finger's tap (down, then up) at the middle of the shown view with that
     * text / of that id; the window's views hand it on as on a phone (to a list's row, a pager's current page, ...).
     */
    private boolean touch(List<View> windows, String item) {
        View v = reached(windows, item.startsWith("tap:") ? item.substring(4) : item);
        Rect r = new Rect();
        if (v == null || !v.getGlobalVisibleRect(r)) {
            return false;
        }
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        return true;
    }

    /**
     * {@code launch}: the user taps the app's icon again. As on a phone that kept the app's process: every
     * activity is finished, then the entry's launcher activity starts in a new task; the process, its files and
     * preferences stay.
     */
    private void relaunch() throws Exception {
        for (ActivityController<? extends Activity> c : stack) {
            c.get().finish();
        }
        while (front() != null) {
            finish(front());
        }
        start(launcherIntent(System.getProperty("entry", "family")));
    }

    /**
     * The phone's camera app, answering MediaStore.ACTION_IMAGE_CAPTURE as the user taking a picture: it writes a
     * plain 1280x960 JPEG (all sand-coloured) to the EXTRA_OUTPUT uri and hands RESULT_OK back to the activity that
     * asked (paused and stopped under the camera meanwhile).
     */
    private boolean cameraApp(Intent intent) throws Exception {
        android.net.Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(214, 190, 140));
        try (java.io.OutputStream os = app.getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        System.out.println("[host] camera app: took a 1280x960 picture into " + out);
        ActivityController<? extends Activity> asking = front();
        asking.windowFocusChanged(false).pause().stop();
        shadowOf(asking.get()).receiveResult(intent, Activity.RESULT_OK, new Intent());
        asking.restart().resume().windowFocusChanged(true);
        return true;
    }

    /**
     * The phone's messages app: the code of the last SMS sent to that phone number, as the user reads it there (the
     * backend stand-in, the SMS sender, keeps them at /standin/sms).
     */
    private static String sms(String phone) throws Exception {
        try (java.io.InputStream in = new java.net.URL(System.getProperty("backend.url") + "/standin/sms?tel=" + phone).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private int toastsRead;
    private final Set<View> toastWindows = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<View, String> pages = new IdentityHashMap<>();

    /**
     * What the user reads off the phone besides the windows' pictures: each toast's text when it shows (the
     * platform's Toast, utilcode's toast windows), and what each WebView is given to load (its URL, or the title of
     * the page it is given), as Robolectric's WebView draws nothing.
     */
    private void readOut() throws Exception {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsRead < shown.size(); toastsRead++) {
            Toast t = shown.get(toastsRead);
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            System.out.println("[host] toast: " + (t.getView() != null ? texts(t.getView()) : text.get(Shadow.extract(t))));
        }
        for (View root : rootViews()) {
            if (((WindowManager.LayoutParams) root.getLayoutParams()).windowAnimations == android.R.style.Animation_Toast
                    && root.isShown() && toastWindows.add(root)) {
                System.out.println("[host] toast: " + texts(root));
            }
            webViews(root);
        }
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(out.length() > 0 ? " " : "").append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString().trim();
    }

    private void webViews(View v) {
        if (v instanceof WebView) {
            ShadowWebView w = shadowOf((WebView) v);
            String page = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data
                    : w.getLastLoadData() != null ? w.getLastLoadData().data : null;
            java.util.regex.Matcher title = java.util.regex.Pattern.compile("<(title|h\\d)[^>]*>(.*?)</").matcher(page == null ? "" : page);
            String loads = w.getLastLoadedUrl() != null ? w.getLastLoadedUrl() : title.find() ? "a page titled " + title.group(2) : page;
            if (loads != null && !loads.equals(pages.put(v, loads))) {
                System.out.println("[host] WebView of " + (front() == null ? "app" : front().get().getClass().getSimpleName()) + " loads " + loads);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            webViews(((ViewGroup) v).getChildAt(i));
        }
    }

    // ---- the device and its window system: cameras, surfaces, the other attender's terminal ----

    /**
     * The device's cameras (Android's Camera API, Robolectric's ShadowCamera): each one opened is noted so
     * the host, as the camera hardware, can hand it preview frames.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        static final Map<Camera, Integer> OPENED = new java.util.concurrent.ConcurrentHashMap<>();

        @Implementation
        protected static Camera open(int id) {
            Camera c = ShadowCamera.open(id);
            OPENED.put(c, id);
            return c;
        }
    }

    /** The room's other attender: the detainee's terminal, another device (a second client of the SDK). */
    private ConfManager other;
    private long otherAsked;
    private long lastFrames;

    /** -Dhost.visit=N: the backend stand-in's seed gets the demo family a visit starting in N seconds. */
    private static void visitSeed() {
        String visit = System.getProperty("host.visit");
        if (visit != null && System.getProperty("backend.visit") == null) {
            System.setProperty("backend.visit", visit);
        }
    }

    /**
     * The device as it is before the app starts: a front camera (the phone's; id 0) and a back camera (id 1);
     * an H.264 decoder; every sound the app plays lasts a second (Robolectric's MediaPlayer plays nothing and
     * fetches nothing).
     */
    private static void device() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // its H.264 decoder
        VideoMediaManagerTest.addAvcCodec();
    }

    /** -Dhost.grant=true: the app was installed with its permissions granted and may draw over other apps. */
    private void grant() throws Exception {
        if (Boolean.getBoolean("host.grant")) {
            String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(asked == null ? new String[0] : asked);
            ShadowSettings.setCanDrawOverlays(true);
        }
    }

    /** The device's share of a round: surfaces for the windows, the other terminal. */
    private void hardware() throws Exception {
        for (View root : rootViews()) {
            giveSurfaces(root);
        }
        for (Map.Entry<SurfaceView, HostSurface> e : new ArrayList<>(surfaces.entrySet())) {
            if (!e.getKey().isAttachedToWindow() || !e.getKey().isShown()) {
                takeSurface(e.getKey());
            }
        }
        otherTerminal();
        call();
        screenShare();
    }

    /**
     * The camera hardware: every previewing camera gets a plain NV21 picture, the front camera (id 0) a
     * teal one, the back camera (id 1) a slate blue one, each with a light square in the middle.
     */
    private static void feedCameras() {
        for (Map.Entry<Camera, Integer> e : DeviceCamera.OPENED.entrySet()) {
            ShadowCamera cam = shadowOf(e.getKey());
            if (cam.isReleased()) {
                DeviceCamera.OPENED.remove(e.getKey());
                continue;
            }
            if (!cam.isPreviewing()) {
                continue;
            }
            Camera.Size size = e.getKey().getParameters().getPreviewSize();
            cam.invokePreviewCallback(picture(size.width, size.height, e.getValue() == 0 ? Color.rgb(30, 140, 150) : Color.rgb(70, 80, 160)));
        }
    }

    private static byte[] picture(int w, int h, int color) {
        byte[] nv21 = new byte[w * h * 3 / 2];
        int square = Color.rgb(235, 200, 160);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean in = Math.abs(x - w / 2) < h / 5 && Math.abs(y - h / 2) < h / 5;
                int c = in ? square : color;
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                nv21[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /**
     * With -Dhost.visit, the detainee's terminal: it asks the backend stand-in for the demo detainee's visit
     * (as the terminal's own login does), logs in to the conference server with the room account it names,
     * joins the room and opens its camera (the back camera, id 1).
     */
    private void otherTerminal() throws Exception {
        if (System.getProperty("host.visit") == null && otherRoom == 0 || System.currentTimeMillis() - otherAsked < 2000) {
            return;
        }
        otherAsked = System.currentTimeMillis();
        if (other == null) {
            Map<?, ?> visit = backend("login", terminalToken(), "userNo=0320170003&type=2");
            if (visit.get("meetno") == null) {
                return;
            }
            other = new ConfManager();
            other.authenticate((String) visit.get("ZF"), "CONF_PASSWORD_PLACEHOLDER", (String) visit.get("ip"), 6501);
            otherRoom = Integer.parseInt((String) visit.get("meetno"));
            System.out.println("[host] the detainee's terminal logs in as " + visit.get("ZF") + " for room " + otherRoom);
        } else if (otherRoom != 0 && other.getID() != 0) {
            System.out.println("[host] the detainee's terminal joins room " + otherRoom + " and opens its camera");
            other.joinRoom(otherRoom, "CONF_PASSWORD_PLACEHOLDER");
            other.startCamera(new CameraInfo.Builder().setCameraID(1).setCameraType(0).setPreSurfaceView(new WHSurfaceView(app))
                    .setVideoSize(3).setFps(20).setUseGL(true).build());
            otherRoom = 0;
        }
    }

    private int otherRoom;
    private String otherToken;

    /** The detainee's terminal's backend token; it logs in (criminalLogin) the first time. */
    private String terminalToken() throws Exception {
        if (otherToken == null) {
            otherToken = (String) backend("criminalLogin", null, "userno=0320170003&password=123456").get("token");
        }
        return otherToken;
    }

    /** Android's part for services: one the app starts is created (once) and handed each start's intent; one stopped is destroyed. */
    private void services() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            ServiceController<? extends Service> c = runningServices.get(name);
            if (c == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                    c = Robolectric.buildService(cls, i).create();
                } catch (ClassNotFoundException e) {
                    System.out.println("[host] outside the app, not started: " + i);
                    continue;
                }
                System.out.println("[host] start service " + c.get().getClass().getSimpleName());
                runningServices.put(name, c);
            }
            c.withIntent(i).startCommand(0, 0);
        }
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = i.getComponent() == null ? null : runningServices.remove(i.getComponent().getClassName());
            if (c != null) {
                System.out.println("[host] stop service " + c.get().getClass().getSimpleName());
                c.destroy();
            }
        }
    }

    private final Map<String, ServiceController<? extends Service>> runningServices = new java.util.HashMap<>();
    /** -Dhost.call: the start's (or the host's login's) time, the call the detainee's terminal made ("" once answered or ended) and its last poll */
    private long hostStart = System.currentTimeMillis();
    private String callId;
    private long callPolled;

    /**
     * -Dhost.call=N: N seconds after the start (with -Dhost.login, after the host's login, which it waits for: a family
     * not logged in is told of no call) the detainee's terminal (0320170003) calls the demo family as
     * ReceiveActivity does (sponsorMeet, then the status poll every 3 s); once the family enters (flag 1) it enters
     * too (userEnterRoom) and logs in to the conference server with the room account the poll names, and
     * otherTerminal joins the room and opens its camera; flag 9: the call ended.
     */
    private void call() throws Exception {
        String in = System.getProperty("host.call");
        long now = System.currentTimeMillis();
        if (in == null || "".equals(callId) || System.getProperty("host.login") != null && !loggedIn || now < hostStart + Long.parseLong(in) * 1000 || now - callPolled < 3000) {
            return;
        }
        callPolled = now;
        if (callId == null) {
            Map<?, ?> call = backend("sponsorMeet", terminalToken(), "userNo=0320170003&familyAccount=13000000000&cid=&voiceOrvideo=2");
            callId = (String) call.get("meetId");
            System.out.println("[host] the detainee's terminal calls 13000000000: " + call.get("msg") + " " + callId);
            return;
        }
        Map<?, ?> poll = backend("crimefindfamilyonlineflag", otherToken, "id=" + callId);
        int flag = ((Number) poll.get("flag")).intValue();
        if (flag == 1) {
            backend("userEnterRoom", otherToken, "id=" + callId);
            other = new ConfManager();
            other.authenticate((String) poll.get("tempNo"), "123456", (String) poll.get("zfIp"), 6501);
            otherRoom = Integer.parseInt((String) poll.get("roomId"));
            System.out.println("[host] the family answered: the detainee's terminal logs in as " + poll.get("tempNo") + " for room " + otherRoom);
        } else if (flag == 9) {
            System.out.println("[host] the detainee's terminal: the call ended");
        }
        if (flag == 1 || flag == 9) {
            callId = "";
        }
    }

    /** A form POST to the backend stand-in's app API, as the detainee's terminal makes it; its JSON reply. */
    private static Map<?, ?> backend(String api, String token, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("backend.url") + "/remote/a/phone/app/" + api).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.Reader in = new java.io.InputStreamReader(c.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)) {
            return new com.google.gson.Gson().fromJson(in, Map.class);
        }
    }

    // ---- screen capture: the system's "start recording" dialog, the mirrored screen, the terminal's view of it ----

    /**
     * MediaProjection's virtual displays: each one made is noted so the host, as the display system, can put the
     * screen on the surface it was given.
     */
    @Implements(MediaProjection.class)
    public static class Projection {
        static final List<VirtualDisplay> DISPLAYS = new java.util.concurrent.CopyOnWriteArrayList<>();
        @RealObject
        private MediaProjection real;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder config, VirtualDisplay.Callback cb, Handler handler) {
            VirtualDisplay vd = reflector(ProjectionReflector.class, real).createVirtualDisplay(config, cb, handler);
            if (vd != null) {
                DISPLAYS.add(vd);
            }
            return vd;
        }
    }

    /**
     * The device's image readers (Robolectric's native ones), as on Android: one image can be acquired for each
     * picture queued; with none waiting, acquiring gives none (Robolectric's hands the last one again, so a reader's
     * acquireLatestImage never returns).
     */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class DeviceImageReader extends ShadowNativeImageReader {
        private final java.util.concurrent.atomic.AtomicInteger queued = new java.util.concurrent.atomic.AtomicInteger();
        @RealObject
        private ImageReader reader;

        @Implementation
        @SuppressWarnings("unchecked")
        protected static void postEventFromNative(Object selfRef) {
            ImageReader r = ((java.lang.ref.WeakReference<ImageReader>) selfRef).get();
            if (r != null) {
                ((DeviceImageReader) Shadow.extract(r)).queued.incrementAndGet();
            }
            reflector(ImageReaderReflector.class).postEventFromNative(selfRef);
        }

        @Override
        @Implementation
        protected int nativeImageSetup(Image image) {
            // 1: ImageReader's ACQUIRE_NO_BUFS
            return queued.getAndUpdate(n -> Math.max(0, n - 1)) == 0 ? 1 : org.robolectric.util.ReflectionHelpers.callInstanceMethod(reader,
                    Shadow.directNativeMethodName(ImageReader.class.getName(), "nativeImageSetup"),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(Image.class, image));
        }
    }

    @ForType(ImageReader.class)
    interface ImageReaderReflector {
        @Static
        @Direct
        void postEventFromNative(Object selfRef);
    }

    @ForType(MediaProjection.class)
    interface ProjectionReflector {
        @Direct
        VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder config, VirtualDisplay.Callback cb, Handler handler);
    }

    /**
     * The system's screen-capture dialog (MediaProjectionManager's capture intent): the user allows it, and the
     * asker gets RESULT_OK with the projection's token, as Android hands it back.
     */
    private boolean screenCaptureAsked(Intent intent) {
        if (!intent.filterEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent()) || front() == null) {
            return false;
        }
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default() {
            @Override
            public android.os.IBinder asBinder() {
                return token;
            }

            @Override
            public boolean canProjectVideo() {
                return true;
            }

            @Override
            public boolean isValid() {
                return true;
            }
        }, IMediaProjection.Stub.DESCRIPTOR);
        System.out.println("[host] the screen capture dialog: the user allows it");
        shadowOf(front().get()).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, (android.os.IBinder) token));
        return true;
    }

    private long lastMirrored;
    /** the detainee's terminal's view of a shared screen, and its two surfaces */
    private com.wh2007.welvotia.widget.WHWelvoTiaLayout terminalView;
    private final Map<SurfaceView, HostSurface> terminalSurfaces = new IdentityHashMap<>();
    private int terminalSeen;

    /**
     * As the display does, puts the screen (the front activity's windows, as their PNGs show them) on each virtual
     * display's surface, ten times a second; the detainee's terminal shows a screen shared with it.
     */
    private void screenShare() throws Exception {
        if (System.currentTimeMillis() - lastMirrored < 100) {
            return;
        }
        lastMirrored = System.currentTimeMillis();
        for (VirtualDisplay vd : Projection.DISPLAYS) {
            Surface s = vd.getSurface();
            if (!s.isValid()) {
                Projection.DISPLAYS.remove(vd);
                continue;
            }
            android.graphics.Point size = new android.graphics.Point();
            vd.getDisplay().getRealSize(size);
            try {
                Canvas c = s.lockHardwareCanvas();
                c.drawBitmap(wholeScreen(), null, new Rect(0, 0, size.x, size.y), rgbaBytes());
                s.unlockCanvasAndPost(c);
            } catch (RuntimeException released) {
                Projection.DISPLAYS.remove(vd);
            }
        }
        terminalShare();
    }

    /**
     * A display writes an RGBA_8888 buffer as bytes R, G, B, A (what the buffer's reader takes them for); Robolectric's
     * canvas writes the host's pixel order, B, G, R, A where Skia's is so (x86): then the paint swaps red and blue.
     */
    private static android.graphics.Paint rgbaBytes() {
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        one.eraseColor(Color.RED);
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(4);
        one.copyPixelsToBuffer(bytes);
        android.graphics.Paint p = new android.graphics.Paint();
        if (bytes.get(0) == 0) {
            p.setColorFilter(new android.graphics.ColorMatrixColorFilter(new float[] {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
        }
        return p;
    }

    /** The whole screen: the front activity's windows, bottom first, each composed as in its PNG. */
    private Bitmap wholeScreen() throws Exception {
        android.util.DisplayMetrics m = app.getResources().getDisplayMetrics();
        Bitmap b = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // composing here is not a PNG: the windows' surfaces still count as not shown in one
        Map<HostSurface, Integer> shown = new IdentityHashMap<>();
        surfaces.values().forEach(hs -> shown.put(hs, hs.shownSummary));
        List<View> windows = frontWindows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            int[] at = new int[2];
            windows.get(i).getLocationOnScreen(at);
            c.drawBitmap(compose(windows.get(i)), at[0], at[1], null);
        }
        shown.forEach((hs, summary) -> hs.shownSummary = summary);
        return b;
    }

    /**
     * The detainee's terminal, while another attender shares a screen with it: a WHWelvoTiaLayout of its screen's
     * size (the phone's here) on the SDK's adapter, with surfaces of its own; a PNG whenever its picture changes.
     */
    private void terminalShare() throws Exception {
        com.wh2007.welvotia.sscore.WelvoTiaAdapter shared = other == null ? null : other.getWelvoTiaAdapter();
        if (shared == null && terminalView != null) {
            System.out.println("[host] the detainee's terminal: the shared screen ended");
            terminalSurfaces.values().forEach(AppHost::release);
            terminalSurfaces.clear();
            terminalView.release();
            terminalView = null;
        }
        if (shared == null) {
            return;
        }
        if (terminalView == null) {
            android.util.DisplayMetrics m = app.getResources().getDisplayMetrics();
            terminalView = new com.wh2007.welvotia.widget.WHWelvoTiaLayout(app);
            terminalView.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
            terminalView.layout(0, 0, m.widthPixels, m.heightPixels);
            for (int i = 0; i < terminalView.getChildCount(); i++) {
                SurfaceView sv = (SurfaceView) terminalView.getChildAt(i);
                terminalSurfaces.put(sv, newSurface(sv));
            }
            System.out.println("[host] the detainee's terminal shows the screen attender " + other.getWelvoTiaID() + " shares");
        }
        terminalView.setWelvoTiaAdapter(shared);
        surfaces.putAll(terminalSurfaces);
        Bitmap b;
        try {
            b = compose(terminalView);
        } finally {
            surfaces.keySet().removeAll(terminalSurfaces.keySet());
        }
        // a PNG when a few points of it show other colours than in the last one
        int seen = 0;
        for (int i = 1; i < 8; i++) {
            for (int j = 1; j < 8; j++) {
                seen = seen * 31 + b.getPixel(b.getWidth() * i / 8, b.getHeight() * j / 8);
            }
        }
        if (seen != terminalSeen) {
            terminalSeen = seen;
            String name = String.format("%02d-terminal-screen-share.png", ++shots);
            try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[host] the detainee's terminal: " + OUT.getPath() + "/" + name);
        }
    }

    /** A surface the window system gives a SurfaceView: what is posted to it can be read back (an ImageReader's). */
    private static class HostSurface extends ShadowSurfaceView.FakeSurfaceHolder {
        final int w;
        final int h;
        final ImageReader reader;
        /** the last picture posted, and a summary of it when the window was last drawn */
        volatile Bitmap picture;
        int shownSummary;

        HostSurface(int w, int h) {
            this.w = w;
            this.h = h;
            reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 3);
            reader.setOnImageAvailableListener(r -> {
                try (Image img = r.acquireNextImage()) {
                    Image.Plane p = img.getPlanes()[0];
                    Bitmap b = Bitmap.createBitmap(p.getRowStride() / p.getPixelStride(), h, Bitmap.Config.ARGB_8888);
                    b.copyPixelsFromBuffer(p.getBuffer());
                    picture = b;
                } catch (RuntimeException gone) {
                    // the surface was taken back
                }
            }, new Handler(Looper.getMainLooper()));
        }

        @Override
        public Surface getSurface() {
            return reader.getSurface();
        }

        @Override
        public Canvas lockCanvas() {
            return reader.getSurface().lockHardwareCanvas();
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            reader.getSurface().unlockCanvasAndPost(canvas);
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, w, h);
        }

        /** Mean colour of a few points, to tell one picture from another. */
        int summary() {
            Bitmap b = picture;
            if (b == null) {
                return 0;
            }
            int r = 0, g = 0, bl = 0;
            for (int i = 1; i < 8; i++) {
                for (int j = 1; j < 8; j++) {
                    int c = b.getPixel(w * i / 8, h * j / 8);
                    r += Color.red(c);
                    g += Color.green(c);
                    bl += Color.blue(c);
                }
            }
            return 1 + (r / 49 / 32 << 10 | g / 49 / 32 << 5 | bl / 49 / 32);
        }
    }

    private final Map<SurfaceView, HostSurface> surfaces = new IdentityHashMap<>();

    /** Like Android's window system, gives each shown SurfaceView of the window a surface of its size. */
    private void giveSurfaces(View v) throws Exception {
        if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
            SurfaceView sv = (SurfaceView) v;
            HostSurface hs = surfaces.get(sv);
            if (hs != null && (hs.w != v.getWidth() || hs.h != v.getHeight())) {
                takeSurface(sv);
                hs = null;
            }
            if (hs == null) {
                surfaces.put(sv, newSurface(sv));
            }
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                giveSurfaces(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** A new surface of the SurfaceView's size, handed to it (its callbacks told of it). */
    private static HostSurface newSurface(SurfaceView sv) throws Exception {
        HostSurface hs = new HostSurface(sv.getWidth(), sv.getHeight());
        ShadowSurfaceView shadow = shadowOf(sv);
        for (SurfaceHolder.Callback cb : shadow.getFakeSurfaceHolder().getCallbacks()) {
            hs.addCallback(cb);
        }
        Field holder = ShadowSurfaceView.class.getDeclaredField("fakeSurfaceHolder");
        holder.setAccessible(true);
        holder.set(shadow, hs);
        for (SurfaceHolder.Callback cb : new ArrayList<>(hs.getCallbacks())) {
            cb.surfaceCreated(hs);
            cb.surfaceChanged(hs, PixelFormat.RGBA_8888, hs.w, hs.h);
        }
        return hs;
    }

    private void takeSurface(SurfaceView sv) {
        release(surfaces.remove(sv));
    }

    /** A surface taken back: its callbacks are told, and its reader closed. */
    private static void release(HostSurface hs) {
        for (SurfaceHolder.Callback cb : new ArrayList<>(hs.getCallbacks())) {
            cb.surfaceDestroyed(hs);
        }
        hs.reader.close();
    }

    /** The window's surfaces, in the order the compositor stacks them (media, media overlay, on top; then drawing order). */
    private List<SurfaceView> surfacesOf(View root) throws Exception {
        List<SurfaceView> out = new ArrayList<>();
        inDrawingOrder(root, out);
        out.sort(java.util.Comparator.comparingInt(AppHost::subLayer));
        return out;
    }

    private void inDrawingOrder(View v, List<SurfaceView> out) {
        if (v instanceof SurfaceView && surfaces.containsKey(v) && surfaces.get(v).picture != null) {
            out.add((SurfaceView) v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                inDrawingOrder(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static int subLayer(SurfaceView sv) {
        try {
            Field f = SurfaceView.class.getDeclaredField("mSubLayer");
            f.setAccessible(true);
            return f.getInt(sv);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when a surface of the window shows another picture than when the window was last drawn. */
    private boolean newPicture(View root) throws Exception {
        for (SurfaceView sv : surfacesOf(root)) {
            if (surfaces.get(sv).summary() != surfaces.get(sv).shownSummary) {
                return true;
            }
        }
        return false;
    }

    /**
     * The window as the compositor shows it: the pictures posted to its surfaces below the window (holes punched
     * through it where each SurfaceView is, as SurfaceView does once its surface is drawn) and those on top above it.
     */
    private Bitmap compose(View root) throws Exception {
        List<SurfaceView> list = surfacesOf(root);
        Field drawn = SurfaceView.class.getDeclaredField("mDrawFinished");
        drawn.setAccessible(true);
        for (SurfaceView sv : list) {
            drawn.setBoolean(sv, true);
        }
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        boolean windowDrawn = false;
        for (SurfaceView sv : list) {
            if (!windowDrawn && subLayer(sv) >= 0) {
                c.drawBitmap(window, 0, 0, null);
                windowDrawn = true;
            }
            HostSurface hs = surfaces.get(sv);
            int[] at = new int[2];
            sv.getLocationInWindow(at);
            c.drawBitmap(hs.picture, new Rect(0, 0, hs.w, hs.h), new Rect(at[0], at[1], at[0] + hs.w, at[1] + hs.h), null);
            hs.shownSummary = hs.summary();
        }
        if (!windowDrawn) {
            c.drawBitmap(window, 0, 0, null);
        }
        return b;
    }

    /** The view of that id name in the window: the app's id, else Android's (e.g. a dialog's button1). */
    private View find(View root, String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        return root.findViewById(res != 0 ? res : app.getResources().getIdentifier(id, "id", "android"));
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() throws Exception {
        Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
        Object global = wmg.getMethod("getInstance").invoke(null);
        Field f = wmg.getDeclaredField("mViews");
        f.setAccessible(true);
        synchronized (global) {
            return new ArrayList<>((List<View>) f.get(global));
        }
    }
}
