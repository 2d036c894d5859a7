package com.wh2007.conf.impl;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import app.core.SdkContext;
import app.net.channel.NetChannel;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.conf.inter.IConfEventListener;
import com.wh2007.conf.inter.MediaStreamListener;
import com.wh2007.conf.inter.NetStreamCallback;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.expose.model.RoomAttribute;
import com.wh2007.include.WHError;
import com.wh2007.include.info.Attender;
import com.wh2007.include.info.RoomAttr;
import com.wh2007.network.model.NetTestResult;
import com.wh2007.open.utils.LoggerUtil;

import java.util.ArrayList;

/**
 * The SDK's facade: the app's single entry to the conference (login, rooms, media, screen share)
 * and the source of its IConfEventListener events.
 * <p>
 * Requests the tree has no builder for, sent on the signalling channel in the protocol's
 * request N / reply N+1 form: 264 logout [i64 token]; 303 join [i32 roomId][str password]
 * (reply 304); 306 leave [i32 roomId] (reply 307, the leaver's own "attender left");
 * 352 server time [i32 roomId] (reply 353 [i32 roomId][i64 time ms][i64 state]).
 * <p>
 * The address the app passes can be overridden with the system properties conf.host and
 * conf.port.
 */
public class ConfManager implements NetStreamCallback, MediaStreamListener {
    private static final String TAG = "ConfManager";

    private static volatile ConfManager instance;

    private static int decoderTaskLoad = 2;
    private static int encoderPriorityType = 1;
    private static int decoderPriorityType = 1;

    private boolean started = false;

    private volatile IConfEventListener eventListener;

    private NetConfSession session;
    private ConfRoomManager roomManager;

    private volatile String host = "";
    private volatile int port = 0;
    private volatile String userName = "";
    private volatile String password = "";
    /** Logged in on the signalling channel (263 status 0). */
    private volatile boolean authenticated = false;
    /** Own user id: the login token (263) and the id of the join result (304). */
    private volatile long selfId = 0;
    /** Room asked for by joinRoom; 0 when none. */
    private volatile int roomId = 0;
    /** 304 accepted, waiting for the room's attender list (313) before reporting the join. */
    private volatile boolean joinPending = false;
    private volatile boolean joined = false;

    public static void install(Application application) {
        SdkContext.init(application);
    }

    public static void setDebug(boolean debug) {
        SdkContext.setDebug(debug);
    }

    public static ConfManager getInstance() {
        if (instance == null) {
            synchronized (ConfManager.class) {
                if (instance == null) instance = new ConfManager();
            }
        }
        return instance;
    }

    /** Number of concurrent decoders (1..3). */
    public static void setDecoderTaskLoad(int load) {
        decoderTaskLoad = load;
    }

    /** 0 = software encoder, otherwise hardware. */
    public static void setEncoderPriorityType(int type) {
        encoderPriorityType = type;
    }

    /** 0 = software decoder, otherwise hardware. */
    public static void setDecoderPriorityType(int type) {
        decoderPriorityType = type;
    }

    public synchronized void startConf() {
        if (started) return;
        session = new NetConfSession();
        session.init(this);
        roomManager = new ConfRoomManager();
        roomManager.setCallback(this);
        started = true;
    }

    public synchronized void stopConf() {
        if (!started) return;
        started = false;
        authenticated = false;
        joined = false;
        joinPending = false;
        session.close();
        roomManager.release();
    }

    /**
     * Registers the one listener that receives every conference event (the activity in front
     * registers itself when it resumes). Events are delivered on the main thread; null stops
     * delivery.
     */
    public void setEventListener(IConfEventListener listener) {
        this.eventListener = listener;
    }

    // ---------------------------------------------------------------- session

    /** Connects and logs in; the result comes as onAuthenticated(status). */
    public void authenticate(String user, String pwd, String addr, int port) {
        startConf();
        this.host = System.getProperty("conf.host", addr);
        this.port = Integer.getInteger("conf.port", port);
        this.userName = user == null ? "" : user;
        this.password = pwd == null ? "" : pwd;
        if (authenticated && session.getHandle('\0', (short) 0) != -1) {
            post(new Event() {
                @Override
                public void fire(IConfEventListener l) {
                    l.onAuthenticated(WHError.errSuccess);
                }
            });
            return;
        }
        session.closeHandle((char) 0xFF, (short) 0);
        session.setLogin(this.userName, this.password);
        if (session.openHandle(this.host, this.port, '\0', (short) 0) == -1) {
            post(new Event() {
                @Override
                public void fire(IConfEventListener l) {
                    l.onAuthenticated(WHError.errParamerror);
                }
            });
        }
    }

