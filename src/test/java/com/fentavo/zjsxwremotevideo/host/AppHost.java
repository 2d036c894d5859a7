package com.fentavo.zjsxwremotevideo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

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
 * (child n of a bar); {@code long:id[/n]} long-presses; {@code id=text} types the text into it; {@code key:back}
 * presses the back key. A window a tap changed in place (a form's next step, a dialog's answer) is drawn again.
 * -Dhost.screen=<qualifiers> gives the device another screen (e.g. w360dp-h640dp). Settings: -Dhost.seconds (most
 * run time, default 40), -Dhost.quiet (stop after this many ms without a new screen, default 6000). The stand-in servers of stubs/java/standin
 * are started first (StandIns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        StandIns.startAll();
        OUT.mkdirs();
        // only this run's screens are left
        File[] old = OUT.listFiles((d, n) -> n.endsWith(".png"));
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        app = RuntimeEnvironment.getApplication();
        // the device's shared (external) storage
        ShadowEnvironment.addExternalDir("sdcard");
        screen();
        System.out.println("[host] application " + app.getClass().getName() + " created");
        start(launcherIntent(System.getProperty("entry", "family")));

        long end = System.currentTimeMillis() + Long.getLong("host.seconds", 40) * 1000;
        long quiet = Long.getLong("host.quiet", 6000);
        long last = System.currentTimeMillis();
        long tick = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            Thread.sleep(40);
            long now = System.currentTimeMillis();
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
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed |= start(next);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                finish(c);
                changed = true;
            }
        }
        changed |= screenshots();
        changed |= press();
        return changed;
    }

    private boolean start(Intent intent) throws Exception {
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
            if (shot.contains(root) || root.getWidth() <= 0 || root.getHeight() <= 0 || !root.isShown()) {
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
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[host] screen " + OUT.getPath() + "/" + name);
            changed = true;
            if (popup && !agreed && "WelcomeActivity".equals(owner) && !"false".equals(System.getProperty("host.agree"))) {
                View agree = root.findViewById(app.getResources().getIdentifier("sure_btn", "id", app.getPackageName()));
                if (agree != null) {
                    agreed = true;
                    System.out.println("[host] pressing the consent popup's agree button");
                    agree.performClick();
                }
            }
            String login = System.getProperty("host.login");
            if (!popup && !loggedIn && login != null && find(root, "et_phone") != null && find(root, "tv_login") != null) {
                loggedIn = true;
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
        View root = windows.get(0);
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
        } else {
            String[] typed = item.replaceFirst("^long:", "").split("=", 2);
            String[] idRow = typed[0].split("/");
            int res = app.getResources().getIdentifier(idRow[0], "id", app.getPackageName());
            View v = root.findViewById(res != 0 ? res : app.getResources().getIdentifier(idRow[0], "id", "android"));
            View target = v == null || idRow.length == 1 ? v : row(v, Integer.parseInt(idRow[1]));
            if (target == null || !v.isShown() || !v.isEnabled() || !target.getGlobalVisibleRect(new Rect())) {
                return false;
            }
            if (typed.length > 1) {
                ((TextView) v).setText(typed[1]);
            } else if (item.startsWith("long:")) {
                target.performLongClick();
            } else if (v instanceof AdapterView && target != v) {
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

    /** Row n of a list (RecyclerView, AdapterView) or child n of another group. */
    private static View row(View list, int n) {
        if (list instanceof RecyclerView) {
            RecyclerView.ViewHolder h = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
            return h == null ? null : h.itemView;
        }
        if (list instanceof AdapterView) {
            return ((AdapterView<?>) list).getChildAt(n - ((AdapterView<?>) list).getFirstVisiblePosition());
        }
        return list instanceof ViewGroup ? ((ViewGroup) list).getChildAt(n) : null;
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

    private View find(View root, String id) {
        return root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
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
