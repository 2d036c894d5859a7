package com.wh2007.conf.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.core.SdkContext;
import app.draw.DrawTool;
import app.media.manager.VideoMediaManager;
import app.pages.PageCache;
import app.pages.WhiteboardManager;
import app.welvotia.session.WelvoTiaManagerImpl;
import app.net.channel.NetChannel;
import app.net.util.KeyPacker;
import app.net.util.OrientationDetector;
import app.net.util.ProtoBuffer;

import com.wh2007.conf.inter.IConfEventListener;
import com.wh2007.conf.inter.MediaStreamListener;
import com.wh2007.conf.inter.NetStreamCallback;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.fileshare.FileShare;
import com.wh2007.fileshare.FileShareManager;
import com.wh2007.fileshare.inter.IFileShareCallback;
import com.wh2007.hardware.impl.CameraInfo;
import com.wh2007.hardware.impl.CameraManager2;
import com.wh2007.hardware.inter.CameraCore;
import com.wh2007.hardware.inter.ILocalEventSink;
import com.wh2007.hardware.inter.ITakePhotoCallback;
import com.wh2007.expose.model.RoomAttribute;
import com.wh2007.include.WHError;
import com.wh2007.include.info.Attender;
import com.wh2007.include.data.StreamInfo;
import com.wh2007.include.info.RoomAttr;
import com.wh2007.media.inter.MediaEncoder;
import com.wh2007.media.stream.EncodeTask;
import com.wh2007.media.videocore.RenderAdapter;
import com.wh2007.media.videocore.VideoCore;
import com.wh2007.network.model.NetTestResult;
import com.wh2007.open.utils.LoggerUtil;
import com.wh2007.welvotia.inter.WelvoTiaInitConfig;
import com.wh2007.welvotia.mark.MarkParser;
import com.wh2007.welvotia.sscore.WelvoTiaAdapter;
import com.wh2007.welvotia.sscore.WelvoTiaCore;
import com.wh2007.whiteboard.inter.IWhiteboardSender;

import java.io.File;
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
 * After a join, one data channel of each kind (1 audio, 2 whiteboard, 3 screen, 4 file,
 * 5 video; index 0) is opened to the same server and attached to the login with 266.
 * <p>
 * The address the app passes can be overridden with the system properties conf.host and
 * conf.port.
 */