    /** Logs out and closes every connection. */
    public void disAuthenticate() {
        if (!started) return;
        byte[] data = new byte[16];
        ProtoBuffer bb = new ProtoBuffer(data, data.length, false);
        bb.writeLong(session.getToken());
        session.sendPacketByHandle('\0', (short) 0, (short) 264, data, bb.getPosition(), false);
        authenticated = false;
        joined = false;
        joinPending = false;
        roomId = 0;
        roomManager.closeRoom();
        session.closeHandle((char) 0xFF, (short) 0);
        session.reset();
    }

    /** Joins a room; the result comes as onJoinConfRoom(status, roomId, ownId, ownInfo). */
    public void joinRoom(final int roomId, String pwd) {
        if (!started || !authenticated) {
            post(new Event() {
                @Override
                public void fire(IConfEventListener l) {
                    l.onJoinConfRoom(WHError.errNotconnected, roomId, 0, null);
                }
            });
            return;
        }
        RoomAttr attr = new RoomAttr();
        attr.setKind(roomId);
        roomManager.getOrCreateRoom(attr);
        this.roomId = roomId;
        joined = false;
        joinPending = false;
        String text = pwd == null ? "" : pwd;
        byte[] data = new byte[text.length() * 3 + 16];
        ProtoBuffer bb = new ProtoBuffer(data, data.length, false);
        bb.writeInt(roomId);
        bb.writeString(text, false);
        final int ret = session.sendPacketByHandle('\0', (short) 0, (short) 303, data, bb.getPosition(), true);
        if (ret != 0) {
            post(new Event() {
                @Override
                public void fire(IConfEventListener l) {
                    l.onJoinConfRoom((short) ret, roomId, 0, null);
                }
            });
        }
    }

    /** Leaves the room; the own onLeaveConfRoom follows. */
    public void leaveConfRoom() {
        if (!started || roomId == 0) return;
        byte[] data = new byte[8];
        ProtoBuffer bb = new ProtoBuffer(data, data.length, false);
        bb.writeInt(roomId);
        int ret = session.sendPacketByHandle('\0', (short) 0, (short) 306, data, bb.getPosition(), true);
        if (ret != 0) {
            // No server to answer: the room is left locally.
            final long self = selfId;
            final AttenderInfo info = getAttenderByID(self);
            onRoomLeft();
            post(new Event() {
                @Override
                public void fire(IConfEventListener l) {
                    l.onLeaveConfRoom(WHError.errSuccess, self, info);
                }
            });
        }
    }

    /** Asks for the server time; the answer comes as onGetSrvTime(ms). */
    public void getSrvTime() {
        if (!started) return;
        byte[] data = new byte[8];
        ProtoBuffer bb = new ProtoBuffer(data, data.length, false);
        bb.writeInt(roomId);
        session.sendPacketByHandle('\0', (short) 0, (short) 352, data, bb.getPosition(), false);
    }

    public long getID() {
        return selfId;
    }

