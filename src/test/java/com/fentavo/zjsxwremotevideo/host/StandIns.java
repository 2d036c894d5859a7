package com.fentavo.zjsxwremotevideo.host;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts every stand-in server found in stubs/java/standin/&lt;name&gt;/ on 127.0.0.1.
 * Convention: a top-level class of package standin.&lt;name&gt; with {@code public static void main(String[])}
 * (or a {@code public static startFromSetting()}) is a server; it listens on the port of the setting
 * "&lt;name&gt;.port". A port not set is given a free one here. Once they listen, the app-side settings
 * that point the app at them are filled in (unless set on the command line).
 */
public final class StandIns {

    private StandIns() {
    }

    /** Returns the names of the stand-ins started. */
    public static List<String> startAll() throws Exception {
        List<String> started = new ArrayList<>();
        URL root = StandIns.class.getClassLoader().getResource("standin");
        if (root == null || !"file".equals(root.getProtocol())) {
            return started;
        }
        File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
        if (dirs == null) {
            return started;
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            String name = dir.getName();
            File[] classes = dir.listFiles((d, f) -> f.endsWith(".class") && !f.contains("$"));
            if (classes == null) {
                continue;
            }
            Arrays.sort(classes);
            for (File f : classes) {
                Class<?> c = Class.forName("standin." + name + "." + f.getName().replace(".class", ""));
                Method m = entry(c);
                if (m == null) {
                    continue;
                }
                String portKey = name + ".port";
                if (System.getProperty(portKey) == null) {
                    System.setProperty(portKey, String.valueOf(freePort()));
                }
                run(c.getName(), m);
                waitListening(Integer.getInteger(portKey));
                System.out.println("[host] stand-in " + name + " (" + c.getSimpleName() + ") on 127.0.0.1:" + System.getProperty(portKey));
                started.add(name);
            }
        }
        pointAppAt(started);
        return started;
    }

    private static Method entry(Class<?> c) {
        for (Method m : c.getMethods()) {
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            if (isStatic && m.getName().equals("main") && Arrays.equals(m.getParameterTypes(), new Class<?>[]{String[].class})) {
                return m;
            }
        }
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getName().equals("startFromSetting") && m.getParameterCount() == 0) {
                return m;
            }
        }
        return null;
    }

    private static void run(String name, Method m) throws Exception {
        Object[] args = m.getParameterCount() == 0 ? new Object[0] : new Object[]{new String[0]};
        if (m.getName().equals("main")) {
            // a main may block: each runs on its own daemon thread
            Exception[] failed = new Exception[1];
            Thread t = new Thread(() -> {
                try {
                    m.invoke(null, args);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }, "standin-" + name);
            t.setDaemon(true);
            t.start();
            // one that can't start (its port taken) stops the start with its error
            t.join(2000);
            if (failed[0] != null) {
                throw new IllegalStateException("stand-in " + name + " can't start", failed[0].getCause());
            }
        } else {
            try {
                m.invoke(null, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new IllegalStateException("stand-in " + name + " can't start", e.getCause());
            }
        }
    }

    private static void pointAppAt(List<String> started) {
        if (started.contains("backend")) {
            setDefault("backend.url", "http://127.0.0.1:" + System.getProperty("backend.port"));
            setDefault("backend.update", "http://127.0.0.1:" + System.getProperty("backend.port") + "/updateinfo.xml");
        }
        if (started.contains("chat")) {
            setDefault("backend.ws", "ws://127.0.0.1:" + System.getProperty("chat.port"));
        }
        if (started.contains("log")) {
            // pom.xml gives the tests log.host=127.0.0.1:9 (nowhere); the start points the app at its own stand-in
            if ("127.0.0.1:9".equals(System.getProperty("log.host"))) {
                System.clearProperty("log.host");
            }
            setDefault("log.host", "127.0.0.1:" + System.getProperty("log.port"));
        }
        if (started.contains("conf")) {
            setDefault("conf.host", "127.0.0.1");
        }
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
        System.out.println("[host] " + key + "=" + System.getProperty(key));
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    private static void waitListening(int port) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        System.out.println("[host] nothing listens on 127.0.0.1:" + port);
    }
}
