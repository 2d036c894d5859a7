package standin.log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the SDK's log upload server (WHLog.uploadLog / LogUploader), on 127.0.0.1 only.
 * POST /Open/Vendor/getuploadtoken (form application=upload, username, userpwd) hands out an
 * access_token when the account matches its setting; POST /Open/Vendor/android_upload (multipart:
 * access_token, whserver, version, username, file part "file") takes one upload per token and keeps
 * it, printing a line for each (user, bytes, the zip's entries). Run: java -Dlog.port=N [-Dlog.user=..]
 * [-Dlog.password=..] standin.log.LogServer; point the app at it with -Dlog.host=127.0.0.1:N.
 */
public class LogServer {

    /** One received upload: the form fields and the file part. */
    public static class Upload {
        public final Map<String, String> fields;
        public final String fileName;
        public final byte[] file;

        Upload(Map<String, String> fields, String fileName, byte[] file) {
            this.fields = fields;
            this.fileName = fileName;
            this.file = file;
        }
    }

    private final String user;
    private final String password;
    private final Set<String> tokens = new HashSet<>();
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private HttpServer server;

    public LogServer(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Open/Vendor/getuploadtoken", this::token);
        server.createContext("/Open/Vendor/android_upload", this::upload);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public List<Upload> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private void token(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "{\"error\":\"POST only\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!"upload".equals(form.get("application")) || !user.equals(form.get("username"))
                || !password.equals(form.get("userpwd"))) {
            reply(ex, 401, "{\"error\":\"bad credentials\"}");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (tokens) {
            tokens.add(token);
        }
        reply(ex, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":600}");
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            reply(ex, 400, "{\"error\":\"multipart POST expected\"}");
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> fields = new HashMap<>();
        String[] fileName = new String[1];
        byte[] file = parseMultipart(body, type.substring(b + 9).trim(), fields, fileName);
        boolean known;
        synchronized (tokens) {
            // A token is good for one upload.
            known = tokens.remove(fields.get("access_token"));
        }
        if (!known) {
            reply(ex, 403, "{\"error\":\"invalid access_token\"}");
            return;
        }
        if (file == null || fileName[0] == null || !fields.containsKey("username")) {
            reply(ex, 400, "{\"error\":\"file and username required\"}");
            return;
        }
        uploads.add(new Upload(fields, fileName[0], file));
        System.out.println("[log stand-in] upload of " + fields.get("username") + ", " + fileName[0] + " " + file.length
                + " bytes: " + entries(file));
        reply(ex, 200, "{\"code\":0,\"size\":" + file.length + "}");
    }

    /** The names of the zip's entries (the log files uploaded). */
    private static List<String> entries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /** Fills fields with the text parts, returns the bytes of the part named "file". */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> fields, String[] fileName) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name");
            String fname = attr(head, "filename");
            if ("file".equals(name) && fname != null) {
                file = data;
                fileName[0] = fname;
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static String attr(String head, String key) {
        String k = " " + key + "=\"";
        int i = head.indexOf(k);
        if (i < 0) {
            k = ";" + key + "=\"";
            i = head.indexOf(k);
        }
        if (i < 0) {
            return null;
        }
        int end = head.indexOf('"', i + k.length());
        return end < 0 ? null : head.substring(i + k.length(), end);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        LogServer s = new LogServer(System.getProperty("log.user", "androidlog"),
                System.getProperty("log.password", "YOUR_UPLOAD_PASSWORD"));
        int port = s.start(Integer.getInteger("log.port", 0));
        System.out.println("log stand-in on 127.0.0.1:" + port);
    }
}
