/*
 * Stand-in for the conference server the SDK connects to (the real one can't be had here).
 * Listens on 127.0.0.1 only, port from the constructor, -Dconf.port or 6501. Speaks the SDK's
 * TCP protocol: [u16 length][u16 cmd][payload], little-endian, 254 fragments both ways;
 * handshake 258/259, login 262/263 (body decrypted with the inverse of TextCodec/CryptoUtil),
 * rejoin 270, attach 266, keep-alive 260/261, logout 264, join 303/304 (+313 list, 310 to the
 * others), leave 306/307, server time 352/353, speaker 315/316 318/319, video 321/322 324/325,
 * screen sharer 336/337 339/340, messages 327/328 342/343, room attributes 358/359, whiteboard
 * opened 4002/4003, file shared 9000/9001, file asked for 9053/9052, speed-test
 * echo 5/6, and relays media/whiteboard/file/screen packets to the other attenders of the room.
 */
package standin.conf;

import app.net.util.CryptoUtil;
import app.net.util.ProtoBuffer;
import app.net.util.TextCodec;

import com.wh2007.include.info.Attender;
import com.wh2007.include.info.RoomAttr;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

public class ConfServer {
    public static final int DEFAULT_PORT = 6501;

    private static final int ERR_ROOM_PWD = -5488;
    private static final int ERR_ROOM_LOCKED = -5472;
    private static final int ERR_ROOM_FULL = -5492;
    private static final int ERR_NOT_FOUND = -5494;
    private static final int ERR_DATA = -5484;
    private static final int ERR_PARAM = -5510;
    private static final int ERR_SHARING = -4132;
    private static final int ERR_SPEAKERS = -5424;

    private final int requestedPort;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;

    private final Object lock = new Object();
    private final List<Conn> conns = new ArrayList<>();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<Integer, Room> rooms = new HashMap<>();
    private short nextConnId = 1;
    private long nextUserId = 1001;
    private int markKeys = 0;
    /** Rooms nobody declared are made on first join, open, ending this many minutes later. */
    private final long autoRoomMinutes = Long.getLong("conf.roomMinutes", 60L);

    public ConfServer() {
        this(Integer.getInteger("conf.port", DEFAULT_PORT));
    }