public class ConfManager implements NetStreamCallback, MediaStreamListener, MediaEncoder,
        ILocalEventSink, IWhiteboardSender, IFileShareCallback, WelvoTiaInitConfig {
    private static final String TAG = "ConfManager";

    private static volatile ConfManager instance;

    private boolean started = false;

    private volatile IConfEventListener eventListener;

    private NetConfSession session;
    private ConfRoomManager roomManager;
    private CameraManager2 camera;
    private volatile VideoMediaManager media;
    private WhiteboardManager whiteboard;
    private FileShareManager fileShare;
    private WelvoTiaManagerImpl welvoTia;
    private final java.util.List<FileShare> fileShares = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int boardCount = 0;
    private int fileCount = 0;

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
        OrientationDetector.init(application);
    }

    /** The app's debug switch turns on the SDK's logging; SdkContext's own debug mode encodes without decoding or drawing. */
    public static void setDebug(boolean debug) {
        SdkContext.setTestMode(debug);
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
        VideoCore.setLoadLimit((short) load);
    }

    /** 0 = software encoder, otherwise hardware. */
    public static void setEncoderPriorityType(int type) {
        EncodeTask.setSharedMode((short) type);
    }

    /** 0 = software decoder, otherwise hardware. */
    public static void setDecoderPriorityType(int type) {
        VideoCore.setDecodeMode((short) type);
        WelvoTiaCore.setDecoderType((short) type);
    }

    public synchronized void startConf() {
        if (started) return;
        session = new NetConfSession();
        session.init(this);
        roomManager = new ConfRoomManager();
        roomManager.setCallback(this);
        camera = new CameraManager2();
        camera.initial(this);
        whiteboard = new WhiteboardManager();
        whiteboard.initial(this);
        fileShare = new FileShareManager();
        fileShare.initial(this);
        welvoTia = new WelvoTiaManagerImpl();
        welvoTia.initial(this);
        started = true;
    }

    public synchronized void stopConf() {
        if (!started) return;
        started = false;
        authenticated = false;
        joined = false;
        joinPending = false;
        roomId = 0;
        stopMedia();
        session.close();
        roomManager.release();
        camera.unInitial();
        whiteboard.unInitial();
        fileShare.unInitial();
        welvoTia.unInitial();
        OrientationDetector.destroy();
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
        stopMedia();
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

    /** Runs call on the current room's controller, which stays locked meanwhile; none when not in a room. */
    private <T> T inRoom(java.util.function.Function<ConfRoomController, T> call, T none) {
        ConfRoomController ctl = roomManager.findRoom(roomId);
        try {
            return ctl != null ? call.apply(ctl) : none;
        } finally {
            roomManager.unlockRoom();
        }
    }

    public AttenderInfo getAttenderByID(long userId) {
        if (!started) return null;
        return inRoom(ctl -> ctl.getAttenderInfo(userId), null);
    }

    public ArrayList<AttenderInfo> getAttenderList() {
        if (!started) return new ArrayList<>();
        return inRoom(ctl -> ctl.getAllAttenders(), new ArrayList<AttenderInfo>());
    }

    public RoomAttribute getRoomAttribute() {
        if (!started) return null;
        return inRoom(ctl -> new RoomAttribute(ctl.getLocalUser()), null);
    }

    // ---------------------------------------------------------------- room requests

    /** Asks to speak (own audio); the answer comes as onTryMakeASpeaker. */
    public void tryMakeASpeaker() {
        inRoom(ctl -> ctl.sendVideoOpen(selfId, selfId), null);
    }

    public void cancelSpeaker(long userId) {
        inRoom(ctl -> ctl.sendAudioQuery(selfId, userId), null);
    }

    /** Asks to share the screen; the answer comes as onTryMakeAScrSharer. */
    public void tryMakeAScrSharer() {
        inRoom(ctl -> ctl.sendMuteRequest(selfId, selfId), null);
    }

    public void cancelScrSharer() {
        inRoom(ctl -> ctl.sendUnmuteRequest(selfId, selfId), null);
    }

    /** Subscribes to a user's video; the answer comes as onQueryVideo. */
    public void queryVideo(long userId, byte index) {
        inRoom(ctl -> ctl.queryVideo(userId, index), null);
    }

    public void releaseVideo(long userId, byte index) {
        inRoom(ctl -> ctl.releaseVideo(userId, index, true), null);
    }

    // ---------------------------------------------------------------- screen share

    public boolean isScrSharing() {
        return getWelvoTiaID() != 0;
    }

    /** The own screen-share session (own user id) while sharing, else 0. */
    public long getWelvoTiaID() {
        return started ? welvoTia.getWelvoTiaID() : 0;
    }

    public int stopWelvoTia() {
        return welvoTia.stopWelvoTia();
    }

    public int pauseWelvoTia() {
        return welvoTia.pauseWelvoTia();
    }

    public int continueWelvoTia() {
        return welvoTia.continueWelvoTia();
    }

    /** Asks the user for the screen; the activity hands the answer to onStartScreenRecord. */
    public int startWelvoTia(Activity activity, int requestCode, int width, int height, int fps, int videoSize) {
        return welvoTia.startWelvoTia(activity, requestCode, width, height, fps, videoSize);
    }

    /** The shared screen of another attender, for a WHWelvoTiaLayout; null when none is shared. */
    public WelvoTiaAdapter getWelvoTiaAdapter() {
        return started ? welvoTia.getWelvoTiaAdapter() : null;
    }

    /** Sends a mark drawn on the shared screen to the room (327, content 1); they get onRelayProtocolOnRemoteMark. */
    public int sendMark(DrawTool mark) {
        ProtoBuffer bb = MarkParser.buildMarkData(selfId, mark, welvoTia.getWelvoTiaRemoteScale());
        return inRoom(ctl -> ctl.sendCastMessage((short) 1, bb.getBuffer(), bb.getPosition(), null, true), (int) WHError.errNeedJoinRoom);
    }

    /** The answer to the screen-capture request (request code 2007) the share asked for. */
    public int onStartScreenRecord(int resultCode, Intent data) {
        return welvoTia.onStartScreenRecord(resultCode, data);
    }

    // ---------------------------------------------------------------- whiteboard and file share

    /** Opens a blank board of this user's (4002); every attender gets it as 45605 (4003) and this side serves its pages. */
    public long createWhiteboard(String title, int pages, int width, int height) {
        long id = KeyPacker.packKey(selfId, (byte) 2, (byte) ++boardCount);
        whiteboard.preOpenWhiteboard(id, pages);
        inRoom(ctl -> ctl.sendChatMessage(selfId, id, title, KeyPacker.packShorts(height, width), KeyPacker.packShorts(65534, 65534)), null);
        return id;
    }

    /** A whiteboard's pages for a WhiteboardLayout (the download starts); null while unknown. */
    public PageCache getWhiteboardAdapter(long id) {
        return started ? whiteboard.getWhiteboardAdapter(id) : null;
    }

    /** Shares an own file with the room (9000); every attender gets it as 45901 (9001) and this side uploads it. */
    public int uploadFile(File file) {
        return inRoom(ctl -> ctl.sendJoinRequest(selfId, KeyPacker.packKeyWithLong(selfId, (byte) 7, ++fileCount),
                file.length(), file.getPath(), file.getName(), true), (int) WHError.errNeedJoinRoom);
    }

    /** The files shared in the room (45901). */
    public ArrayList<FileShare> getFileShareList() {
        return new ArrayList<>(fileShares);
    }

    /** Downloads a shared file to dir + name (dir ends with a separator). */
    public int fileShareDownload(FileShare share, String dir, String name) {
        return fileShare.fileShareDownload(share, dir, name);
    }

    // WelvoTiaInitConfig: screen-share traffic and events.

    @Override
    public int writeData(int code, int len, byte[] data) {
        return handleData(code, len, data);
    }

    @Override
    public int configure(char ch, short index, short cmd, byte[] data, int len, boolean vbr) {
        return session.sendPacketByHandle(ch, index, cmd, data, len, vbr);
    }

    /** Written where every room packet carries the room id. */
    @Override
    public int getFrameRate() {
        return roomId;
    }

    private void onRoomLeft() {
        stopMedia();
        for (char type = 1; type <= 5; type++) {
            session.closeHandle(type, (short) 0);
        }
        joined = false;
        joinPending = false;
        roomId = 0;
        fileShares.clear();
        roomManager.closeRoom();
        // A later reconnect logs in again instead of rejoining.
        session.setLogin(userName, password);
    }

    // ---------------------------------------------------------------- media and camera

    private void startMedia() {
        VideoMediaManager m = new VideoMediaManager();
        m.initial(this);
        media = m;
    }

    private void stopMedia() {
        VideoMediaManager m = media;
        media = null;
        if (m != null) m.unInitial();
    }

    public RenderAdapter getRenderAdapter(long userId, byte index) {
        VideoMediaManager m = media;
        return m != null ? m.getRenderAdapter(userId, index) : null;
    }

    public ArrayList<CameraInfo> getCameraList() {
        return started ? camera.getCameraList() : new ArrayList<CameraInfo>();
    }

    /** Opens a camera; the result comes as onCameraOpen. */
    public int startCamera(CameraInfo info) {
        return camera.startCamera(info);
    }

    public int stopCamera(int cameraId, int cameraType) {
        CameraCore core = camera.getCameraCore();
        try {
            return core != null ? core.stopPreview(cameraId, cameraType) : WHError.errNoCameraManager;
        } finally {
            camera.releaseCameraCore();
        }
    }

    public int takePhoto(int cameraId, int cameraType, boolean repeat, int interval, ITakePhotoCallback callback) {
        CameraCore core = camera.getCameraCore();
        try {
            return core != null ? core.takePhoto(cameraId, cameraType, repeat, interval, callback) : WHError.errNoCameraManager;
        } finally {
            camera.releaseCameraCore();
        }
    }

    public int stopTakePhoto(int cameraId, int cameraType) {
        CameraCore core = camera.getCameraCore();
        try {
            return core != null ? core.queryState(cameraId, cameraType) : WHError.errNoCameraManager;
        } finally {
            camera.releaseCameraCore();
        }
    }

    public int getCameraVideoSize(int cameraId, int cameraType) {
        CameraCore core = camera.getCameraCore();
        try {
            return core != null ? core.closeCamera(cameraId, cameraType) : WHError.errNoCameraManager;
        } finally {
            camera.releaseCameraCore();
        }
    }

    public ArrayList<Integer> getCameraVideoSizeList(int cameraId, int cameraType) {
        CameraCore core = camera.getCameraCore();
        try {
            return core != null ? core.listResolutions(cameraId, cameraType) : new ArrayList<Integer>();
        } finally {
            camera.releaseCameraCore();
        }
    }

    public int changeCameraVideoSize(int cameraId, int cameraType, int sizeIndex) {
        CameraCore core = camera.getCameraCore();
        try {
            return core != null ? core.configure(cameraId, cameraType, sizeIndex) : WHError.errNoCameraManager;
        } finally {
            camera.releaseCameraCore();
        }
    }

    public int closeAudio() {
        VideoMediaManager m = media;
        return m != null ? m.closeAudio() : WHError.errNeedJoinRoom;
    }

    public int restartAudio() {
        VideoMediaManager m = media;
        return m != null ? m.restartAudio() : WHError.errNeedJoinRoom;
    }

    /** 1 while own video is sent. */
    public int getVideoStatus() {
        VideoMediaManager m = media;
        return m != null ? m.getVideoStatus() : 0;
    }

    public int setVideoStatus(int status) {
        VideoMediaManager m = media;
        return m != null ? m.setVideoStatus(status) : WHError.errNeedJoinRoom;
    }

    /** Channel 3 microphone, 4 speaker: 0 while muted. */
    public int getAudioStatus(int channel) {
        VideoMediaManager m = media;
        return m != null ? m.getAudioInfo(channel) : 1;
    }

    public int setAudioStatus(int channel, int on) {
        VideoMediaManager m = media;
        return m != null ? m.setAudioInfo(channel, on) : WHError.errNeedJoinRoom;
    }

    // ILocalEventSink: camera frames go to the encoder, camera events to the app.

    @Override
    public void onHandlerLocalData(int hardType, int hardIndex, byte[] data, int size, int len, int format, boolean isKey, int pkgDts) {
        VideoMediaManager m = media;
        if (m != null) m.onHandlerLocalData(hardType, hardIndex, data, size, len, format, isKey, pkgDts);
    }

    @Override
    public void onHandleLocalPdu(int event, byte[] data, int len) {
        ProtoBuffer bb = new ProtoBuffer(data, len, true);
        if (event == 47004) {
            final short status = (short) bb.readInt();
            final int id = bb.readInt();
            final int type = bb.readInt();
            post(new Event() {
                @Override
                public void fire(IConfEventListener l) {
                    l.onCameraOpen(status, id, type);
                }
            });
        } else if (event == 47006 || event == 47007) {
            final short status = bb.readShort();
            final int id = bb.readInt();
            final int type = bb.readInt();
            final boolean attached = event == 47006;
            post(new Event() {
                @Override
                public void fire(IConfEventListener l) {
                    if (attached) {
                        l.onCameraAttach(status, id, type);
                    } else {
                        l.onCameraDetach(status, id, type);
                    }
                }
            });
        }
    }

    // MediaEncoder: what the media manager sends and reports.

    @Override
    public int getStatus() {
        return roomId;
    }

    @Override
    public int encode(char ch, short index, short cmd, byte[] data, int len, boolean key) {
        return session.sendPacketByHandle(ch, index, cmd, data, len, key);
    }

    @Override
    public int encodeWithInfo(char ch, short index, short cmd, byte[] data, int len, boolean key, StreamInfo streamInfo) {
        return session.sendPacketWithCallback(ch, index, cmd, data, len, key, streamInfo);
    }

    @Override
    public int encodeFrame(int code, int len, byte[] data) {
        return handleData(code, len, data);
    }

    @Override
    public boolean isLocked(long ssrc) {
        return false;
    }

    @Override
    public boolean isExpired(long ssrc) {
        return false;
    }

    // IWhiteboardSender and IFileShareCallback: module traffic and module events.

    @Override
    public int sendData(char what, short flags, short obj, byte[] data, int dlen, boolean more) {
        return session.sendPacketByHandle(what, flags, obj, data, dlen, more);
    }

    @Override
    public int sendMark(int code, int len, byte[] data) {
        return handleData(code, len, data);
    }

    @Override
    public int sendPacket(char channel, short index, short cmd, byte[] data, int length, boolean reliable) {
        return session.sendPacketByHandle(channel, index, cmd, data, length, reliable);
    }

    @Override
    public int onData(int code, int len, byte[] data) {
        return data == null ? 0 : handleData(code, len, data);
    }

    @Override
    public int cancel(long handle) {
        return 0;
    }

    @Override
    public int checkState() {
        return joined ? 1 : 0;
    }

    @Override
    public long getSessionId() {
        return selfId;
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
        // The data channel command (type) may send again.
        if (command == 5) {
            VideoMediaManager m = media;
            if (m != null) m.onSend(param);
        } else if (command == 2) {
            whiteboard.onSend(param);
        } else if (command == 4) {
            fileShare.onSend(param);
        } else if (command == 3) {
            welvoTia.onSend(param);
        }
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
    public int handleDataWithLength(int target, int code, byte[] data, int len) {
        // Module notifications: target 0 media, 1 screen share, 2 file share, 3 whiteboard.
        switch (target) {
            case 0: {
                VideoMediaManager m = media;
                return m != null ? m.onNotification(code, data, len) : 0;
            }
            case 1:
                return welvoTia.onNotification(code, data, len);
            case 2:
                return fileShare.onNotification(code, data, len);
            case 3:
                return whiteboard.onNotification(code, data, len);
            default:
                return 0;
        }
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
                case 45240:
                case 45241: {
                    final short status = bb.readShort();
                    final long user = bb.readLong();
                    final long key = bb.readLong();
                    final long owner = KeyPacker.rebuildKey(key);
                    final boolean start = code == 45240;
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            if (start) {
                                l.onTryMakeAScrSharer(status, user, owner, "");
                            } else {
                                l.onTryCancelScrSharer(status, user, owner);
                            }
                        }
                    });
                    break;
                }
                case 45901: {
                    bb.readInt();
                    bb.readLong();
                    long key = bb.readLong();
                    String path = bb.readString(false);
                    String name = bb.readString(false);
                    long size = bb.readLong();
                    fileShares.add(new FileShare(KeyPacker.rebuildKey(key), KeyPacker.low24Bits(key), name, path, size, bb.readLong(), 0, bb.readBool()));
                    break;
                }
                case 65000: {
                    final long user = bb.readLong();
                    if (bb.readShort() != 1) break;
                    final DrawTool mark = MarkParser.parse(bb, welvoTia.getWelvoTiaRecordScale());
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            l.onRelayProtocolOnRemoteMark(user, mark);
                        }
                    });
                    break;
                }
                case 47009: {
                    final short state = (short) bb.readInt();
                    if (state < 0) {
                        post(new Event() {
                            @Override
                            public void fire(IConfEventListener l) {
                                l.onWelvoTiaError(state);
                            }
                        });
                    }
                    break;
                }
                case 47010: {
                    final short what = (short) bb.readInt();
                    final String path = bb.readString(false);
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            l.onSaveWelvoTiaMark(what, path);
                        }
                    });
                    break;
                }
                case 47017:
                case 47018:
                case 47019: {
                    final short status = bb.readShort();
                    final int which = code;
                    post(new Event() {
                        @Override
                        public void fire(IConfEventListener l) {
                            if (which == 47017) {
                                l.onAudioStart(status);
                            } else if (which == 47018) {
                                l.onAudioRestart(status);
                            } else {
                                l.onAudioClose(status);
                            }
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
            for (char type = 1; type <= 5; type++) {
                session.openHandle(host, port, type, (short) 0);
            }
            startMedia();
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
