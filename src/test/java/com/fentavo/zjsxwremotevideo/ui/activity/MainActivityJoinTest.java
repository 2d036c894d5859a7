package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.JoinRoomBean;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.wh2007.conf.impl.ConfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.conf.ConfServer;

/** The video tab's login hands the meeting to MainActivity, which logs in, joins and opens the room. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJoinTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private ConfServer server;
    private ConfManager other;

    @Before
    public void setUp() throws Exception {
        // the device's H.264 codec the media side looks for
        app.media.manager.VideoMediaManagerTest.addAvcCodec();
        server = new ConfServer(0);
        server.start();
        System.setProperty("conf.port", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        ConfManager.getInstance().stopConf();
        if (other != null) other.stopConf();
        System.clearProperty("conf.port");
        server.stop();
    }

    private Intent joinThroughMain(String roomId) {
        return joinThroughMain(roomId, "m1");
    }

    /** The video tab's meeting handed to MainActivity.login. */
    private static void startJoin(String roomId, String meetId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the video tab, whose meeting info leads to the login
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        JoinRoomBean bean = new JoinRoomBean();
        bean.setUsername("js1001");
        bean.setAddr("127.0.0.1");
        bean.setRoomID(roomId);
        bean.setMeetInfoId(meetId);
        bean.setEndTimelong(1234L);
        main.login(bean);
    }

    /** Logs in and joins through MainActivity as the video tab does; returns RoomActivity's intent. */
    private Intent joinThroughMain(String roomId, String meetId) {
        startJoin(roomId, meetId);
        final Intent[] room = new Intent[1];
        BackendRule.await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(RoomActivity.class.getName())) room[0] = i;
            }
            return room[0] != null;
        });
        return room[0];
    }

    /** Runs the room screen's clock (its 1 s server-time loop) until the condition holds. */
    private static void runClock(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    /** The meeting from the video tab logs in, joins and opens the room screen. */
    @Test
    public void loginJoinsTheRoomAndOpensRoomActivity() throws Exception {
        Intent room = joinThroughMain("9001");
        assertEquals("m1", room.getStringExtra("meetInfoId"));
        assertEquals(1234L, room.getLongExtra("endTimelong", 0));
        assertEquals(java.util.Collections.singletonList("js1001"), server.getAttenderNames(9001));
    }

    /** The room screen asks the server time every second and closes at the room's end time. */
    @Test
    public void roomScreenClosesAtTheRoomsEndTime() throws Exception {
        server.addRoom(9002, "visit", null, false, System.currentTimeMillis() / 1000 + 2);
        Intent intent = joinThroughMain("9002");
        final RoomActivity room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        runClock(() -> "会议结束，3秒后自动退出".equals(BackendRule.latestToast()));
        runClock(room::isFinishing);
    }

    /** The conference server going away closes the room screen with the network message. */
    @Test
    public void roomScreenClosesWhenTheServerGoesAway() throws Exception {
        Intent intent = joinThroughMain("9003");
        final RoomActivity room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        server.stop();
        runClock(room::isFinishing);
        assertEquals("网络连接断开:请检查后重新进入会议室", BackendRule.latestToast());
    }

    /** One front camera, allowed; the SDK looks for cameras when it starts. */
    private static void oneFrontCamera() {
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ConfManager.getInstance().stopConf();
        ConfManager.getInstance().startConf();
    }

    /** A camera for the room screen; the detainee's side, a second client of the SDK, is in the room first. */
    private void otherAttenderIn(int roomId) throws InterruptedException {
        oneFrontCamera();
        other = new ConfManager();
        other.authenticate("zf2001", "pw", "127.0.0.1", server.getPort());
        runClock(() -> other.getID() != 0);
        other.joinRoom(roomId, "pw");
        runClock(() -> server.getAttenderNames(roomId).contains("zf2001"));
    }

    /** The other attender's video is asked for and shown big once this user speaks. */
    @Test
    public void roomScreenShowsTheOtherAttender() throws Exception {
        otherAttenderIn(9004);
        Intent intent = joinThroughMain("9004");
        final RoomActivity room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        final java.lang.reflect.Field shown = RoomActivity.class.getDeclaredField("mOtherID");
        shown.setAccessible(true);
        runClock(() -> {
            try {
                return shown.getLong(room) == other.getID();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(android.view.View.VISIBLE, room.findViewById(R.id.fl_small).getVisibility());
    }

    /** The share button's grant asks for the screen (2007); its frames reach the other attender; marks travel; a second tap ends it. */
    @Test
    public void shareButtonSharesTheScreenWithTheOtherAttender() throws Exception {
        // software codecs, the SDK's default
        com.wh2007.media.stream.EncodeTask.setSharedMode((short) 0);
        ConfManager.setDecoderPriorityType(0);
        otherAttenderIn(9009);
        com.wh2007.conf.impl.ConfManagerTest.Recorder seen = new com.wh2007.conf.impl.ConfManagerTest.Recorder();
        other.setEventListener(seen.listener);
        final RoomActivity room = Robolectric.buildActivity(RoomActivity.class, joinThroughMain("9009")).setup().get();
        ConfManager self = ConfManager.getInstance();

        room.findViewById(R.id.ll_share).performClick();
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] asks = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        runClock(() -> (asks[0] = shadowOf(room).getNextStartedActivityForResult()) != null && asks[0].requestCode == 2007);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = asks[0];
        // this host has no screen to give: the answer comes back as Android hands it in
        shadowOf(room).receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent());
        // the capture's pictures (I420), on the screen channel's send ticks, reach the other side's view
        java.lang.reflect.Method getCore = app.welvotia.session.WelvoTiaManagerImpl.class.getDeclaredMethod("getCore");
        getCore.setAccessible(true);
        java.lang.reflect.Field share = ConfManager.class.getDeclaredField("welvoTia");
        share.setAccessible(true);
        final com.wh2007.welvotia.sscore.WelvoTiaCore core = (com.wh2007.welvotia.sscore.WelvoTiaCore) getCore.invoke(share.get(self));
        final byte[] i420 = new byte[64 * 48 * 3 / 2];
        java.util.Arrays.fill(i420, (byte) 120);
        runClock(() -> {
            core.onFrameData(i420.clone(), i420.length, 64, 2, 48, false);
            self.sendControl((short) 0, (char) 3, (short) 0);
            return other.getWelvoTiaAdapter() != null && other.getWelvoTiaAdapter().getData("test") != null;
        });
        com.wh2007.welvotia.widget.WHWelvoTiaLayout view = new com.wh2007.welvotia.widget.WHWelvoTiaLayout(room);
        view.setWelvoTiaAdapter(other.getWelvoTiaAdapter());

        app.draw.DrawTool line = app.draw.DrawToolFactory.create(77, 3);
        line.buildPaint(6, 255, android.graphics.Color.RED, 0, 22, android.graphics.Paint.Style.STROKE, null);
        line.setStartXY(10, 10);
        line.setEndXY(50, 40);
        self.sendMark(line);
        Object[] mark = seen.await("onRelayProtocolOnRemoteMark", self.getID());
        assertEquals(50f, ((app.draw.DrawTool) mark[2]).getEndX(), 0.5f);

        room.findViewById(R.id.ll_share).performClick();
        runClock(() -> !self.isScrSharing() && other.getWelvoTiaAdapter() == null);
        view.release();
    }

    /** In the room, switch camera (one camera: the code's message), a resolution, video, microphone and speaker off and on. */
    @Test
    public void roomControlsChangeTheCameraAndMedia() throws Exception {
        oneFrontCamera();
        final RoomActivity room = Robolectric.buildActivity(RoomActivity.class, joinThroughMain("9010")).setup().get();
        final ConfManager conf = ConfManager.getInstance();
        final java.lang.reflect.Field speaker = RoomActivity.class.getDeclaredField("mSpeaker");
        speaker.setAccessible(true);
        // the camera takes changes once its first frames are through
        final int[] frames = {0};
        runClock(() -> lens() && ++frames[0] > 6 && !conf.getCameraVideoSizeList(0, 0).isEmpty() && field(speaker, room));

        room.findViewById(R.id.rl_title_left).performClick();
        assertEquals("没有更多摄像头", BackendRule.latestToast());

        // the resolution menu lists the camera's sizes; another one is picked and applied
        room.findViewById(R.id.rl_two_title_right).performClick();
        android.widget.ListView sizes = room.findViewById(R.id.lv_resolution);
        int row = conf.getCameraVideoSize(0, 0) == (Integer) sizes.getAdapter().getItem(0) ? 1 : 0;
        final int picked = (Integer) sizes.getAdapter().getItem(row);
        sizes.performItemClick(null, row, row);
        runClock(() -> lens() && conf.getCameraVideoSize(0, 0) == picked);

        room.findViewById(R.id.ll_video).performClick();
        assertEquals(0, conf.getVideoStatus());
        room.findViewById(R.id.ll_video).performClick();
        assertEquals(1, conf.getVideoStatus());
        room.findViewById(R.id.ll_audio).performClick();
        assertEquals(0, conf.getAudioStatus(3));
        room.findViewById(R.id.ll_audio).performClick();
        assertEquals(1, conf.getAudioStatus(3));

        room.findViewById(R.id.ll_speaker).performClick();
        runClock(() -> !field(speaker, room));
        room.findViewById(R.id.ll_speaker).performClick();
        runClock(() -> field(speaker, room));
    }

    /** The device's lens: each camera the SDK has open gets a grey preview frame. */
    private static boolean lens() {
        try {
            Object core = get(get(get(ConfManager.getInstance(), "camera"), "cameraCore"), "core");
            for (Object device : new java.util.ArrayList<>((java.util.List<?>) get(core, "cameras"))) {
                org.robolectric.shadows.ShadowCamera cam = shadowOf((android.hardware.Camera) get(device, "camera"));
                if (!cam.getAddedCallbackBuffers().isEmpty()) {
                    cam.invokePreviewCallback(new byte[cam.getAddedCallbackBuffers().get(0).length]);
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    private static boolean field(java.lang.reflect.Field f, Object o) {
        try {
            return f.getBoolean(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Back, then "确定" in the quit dialog, leaves the room; the own leave closes the screen. */
    @Test
    public void quitDialogLeavesTheRoom() throws Exception {
        Intent intent = joinThroughMain("9005");
        final RoomActivity room = Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
        room.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog quit =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        quit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runClock(room::isFinishing);
        assertEquals(java.util.Collections.emptyList(), server.getAttenderNames(9005));
    }

    /** A wrong room password is silent the first time and shown the second; a locked room is ignored. */
    @Test
    public void wrongPasswordAndLockedRoomGiveTheCodesMessages() throws Exception {
        server.addRoom(9006, "visit", "other", false, 0);
        server.addRoom(9007, "locked", null, true, 0);
        MainActivity.mIsFirstJoin = true;
        startJoin("9006", "m1");
        BackendRule.await(() -> !MainActivity.mIsFirstJoin);
        assertEquals(null, BackendRule.latestToast());
        // refused again in the same login: now the code's message
        ConfManager.getInstance().joinRoom(9006, "<conf-password>");
        BackendRule.await(() -> "房间密码错误".equals(BackendRule.latestToast()));
        // the locked room, then one more silent refusal to know both replies were handled
        ConfManager.getInstance().joinRoom(9007, "<conf-password>");
        ConfManager.getInstance().joinRoom(9006, "<conf-password>");
        BackendRule.await(() -> !MainActivity.mIsFirstJoin);
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertEquals(java.util.Collections.emptyList(), server.getAttenderNames(9007));
    }

    /** Hang up, "确定", clears the visit on the backend, then leaves the room. */
    @Test
    public void hangUpClearsTheVisitOnTheBackend() throws Exception {
        String start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        String token = (String) ((java.util.Map<?, ?>) backend.post("familyLogin", "", "tel", "13000000000").get("body")).get("token");
        backend.post("addApprovalForUser", token, "userno", "0320170003", "certno", "330102197001019999", "timeLong", "10", "starttime", start);
        String meetId = (String) backend.post("login", token, "userNo", "0320170003", "type", "2").get("meetInfoId");
        final RoomActivity room = Robolectric.buildActivity(RoomActivity.class, joinThroughMain("9008", meetId)).setup().get();
        room.findViewById(R.id.over_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runClock(room::isFinishing);
        assertEquals("该会见已清算！", backend.post("clearing", "", "id", meetId, "type", "2").get("msg"));
    }

    /** The video tab shows the family's next visit, counts down to it, rings, then logs in and opens the room. */
    @Test
    public void videoTabCountsDownRingsAndJoins() throws Exception {
        java.util.Map<?, ?> login = (java.util.Map<?, ?>) backend.post("familyLogin", "", "tel", "13000000000").get("body");
        com.fentavo.zjsxwremotevideo.XwVideoApp.token = (String) login.get("token");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil.putData("personInfo", gson.fromJson(gson.toJson(login.get("account")),
                com.fentavo.zjsxwremotevideo.bean.PersonInfoBean.BodyBean.AccountBean.class));
        com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil.setPersonInfoBean();
        String start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 50000));
        backend.post("addApprovalForUser", (String) login.get("token"), "userno", "0320170003", "certno", "330102197001019999",
                "phone", "13000000000", "timeLong", "10", "starttime", start);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the ring the tab plays, one second long
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                "https://media.example/remote/update/sound.mp3"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(3);
        final android.widget.TextView left = main.findViewById(R.id.meet_time_content);
        runClock(() -> left.getText().toString().matches("\\d+秒"));
        assertEquals("0320170003", ((android.widget.TextView) main.findViewById(R.id.custody_id_tv)).getText().toString());
        runClock(() -> left.getText().toString().equals("通话已开始，请尽快进入视频通话。"));
        main.findViewById(R.id.add_btn).performClick();
        final Intent[] room = new Intent[1];
        runClock(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(RoomActivity.class.getName())) room[0] = i;
            }
            return room[0] != null;
        });
        // the visit the backend gave the tab
        org.junit.Assert.assertTrue(room[0].getStringExtra("meetInfoId").matches("M\\d+"));
    }

}