    public ConfServer(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        ConfServer server = args.length > 0 ? new ConfServer(Integer.parseInt(args[0])) : new ConfServer();
        server.start();
        System.out.println("conference stand-in on 127.0.0.1:" + server.getPort());
    }

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        running = true;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "conf-standin-accept");
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every connection (clients see the server go away). */
    public synchronized void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        List<Conn> copy;
        synchronized (lock) {
            copy = new ArrayList<>(conns);
        }
        for (Conn c : copy) c.close();
    }

    /** Declares a room: password (null = any), locked flag, end time in epoch seconds. */
    public void addRoom(int id, String name, String password, boolean locked, long endSeconds) {
        synchronized (lock) {
            Room room = new Room(id, name, password);
            room.locked = locked;
            room.endSeconds = endSeconds;
            rooms.put(id, room);
        }
    }

    public void setRoomLocked(int id, boolean locked) {
        synchronized (lock) {
            Room room = rooms.get(id);
            if (room != null) room.locked = locked;
        }
    }

    /** User names of the attenders now in the room. */
    public List<String> getAttenderNames(int id) {
        return getAttenderNames(id, 0);
    }

    /** User names of the attenders in the room whose data channel of that type (1 audio .. 5 video) is attached; 0: all. */
    public List<String> getAttenderNames(int id, int channelType) {
        List<String> names = new ArrayList<>();
        synchronized (lock) {
            Room room = rooms.get(id);
            if (room != null) {
                for (User u : room.members.values()) {
                    if (channelType == 0 || u.channels.containsKey(channelType << 16)) names.add(u.name);
                }
            }
        }
        return names;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                final Conn conn;
                synchronized (lock) {
                    conn = new Conn(socket, nextConnId++);
                    conns.add(conn);
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        conn.readLoop();
                    }
                }, "conf-standin-conn-" + conn.id);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    // ------------------------------------------------------------------ model

    static class Room {
        final int id;
        final String name;
        final String password;
        boolean locked;
        long beginSeconds = System.currentTimeMillis() / 1000;
        long endSeconds;
        int maxAttenders = 16;
        int maxSpeakers = 16;
        final LinkedHashMap<Long, User> members = new LinkedHashMap<>();
        final List<Long> speakers = new ArrayList<>();
        long sharer = 0;
        final RoomAttr attr = new RoomAttr();

        Room(int id, String name, String password) {
            this.id = id;
            this.name = name;
            this.password = password;
        }

        RoomAttr toAttr() {
            RoomAttr a = new RoomAttr();
            a.mergeFrom(attr);
            a.setKind(id);
            a.setName(name);
            a.setRank(locked ? 1 : 0);
            a.setScore(maxAttenders);
            a.setIndex(maxSpeakers);
            a.setStartTime(beginSeconds);
            a.setEndTime(endSeconds);
            return a;
        }
    }

    static class User {
        final long id;
        final String name;
        final long joinTime = System.currentTimeMillis() / 1000;
        Conn signalling;
        /** Attached channels by type << 16 | index. */
        final Map<Integer, Conn> channels = new HashMap<>();
        Room room;

        User(long id, String name) {
            this.id = id;
            this.name = name;
        }

        Attender toAttender() {
            Attender a = new Attender();
            a.setAttenderId(id);
            a.setJoinTime(joinTime);
            a.setName(name);
            a.setAccount(name);
            a.setRole((byte) 0);
            return a;
        }

        Conn channelFor(int type, int index) {
            Conn c = channels.get(type << 16 | index);
            return c != null ? c : signalling;
        }
    }

    // ------------------------------------------------------------------ connection

    class Conn {
        final Socket socket;
        final short id;
        final OutputStream out;
        int type = -1;
        int index = 0;
        long serverTime;
        User user;
        private final Map<Integer, ByteArrayOutputStream> fragments = new HashMap<>();
        private final Map<Integer, Integer> fragmentNext = new HashMap<>();
        private int fragmentMark = (int) System.nanoTime();

        Conn(Socket socket, short id) throws IOException {
            this.socket = socket;
            this.id = id;
            this.out = socket.getOutputStream();
        }

        void readLoop() {
            try {
                InputStream in = socket.getInputStream();
                while (running) {
                    int len = readU16(in);
                    if (len < 2) throw new IOException("bad length " + len);
                    byte[] frame = readFully(in, len);
                    int cmd = (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8;
                    byte[] payload = new byte[len - 2];
                    System.arraycopy(frame, 2, payload, 0, payload.length);
                    if (cmd == 254) {
                        onFragment(payload);
                    } else {
                        handle((short) cmd, payload);
                    }
                }
            } catch (IOException e) {
                // closed
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                close();
                onClosed(this);
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private void onFragment(byte[] p) {
            ProtoBuffer bb = new ProtoBuffer(p, p.length, true);
            int mark = bb.readInt();
            short realCmd = bb.readShort();
            int total = bb.readByte() & 0xFF;
            int idx = bb.readByte() & 0xFF;
            Integer next = fragmentNext.get(mark);
            if (idx == 0) {
                fragments.put(mark, new ByteArrayOutputStream());
            } else if (next == null || next != idx) {
                fragments.remove(mark);
                fragmentNext.remove(mark);
                return;
            }
            fragments.get(mark).write(p, bb.getPosition(), p.length - bb.getPosition());
            fragmentNext.put(mark, idx + 1);
            if (idx == total - 1) {
                byte[] whole = fragments.remove(mark).toByteArray();
                fragmentNext.remove(mark);
                handle(realCmd, whole);
            }
        }

        /** Sends one packet; payloads above 65531 bytes go out as 254 fragments. */
        void send(int cmd, byte[] data, int length) {
            try {
                synchronized (out) {
                    if (length > 65531) {
                        int chunk = 65521;
                        int count = (length + chunk - 1) / chunk;
                        int mark = ++fragmentMark;
                        for (int i = 0; i < count; i++) {
                            int n = Math.min(chunk, length - i * chunk);
                            byte[] head = new byte[8];
                            ProtoBuffer hb = new ProtoBuffer(head, head.length, false);
                            hb.writeInt(mark);
                            hb.writeShort((short) cmd);
                            hb.writeByte((byte) count);
                            hb.writeByte((byte) i);
                            writeFrame(254, head, 8, data, i * chunk, n);
                        }
                    } else {
                        writeFrame(cmd, data, length, null, 0, 0);
                    }
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        private void writeFrame(int cmd, byte[] a, int aLen, byte[] b, int bOff, int bLen) throws IOException {
            int len = 2 + aLen + bLen;
            byte[] head = {(byte) len, (byte) (len >> 8), (byte) cmd, (byte) (cmd >> 8)};
            out.write(head);
            if (aLen > 0) out.write(a, 0, aLen);
            if (bLen > 0) out.write(b, bOff, bLen);
        }

        void send(int cmd, Packet p) {
            send(cmd, p.bytes(), p.length());
        }

        private void handle(short cmd, byte[] p) {
            ProtoBuffer bb = new ProtoBuffer(p, p.length, true);
            switch (cmd) {
                case 258: {
                    bb.readShort();
                    type = bb.readByte() & 0xFF;
                    index = bb.readShort();
                    serverTime = System.currentTimeMillis();
                    send(259, new Packet().s(id).l(serverTime));
                    break;
                }
                case 260:
                    send(261, new byte[0], 0);
                    break;
                case 261:
                case 2:
                    break;
                case 5:
                    send(6, p, p.length);
                    break;
                case 262:
                case 270:
                case 266:
                    onLogin(cmd, bb);
                    break;
                default:
                    synchronized (lock) {
                        onRequest(this, cmd, p, bb);
                    }
                    break;
            }
        }

        private void onLogin(short cmd, ProtoBuffer bb) {
            byte[] plain;
            try {
                int n = bb.readInt();
                byte[] cipher = new byte[n];
                bb.readBytes(cipher, n);
                String time = Long.toString(serverTime);
                byte[] key = new TextCodec().encode(time.getBytes(), time.length()).getBytes();
                plain = CryptoUtil.decrypt(key, cipher, 16);
            } catch (Exception e) {
                send(263, new Packet().s(ERR_DATA));
                return;
            }
            ProtoBuffer body = new ProtoBuffer(plain, plain.length, true);
            synchronized (lock) {
                if (cmd == 262) {
                    String name = body.readString(false);
                    String pwd = new String(new TextCodec().decode(body.readString(false)));
                    if (name == null || name.isEmpty() || pwd.isEmpty()) {
                        send(263, new Packet().s(ERR_PARAM));
                        return;
                    }
                    User u = new User(nextUserId++, name);
                    u.signalling = this;
                    user = u;
                    users.put(u.id, u);
                    send(263, new Packet().s(0).l(u.id).str(name).i(0));
                } else if (cmd == 270) {
                    int roomId = body.readInt();
                    long token = body.readLong();
                    User u = users.get(token);
                    if (u == null) {
                        send(263, new Packet().s(ERR_NOT_FOUND));
                        return;
                    }
                    u.signalling = this;
                    user = u;
                    send(263, new Packet().s(0).l(u.id).str(u.name).i(0));
                    Room room = rooms.get(roomId);
                    if (room != null && u.room == null) join(u, room, room.password);
                } else {
                    body.readShort();
                    long token = body.readLong();
                    User u = users.get(token);
                    if (u == null) {
                        send(263, new Packet().s(ERR_DATA));
                        return;
                    }
                    user = u;
                    u.channels.put(type << 16 | index, this);
                    send(263, new Packet().s(0).l(u.id));
                    if (u.room != null) {
                        send(304, new Packet().i(u.room.id).s(0).l(u.id).str(u.room.name));
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ requests (under lock)

    private void onRequest(Conn conn, short cmd, byte[] p, ProtoBuffer bb) {
        User u = conn.user;
        if (u == null) return;
        int code = cmd & 0xFFFF;
        switch (code) {
            case 264:
                leave(u, 0);
                users.remove(u.id);
                conn.close();
                return;
            case 303: {
                int roomId = bb.readInt();
                String pwd = bb.readString(false);
                Room room = rooms.get(roomId);
                if (room == null) {
                    room = new Room(roomId, "room " + roomId, null);
                    room.endSeconds = System.currentTimeMillis() / 1000 + autoRoomMinutes * 60;
                    rooms.put(roomId, room);
                }
                join(u, room, pwd);
                return;
            }
            case 306:
                leave(u, 0);
                return;
            case 352: {
                int roomId = bb.readInt();
                conn.send(353, new Packet().i(roomId).l(System.currentTimeMillis()).l(0));
                return;
            }
            default:
                break;
        }
        Room room = u.room;
        if (room == null) return;
        switch (code) {
            case 315: {
                bb.readInt();
                bb.readLong();
                long key = bb.readLong();
                if (!room.speakers.contains(u.id) && room.speakers.size() >= room.maxSpeakers) {
                    u.signalling.send(316, new Packet().i(room.id).l(u.id).l(key).s(ERR_SPEAKERS));
                    return;
                }
                if (!room.speakers.contains(u.id)) room.speakers.add(u.id);
                toRoom(room, 316, new Packet().i(room.id).l(u.id).l(key).s(0));
                return;
            }
            case 318: {
                bb.readInt();
                bb.readLong();
                long key = bb.readLong();
                room.speakers.remove((Long) ownerOf(key));
                toRoom(room, 319, new Packet().i(room.id).l(u.id).l(key).s(0));
                return;
            }
            case 321: {
                bb.readInt();
                long self = bb.readLong();
                long key = bb.readLong();
                int result = room.members.containsKey(ownerOf(key)) ? 0 : ERR_NOT_FOUND;
                u.signalling.send(322, new Packet().i(room.id).l(self).l(key).s(result));
                // the owner is told its video is asked for, so it sends it (its own key gives 45211)
                User owner = room.members.get(ownerOf(key));
                if (owner != null && owner != u) owner.signalling.send(322, new Packet().i(room.id).l(owner.id).l(key).s(0));
                return;
            }
            case 324: {
                bb.readInt();
                long self = bb.readLong();
                long key = bb.readLong();
                u.signalling.send(325, new Packet().i(room.id).l(self).l(key));
                return;
            }
            case 336: {
                bb.readInt();
                bb.readLong();
                long key = bb.readLong();
                if (room.sharer != 0 && room.sharer != u.id) {
                    u.signalling.send(337, new Packet().i(room.id).l(u.id).l(key).s(ERR_SHARING));
                    return;
                }
                room.sharer = u.id;
                toRoom(room, 337, new Packet().i(room.id).l(u.id).l(key).s(0));
                // a moment later (the grant handled first) the sharer's screen channel is told to start sending
                final Conn screen = u.channels.get(3 << 16);
                final Packet go = new Packet().i(room.id).s(0).l(u.id).str(room.name);
                if (screen != null) new java.util.Timer(true).schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        screen.send(304, go);
                    }
                }, 300);
                return;
            }
            case 339: {
                bb.readInt();
                bb.readLong();
                long key = bb.readLong();
                if (room.sharer == u.id) room.sharer = 0;
                toRoom(room, 340, new Packet().i(room.id).l(u.id).l(key).s(0));
                return;
            }
            case 327: {
                bb.readInt();
                short content = bb.readShort();
                bb.readLong();
                boolean flag = bb.readBool();
                int n = bb.readInt();
                List<Long> targets = new ArrayList<>();
                Packet out = new Packet().i(room.id).s(content).l(u.id).b(flag).i(n);
                for (int i = 0; i < n; i++) {
                    long t = bb.readLong();
                    targets.add(t);
                    out.l(t);
                }
                out.raw(p, bb.getPosition(), p.length - bb.getPosition());
                for (User m : room.members.values()) {
                    if (m != u && (targets.isEmpty() || targets.contains(m.id))) m.signalling.send(328, out);
                }
                return;
            }
            case 342: {
                bb.readInt();
                short content = bb.readShort();
                bb.readLong();
                int n = bb.readInt();
                Packet out = new Packet().i(room.id).s(content).l(u.id).i(n).raw(p, bb.getPosition(), n);
                toOthers(room, u, 343, out);
                return;
            }
            case 4002: {
                // a whiteboard opened: [castId][board id][title][size][doc type] to everyone (4003)
                bb.readInt();
                Packet out = new Packet().i(room.id).l(bb.readLong()).l(bb.readLong()).str(bb.readString(false)).i(bb.readInt()).i(bb.readInt()).s(0);
                toRoom(room, 4003, out);
                return;
            }
            case 9000: {
                // a file shared: everyone hears it (9001), only its owner as its own file
                bb.readInt();
                long cast = bb.readLong();
                long key = bb.readLong();
                String path = bb.readString(false);
                String name = bb.readString(false);
                long size = bb.readLong();
                for (User m : room.members.values()) {
                    if (m.signalling != null) m.signalling.send(9001, new Packet().i(room.id).l(cast).l(key).str(path).str(name).l(size).l(0).b(m == u).s(0));
                }
                return;
            }
            case 9053: {
                // a download asked for: the owner is told to send from what the asker has (9052)
                long key = bb.readLong();
                bb.readBool();
                long received = bb.readLong();
                User owner = users.get(ownerOf(key));
                if (owner != null) owner.channelFor(4, 0).send(9052, new Packet().l(key).b(true).l(0).l(received).b(false));
                return;
            }
            case 45608: {
                // where a board's reader has it up to: the board's owner is told to send from there
                long board = bb.readLong();
                User owner = users.get(ownerOf(board));
                if (bb.readBool() || owner == null) return;
                byte[] resume = p.clone();
                resume[8] = 1;
                owner.channelFor(2, 0).send(45608, resume, resume.length);
                return;
            }
            case 358: {
                bb.readInt();
                bb.readLong();
                RoomAttr attr = new RoomAttr();
                bb.readStruct(attr);
                room.attr.mergeFrom(attr);
                if (!attr.isNull(16)) room.locked = attr.getRank() != 0;
                if (!attr.isNull(1024)) room.endSeconds = attr.getEndTime();
                toRoom(room, 359, new Packet().i(room.id).i(3).l(System.currentTimeMillis()).st(room.toAttr()));
                return;
            }
            default:
                break;
        }
        // Media, screen, whiteboard and file traffic goes on to the other attenders, on the
        // same kind of channel where they have one.
        boolean relay = (code >= 3000 && code <= 3999) || (code >= 5000 && code <= 5999)
                || (code >= 4000 && code <= 4999) || (code >= 9051 && code <= 9100)
                || (code >= 45600 && code <= 45800);
        if (relay) {
            // a whiteboard mark goes on with the server's 8-byte key for it
            if (code == 45613) {
                p = java.util.Arrays.copyOf(p, p.length + 8);
                ProtoBuffer.writeIntAt(p, p.length - 8, ++markKeys);
            }
            for (User m : room.members.values()) {
                if (m == u) continue;
                Conn c = m.channelFor(conn.type, conn.index);
                if (c != null) c.send(code, p, p.length);
            }
        }
    }

    private static long ownerOf(long key) {
        long hi = (key & 0xFFFFF00000000000L) >> 44;
        long lo = (key & 0x00000FFFF0000000L) >> 28;
        return hi << 32 | lo;
    }

    private void join(User u, Room room, String pwd) {
        int err = 0;
        if (room.locked) {
            err = ERR_ROOM_LOCKED;
        } else if (room.password != null && !room.password.equals(pwd)) {
            err = ERR_ROOM_PWD;
        } else if (room.members.size() >= room.maxAttenders && !room.members.containsKey(u.id)) {
            err = ERR_ROOM_FULL;
        }
        if (err != 0) {
            u.signalling.send(304, new Packet().i(room.id).s(err).l(u.id).str(room.name));
            return;
        }
        if (u.room != null && u.room != room) leave(u, 0);
        boolean fresh = !room.members.containsKey(u.id);
        u.room = room;
        room.members.put(u.id, u);
        u.signalling.send(304, new Packet().i(room.id).s(0).l(u.id).str(room.name).st(room.toAttr()));
        for (Conn c : u.channels.values()) {
            c.send(304, new Packet().i(room.id).s(0).l(u.id).str(room.name));
        }
        sendAttenderList(u, room);
        if (fresh) toOthers(room, u, 310, new Packet().i(room.id).st(u.toAttender()));
    }

    private void sendAttenderList(User u, Room room) {
        Packet list = new Packet().v(room.members.size());
        for (User m : room.members.values()) list.st(m.toAttender());
        list.l(0).str("");
        byte[] raw = list.bytes();
        int rawLen = list.length();
        Deflater deflater = new Deflater();
        deflater.setInput(raw, 0, rawLen);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            zipped.write(buf, 0, n);
        }
        deflater.end();
        byte[] z = zipped.toByteArray();
        u.signalling.send(313, new Packet().i(room.id).i(rawLen).raw(z, 0, z.length));
    }

    private void leave(User u, int reason) {
        Room room = u.room;
        if (room == null) return;
        Packet left = new Packet().i(room.id).l(u.id).s(reason);
        // The leaver hears it first (its own leave result), then the others.
        if (u.signalling != null) u.signalling.send(307, left);
        toOthers(room, u, 307, left);
        room.members.remove(u.id);
        room.speakers.remove(u.id);
        if (room.sharer == u.id) room.sharer = 0;
        u.room = null;
    }

    private void onClosed(Conn conn) {
        synchronized (lock) {
            conns.remove(conn);
            User u = conn.user;
            if (u == null) return;
            if (u.signalling == conn) {
                u.signalling = null;
                leave(u, 0);
                users.remove(u.id);
                for (Conn c : new ArrayList<>(u.channels.values())) c.close();
            } else {
                u.channels.values().remove(conn);
            }
        }
    }

    private void toRoom(Room room, int cmd, Packet p) {
        for (User m : room.members.values()) {
            if (m.signalling != null) m.signalling.send(cmd, p);
        }
    }

    private void toOthers(Room room, User u, int cmd, Packet p) {
        for (User m : room.members.values()) {
            if (m != u && m.signalling != null) m.signalling.send(cmd, p);
        }
    }

    // ------------------------------------------------------------------ wire helpers

    private static int readU16(InputStream in) throws IOException {
        int a = in.read();
        int b = in.read();
        if (a < 0 || b < 0) throw new EOFException();
        return a | b << 8;
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(buf, off, n - off);
            if (r < 0) throw new EOFException();
            off += r;
        }
        return buf;
    }

    /** A growing little-endian payload written with the SDK's ProtoBuffer. */
    static class Packet {
        private byte[] buf = new byte[256];
        private ProtoBuffer pb = new ProtoBuffer(buf, buf.length, false);

        private Packet room(int n) {
            if (pb.getPosition() + n > buf.length) {
                int pos = pb.getPosition();
                byte[] bigger = new byte[Math.max(buf.length * 2, pos + n + 64)];
                System.arraycopy(buf, 0, bigger, 0, pos);
                buf = bigger;
                pb = new ProtoBuffer(buf, buf.length, false);
                pb.transfer(0, pos, null);
            }
            return this;
        }

        Packet i(int v) { room(4); pb.writeInt(v); return this; }
        Packet s(int v) { room(2); pb.writeShort((short) v); return this; }
        Packet l(long v) { room(8); pb.writeLong(v); return this; }
        Packet b(boolean v) { room(1); pb.writeBool(v); return this; }
        Packet v(int v) { room(5); pb.writeVarInt(v); return this; }
        Packet str(String v) { room(v.length() * 3 + 5); pb.writeString(v, false); return this; }
        Packet raw(byte[] d, int off, int n) { room(n); if (n > 0) pb.transfer(0, n, d, off); return this; }
        Packet st(app.net.util.ProtoStruct s) {
            byte[] tmp = new byte[16384];
            ProtoBuffer t = new ProtoBuffer(tmp, tmp.length, false);
            t.writeStruct(s);
            return raw(tmp, 0, t.getPosition());
        }

        byte[] bytes() { return buf; }
        int length() { return pb.getPosition(); }
    }
}