    public AttenderInfo getAttenderByID(long userId) {
        if (!started) return null;
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            return ctl != null ? ctl.getAttenderInfo(userId) : null;
        } finally {
            roomManager.unlockRoom();
        }
    }

    public ArrayList<AttenderInfo> getAttenderList() {
        if (!started) return new ArrayList<>();
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            return ctl != null ? ctl.getAllAttenders() : new ArrayList<AttenderInfo>();
        } finally {
            roomManager.unlockRoom();
        }
    }

    public RoomAttribute getRoomAttribute() {
        if (!started) return null;
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            return ctl != null ? new RoomAttribute(ctl.getLocalUser()) : null;
        } finally {
            roomManager.unlockRoom();
        }
    }

    // ---------------------------------------------------------------- room requests

    /** Asks to speak (own audio); the answer comes as onTryMakeASpeaker. */
    public void tryMakeASpeaker() {
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            if (ctl != null) ctl.sendVideoOpen(selfId, selfId);
        } finally {
            roomManager.unlockRoom();
        }
    }

    public void cancelSpeaker(long userId) {
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            if (ctl != null) ctl.sendAudioQuery(selfId, userId);
        } finally {
            roomManager.unlockRoom();
        }
    }

    /** Asks to share the screen; the answer comes as onTryMakeAScrSharer. */
    public void tryMakeAScrSharer() {
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            if (ctl != null) ctl.sendMuteRequest(selfId, selfId);
        } finally {
            roomManager.unlockRoom();
        }
    }

    public void cancelScrSharer() {
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            if (ctl != null) ctl.sendUnmuteRequest(selfId, selfId);
        } finally {
            roomManager.unlockRoom();
        }
    }

    /** Subscribes to a user's video; the answer comes as onQueryVideo. */
    public void queryVideo(long userId, byte index) {
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            if (ctl != null) ctl.queryVideo(userId, index);
        } finally {
            roomManager.unlockRoom();
        }
    }

    public void releaseVideo(long userId, byte index) {
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            if (ctl != null) ctl.releaseVideo(userId, index, true);
        } finally {
            roomManager.unlockRoom();
        }
    }

    private void onRoomLeft() {
        joined = false;
        joinPending = false;
        roomId = 0;
        roomManager.closeRoom();
        // A later reconnect logs in again instead of rejoining.
        session.setLogin(userName, password);
    }

    // ---------------------------------------------------------------- events to the app

    /** Runs event on the main thread against the listener registered at that moment. */
    interface Event {
        void fire(IConfEventListener listener);
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    void post(final Event event) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                IConfEventListener l = eventListener;
                if (l != null) event.fire(l);
            }
        });
    }

    // ---------------------------------------------------------------- NetStreamCallback

    @Override
    public int sendPacket(short streamId, short flags, byte[] data, int offset) {
        // A packet received on streamId: room traffic goes to the room manager.
        return roomManager.dispatchPacket(streamId, flags, data, offset);
    }

    @Override
    public int sendControl(short streamId, char command, short param) {
        return 0;
    }

    @Override
    public int attachStream(NetChannel sa) {
        // A connection went away.
        roomManager.sendRoomRequest(sa);
        if (sa.getFlag() == '\0') {
            boolean wasOnline = authenticated;
            authenticated = false;
            if (joined || joinPending) {
                onRoomLeft();
            }
            if (wasOnline) {
                post(new Event() {
                    @Override
                    public void fire(IConfEventListener l) {
                        l.onNetworkError(WHError.errDisconnect, (short) 0, (short) 0);
                    }
                });
            }
        }
        return 0;
    }

    @Override
    public int attachStreamWithMode(NetChannel sa, int mode) {
        // The login/attach result (263) or a failed connect; mode is the status as unsigned.
        final short status = (short) mode;
        if (sa.getFlag() != '\0') {
            return 0;
        }
        if (status == 0) {
            selfId = sa.getTimestamp();
            authenticated = true;
        } else {
            authenticated = false;
            final short sock = sa.getStatus();
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (started && session.getHandle('\0', (short) 0) == sock) {
                        session.closeHandle('\0', (short) 0);
                    }
                }
            });
        }
        post(new Event() {
            @Override
            public void fire(IConfEventListener l) {
                l.onAuthenticated(status);
            }
        });
        return 0;
    }

    @Override
    public int setChannel(int streamId, short mode) {
        LoggerUtil.e(TAG, new String[]{"send failed (" + streamId + ") cmd " + mode});
        return 0;
    }

    @Override
    public int reportNetTest(final ArrayList<NetTestResult> attenders) {
        post(new Event() {
            @Override
            public void fire(IConfEventListener l) {
                l.onNetTestResult(WHError.errSuccess, attenders);
            }
        });
        return 0;
    }

    // ---------------------------------------------------------------- MediaStreamListener

    @Override
    public NetChannel getStream(short streamId) {
        return session.getChannel(streamId);
    }

    @Override
    public void closeStream(short streamId) {
        session.releaseSession(streamId);
    }

    @Override
    public int sendFrame(char command, short len, short channel, byte[] data, int offset, boolean compress) {
        return session.sendPacketByHandle(command, len, channel, data, offset, compress);
    }

    @Override
    public int handleDataWithLength(int length, int streamId, byte[] recvBuffer, int recvLen) {
        // Module notifications (target 0 media, 1 screen share, 2 file share, 3 whiteboard).
        return 0;
    }

    @Override
    public long getTimestamp() {
        return selfId;
    }

    @Override
    public int handleData(int code, int len, byte[] data) {
        try {
            ProtoBuffer bb = new ProtoBuffer(data, len, true);
            switch (code) {
                case 45200:
                    onJoinResult(bb);
                    break;
                case 45203:
                    if (joinPending) {
                        joinPending = false;
                        joined = true;
                        final int room = roomId;
                        final long self = selfId;
                        final AttenderInfo info = getAttenderByID(self);
                        post(new Event() {
                            @Override
                            public void fire(IConfEventListener l) {
                                l.onJoinConfRoom(WHError.errSuccess, room, self, info);
                            }
                        });
                    }
                    break;
                case 45202: {
                    Attender attender = new Attender();
                    bb.readStruct(attender);
                    final long id = attender.getAttenderId();
                    if (id == selfId) break;
                    final int room = roomId;
                    final AttenderInfo info = new AttenderInfo(attender);
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            l.onJoinConfRoom(WHError.errSuccess, room, id, info);
                        }
                    });
                    break;
                }
                case 45201: {
                    final long id = bb.readLong();
                    final short reason = bb.readShort();
                    AttenderInfo known = null;
                    if (bb.readBool()) {
                        Attender attender = new Attender();
                        bb.readStruct(attender);
                        known = new AttenderInfo(attender);
                    }
                    final AttenderInfo info = known;
                    if (id == selfId) {
                        onRoomLeft();
                    }
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            l.onLeaveConfRoom(reason, id, info);
                        }
                    });
                    break;
                }
                case 45205: {
                    Attender attender = new Attender();
                    bb.readStruct(attender);
                    final long id = attender.getAttenderId();
                    final AttenderInfo info = new AttenderInfo(attender);
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            l.onUpdateAttenderInfo(id, info);
                        }
                    });
                    break;
                }
                case 45204:
                case 45211: {
                    final long key = bb.readLong();
                    final short result = bb.readShort();
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            l.onQueryVideo(result, KeyPacker.rebuildKey(key), (byte) KeyPacker.low24Bits(key));
                        }
                    });
                    break;
                }
                case 45207: {
                    bb.readLong();
                    final long key = bb.readLong();
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            l.onReleaseVideo(WHError.errSuccess, KeyPacker.rebuildKey(key), (byte) KeyPacker.low24Bits(key));
                        }
                    });
                    break;
                }
                case 45217:
                case 45218: {
                    final short status = bb.readShort();
                    final long user = bb.readLong();
                    final long key = bb.readLong();
                    final boolean make = code == 45217;
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            if (make) {
                                l.onTryMakeASpeaker(status, user, KeyPacker.rebuildKey(key));
                            } else {
                                l.onTryCancelSpeaker(status, user, KeyPacker.rebuildKey(key));
                            }
                        }
                    });
                    break;
                }
                case 45278: {
                    bb.readShort();
                    bb.readInt();
                    final long time = bb.readLong();
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            l.onGetSrvTime(time);
                        }
                    });
                    break;
                }
                case 45502: {
                    final short status = bb.readShort();
                    final int room = bb.readInt();
                    bb.readLong();
                    RoomAttr attr = new RoomAttr();
                    bb.readStruct(attr);
                    final RoomAttribute attribute = new RoomAttribute(attr);
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            l.onUpdateRoomAttr(status, 0, room, attribute);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void onJoinResult(ProtoBuffer bb) {
        final int room = bb.readInt();
        final short err = bb.readShort();
        final long id = bb.readLong();
        if (err == 0) {
            selfId = id;
            session.setConference(session.getConfName(), room);
            joinPending = true;
            return;
        }
        roomManager.closeRoom();
        roomId = 0;
        post(new Event() {
            @Override
            public void fire(IConfEventListener l) {
                l.onJoinConfRoom(err, room, id, null);
            }
        });
    }
}
