// Stand-in for the chat server of the on-duty police (the "familySocketServer" WebSocket endpoint),
// which can't be had here. Built on the served Java-WebSocket server; listens on 127.0.0.1 only,
// at the port of the setting "chat.port" (0 = any free port).
//
// Families connect to /remote/familySocketServer?FCID=<phone>. On connect the server sends
// {"chatHistory":[...],"polices":[...]}: the stored messages of that FCID, oldest last (the app
// reverses them), and the police on duty. A family frame "FCID_msg_admin_msg_<text>_msg_..." is
// stored and relayed to every police connection; with none online the family gets
// {"message":"_sys_..."} (offline notice). Police connect to /remote/policeSocketServer?PID=<name>
// (which puts them on duty while connected) and send "<name>_msg_<FCID>_msg_<text>"; the server
// stores it and hands it to that family as {"message":"<name>_msg_<FCID>_msg_<text>_msg_..."}.
package standin.chat;

import com.google.gson.Gson;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChatServer extends WebSocketServer {

    private static final String SEP = "_msg_";
    private final Gson gson = new Gson();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failed;
    /** Messages per FCID, oldest first. */
    private final Map<String, List<Map<String, String>>> history = new HashMap<>();
    /** Police on duty who are not connected (set by addPolice). */
    private final Set<String> dutyRoster = new LinkedHashSet<>();
    private final Map<WebSocket, String> families = new LinkedHashMap<>();
    private final Map<WebSocket, String> police = new LinkedHashMap<>();
    private int nextId = 1;

    public ChatServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts on the port of the setting "chat.port" and waits until it listens (throws its error when it can't); "chat.duty" names police on duty. */
    public static ChatServer startFromSetting() throws Exception {
        ChatServer server = new ChatServer(Integer.getInteger("chat.port", 0));
        for (String name : System.getProperty("chat.duty", "").split(",")) {
            if (!name.trim().isEmpty()) server.addPolice(name.trim());
        }
        server.start();
        server.started.await(10, TimeUnit.SECONDS);
        if (server.failed != null) {
            throw server.failed;
        }
        return server;
    }

    public int boundPort() {
        return getPort();
    }

    /** Puts a police name on the duty list even while not connected (offline). */
    public synchronized void addPolice(String name) {
        dutyRoster.add(name);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    private static String query(ClientHandshake handshake, String key) {
        String uri = handshake.getResourceDescriptor();
        int q = uri.indexOf('?');
        if (q < 0) return null;
        for (String pair : uri.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) return pair.substring(eq + 1);
        }
        return null;
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path.startsWith("/remote/familySocketServer")) {
            String fcid = query(handshake, "FCID");
            if (fcid == null) {
                conn.close(1008, "FCID missing");
                return;
            }
            families.put(conn, fcid);
            List<Map<String, String>> list = new ArrayList<>(history.getOrDefault(fcid, new ArrayList<>()));
            Collections.reverse(list);
            Map<String, Object> frame = new LinkedHashMap<>();
            frame.put("chatHistory", list);
            frame.put("polices", onDuty());
            conn.send(gson.toJson(frame));
        } else if (path.startsWith("/remote/policeSocketServer")) {
            String pid = query(handshake, "PID");
            police.put(conn, pid == null ? "admin" : pid);
        } else {
            conn.close(1008, "unknown path");
        }
    }

    private List<String> onDuty() {
        Set<String> names = new LinkedHashSet<>(dutyRoster);
        names.addAll(police.values());
        return new ArrayList<>(names);
    }

    private void store(String fcid, String sender, String receiver, String text) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(nextId++));
        m.put("type", "friend");
        m.put("sender", sender);
        m.put("receiver", receiver);
        m.put("msg", text);
        m.put("status", "1");
        m.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        history.computeIfAbsent(fcid, k -> new ArrayList<>()).add(m);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        String[] parts = message.split(SEP, -1);
        if (families.containsKey(conn)) {
            String fcid = families.get(conn);
            if (parts.length < 3) return;
            store(fcid, fcid, parts[1], parts[2]);
            if (police.isEmpty()) {
                Map<String, String> notice = new HashMap<>();
                notice.put("message", "admin" + SEP + fcid + SEP + "_sys_" + SEP + "offline");
                conn.send(gson.toJson(notice));
                return;
            }
            for (WebSocket p : police.keySet()) p.send(message);
        } else if (police.containsKey(conn)) {
            if (parts.length < 3) return;
            String name = police.get(conn);
            String fcid = parts[1];
            store(fcid, name, fcid, parts[2]);
            Map<String, String> out = new HashMap<>();
            out.put("message", name + SEP + fcid + SEP + parts[2] + SEP
                    + "/remote/static/common/images/flat-avatar.png" + SEP + "friend" + SEP + name + SEP + "NAN");
            for (Map.Entry<WebSocket, String> e : families.entrySet()) {
                if (e.getValue().equals(fcid)) e.getKey().send(gson.toJson(out));
            }
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        families.remove(conn);
        police.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server's own error (it can't listen): startFromSetting throws it
            failed = ex;
            started.countDown();
        }
    }
}
