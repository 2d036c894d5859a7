/*
 * Stand-in for the push service's server (the real one can't be had here): the push SDK's stand-in
 * (com.igexin.sdk.PushManager) connects to it and is given a client id; an app server (the backend stand-in)
 * pushes a message to a client id through it. Listens on 127.0.0.1 only, port -Dpush.port (0 = a free one).
 * Lines of UTF-8 text: a device sends "REGISTER", gets "CID <id>", then "MSG <payload>" for each push to it;
 * an app server sends "PUSH <id> <payload>" and gets "OK" (handed to the device) or "OFFLINE".
 */
package standin.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {

    private final Map<String, PrintWriter> devices = new ConcurrentHashMap<>();
    private ServerSocket server;

    public static void main(String[] args) throws IOException {
        PushServer s = new PushServer();
        s.start(Integer.getInteger("push.port", 0));
        System.out.println("push stand-in on 127.0.0.1:" + s.getPort());
    }

    /** Starts listening; port 0 picks a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "push-standin").start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "push-standin-accept");
        t.start();
        return getPort();
    }

    public void stop() throws IOException {
        server.close();
        for (PrintWriter device : devices.values()) device.close();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve(Socket s) {
        String cid = null;
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.split(" ", 3);
                if (w[0].equals("REGISTER")) {
                    cid = UUID.randomUUID().toString().replace("-", "");
                    devices.put(cid, out);
                    out.println("CID " + cid);
                    System.out.println("[push stand-in] device registered: client id " + cid);
                } else if (w[0].equals("PUSH") && w.length == 3) {
                    PrintWriter device = devices.get(w[1]);
                    if (device != null) device.println("MSG " + w[2]);
                    out.println(device != null ? "OK" : "OFFLINE");
                }
            }
        } catch (IOException gone) {
            // the other side closed
        } finally {
            if (cid != null) devices.remove(cid);
        }
    }
}
