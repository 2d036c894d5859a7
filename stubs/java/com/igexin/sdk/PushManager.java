/*
 * Stand-in for the push SDK's entry point, PushManager (the SDK and its push service can't be had here): only
 * the members the app calls. initialize() connects to the push service's stand-in (standin.push.PushServer) at
 * 127.0.0.1, port -Dpush.port (nothing happens when it is not set), and hands the client id it is given and each
 * message pushed to it to the app's GTIntentService, started on the main thread as the SDK starts it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private volatile Class<? extends GTIntentService> service;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Integer port = Integer.getInteger("push.port");
        if (port == null) {
            return;
        }
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        Thread t = new Thread(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                OutputStream out = s.getOutputStream();
                out.write("REGISTER\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    String[] w = line.split(" ", 2);
                    Intent got = w[0].equals("CID") ? new Intent().putExtra(GTIntentService.CLIENT_ID, w[1])
                            : new Intent().putExtra(GTIntentService.PAYLOAD, w[1].getBytes(StandardCharsets.UTF_8));
                    main.post(() -> app.startService(got.setClass(app, service)));
                }
            } catch (IOException gone) {
                // the push service is gone: nothing more comes
            }
        }, "push-sdk");
        t.setDaemon(true);
        t.start();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userService) {
        service = userService;
    }
}
