package com.fentavo.zjsxwremotevideo.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.backend.BackendServer;

/**
 * Test helper: starts the backend stand-in on 127.0.0.1 before each test and stops it after. The app's
 * endpoint constants are fixed when CommonNetWorkConfig loads, so the port is picked once and handed over
 * as -Dbackend.url before that happens: any test that makes the app call its backend uses this rule, created
 * before any code touches CommonNetWorkConfig.
 */
public class BackendRule extends ExternalResource {
    /** One port per JVM: a sandbox's class loader that loads this class again reuses the port already set. */
    static final int PORT = System.getProperty("backend.url", "").matches("http://127\\.0\\.0\\.1:\\d+")
            ? Integer.parseInt(System.getProperty("backend.url").replaceAll(".*:", "")) : freePort();

    static {
        System.setProperty("backend.url", "http://127.0.0.1:" + PORT);
    }

    public BackendServer server;

    @Override
    protected void before() throws IOException {
        server = new BackendServer();
        server.start(PORT);
        // as on a device, there is an external storage (LoginActivity asks Environment.isExternalStorageManager())
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("external");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** A request to the stand-in's app API (/remote/a/phone/app/<api>) as another party makes it: form POST, JSON reply as a map. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> post(String api, String token, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(server.url() + "/remote/a/phone/app/" + api)
                .header("token", token == null ? "" : token).post(form.build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return new Gson().fromJson(r.body().string(), Map.class);
        }
    }

    /** Runs the main looper (where replies are delivered) until the condition holds, at most 30 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Text of the last toast shown (the app's ToastUtils puts it in a view of its own). */
    public static String latestToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return null;
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text != null ? text : findText(t.getView());
    }

    private static String findText(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String s = findText(g.getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            s.setReuseAddress(true);
            return s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
