package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.RoomInfoBean;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.service.MusicServer;
import com.wh2007.conf.impl.ConfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.conf.ConfServer;

/** The detainee terminal from its own entry (CriminalLoginActivity) against the backend and conference stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DetaineeTerminalTest {
    static final String USERNO = "0320170001";
    static final String FAMILY_ID = "330102197001019999";

    @Rule
    public BackendRule backend = new BackendRule();
    ConfServer conf;

    @Before
    public void startConf() throws Exception {
        // ToastUtils keeps the first application it found; each test has a new one
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        // ButterKnife turns taps back on by a post on the main looper; one still pending when an earlier test ended was dropped
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // FileProvider keeps the folders of the first application it served (an earlier test's)
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        conf = new ConfServer(0);
        conf.start();
        System.setProperty("conf.port", String.valueOf(conf.getPort()));
        // the screens' log-upload hosts are pointed at this machine too
        System.setProperty("log.host", "127.0.0.1:" + backend.server.getPort());
    }

    @After
    public void stopConf() {
        ConfManager.getInstance().stopConf();
        conf.stop();
        System.clearProperty("conf.port");
        System.clearProperty("log.host");
        // the screens queue log uploads (WHLog.uploadLog) on a logger that runs only after WHLog.start;
        // a later test in this JVM starts it, so it gets a new one
        try {
            java.lang.reflect.Field logger = com.wh2007.base.log.WHLog.class.getDeclaredField("logger");
            logger.setAccessible(true);
            logger.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, moving its clock on 100 ms a turn, until the condition holds (at most 15 s of real time). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + Toasts.latest());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static boolean toast(String text) {
        return text.equals(Toasts.latest());
    }

    String detaineeToken(String userno) throws IOException {
        return (String) backend.post("criminalLogin", null, "userno", userno, "password", "123456").get("token");
    }

    /** The detainee's call-booking screen, opened from the call screen's button. */
    static ReceiveActivity bookingScreen(CriVideoRoomActivity screen) {
        screen.findViewById(R.id.meeting_btn).performClick();
        ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class, started(screen, ReceiveActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return receive;
    }

    static View family(ReceiveActivity receive, int pos) {
        return ((RecyclerView) receive.findViewById(R.id.receive_recycler)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The demo family's phone: logs in (no code for the demo number) and returns its token. */
    @SuppressWarnings("unchecked")
    String familyToken() throws IOException {
        return (String) ((Map<String, Object>) backend.post("familyLogin", null, "tel", "13000000000").get("body")).get("token");
    }

    /** The id of the newest call the detainee started with the demo family, as the family's list shows it. */
    @SuppressWarnings("unchecked")
    String dialledCall(String familyToken) throws IOException {
        String id = null;
        for (Map<String, Object> r : (java.util.List<Map<String, Object>>) backend.post("phoneApplySearchResultData1", familyToken, "idCard", FAMILY_ID).get("record")) {
            if ("在押人员发起".equals(r.get("fromWhere"))) id = (String) r.get("meetID");
        }
        return id;
    }

    /** The push that rings the family's app: a service hands the call (RoomInfoBean) to VideoRoomActivity. */
    static org.robolectric.android.controller.ActivityController<VideoRoomActivity> incoming(Map<String, Object> call) {
        RoomInfoBean bean = new RoomInfoBean();
        bean.setMeetId((String) call.get("meetId"));
        bean.setRoomId(Integer.parseInt((String) call.get("roomId")));
        bean.setShowName("张明");
        bean.setTempNo("js" + call.get("roomId"));
        bean.setServiceIp("127.0.0.1");
        bean.setStatus("1");
        bean.setVoiceOrvideo("2");
        MusicServer service = Robolectric.buildService(MusicServer.class).get();
        VideoRoomActivity.newInstance(service, bean, 3);
        Intent push = shadowOf(service).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<VideoRoomActivity> c = Robolectric.buildActivity(VideoRoomActivity.class, push).setup();
        await(() -> c.get().findViewById(R.id.start_tv) != null);
        return c;
    }

    /** An approved call of the detainee with the demo family, due in five minutes; returns the next-call reply (meetno, meetInfoId). */
    Map<String, Object> approvedCall(String token) throws IOException {
        backend.post("addApprovalForUser", token, "familyname", "演示家属", "userno", USERNO, "username", "张明",
                "phone", "13000000000", "certno", FAMILY_ID, "timeLong", "10",
                "starttime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 300_000)));
        return backend.post("login", token, "userNo", USERNO, "type", "2");
    }

    /** Waits until the activity starts the given screen; returns that intent. */
    static Intent started(android.app.Activity from, Class<?> screen) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** Logs in at the detainee entry and returns the screen it opened. */
    static CriVideoRoomActivity login(String userno, String password) {
        CriminalLoginActivity login = Robolectric.buildActivity(CriminalLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(userno);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return Robolectric.buildActivity(CriVideoRoomActivity.class, started(login, CriVideoRoomActivity.class)).setup().get();
    }

    /** Number + password (also after the face photo) open the call screen as the detainee side; a wrong password shows the server's message. */
    @Test
    public void j33_loginOpensCallScreen_wrongPasswordShowsServerMessage() throws IOException {
        CriminalLoginActivity login = Robolectric.buildActivity(CriminalLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(USERNO);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.tv_login).performClick();
        await(() -> toast("账号或密码错误！"));

        // the face photo way: camera, then the same login
        FamilySession.grantPermissions();
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login_manface).performClick();
        FamilySession.takePhoto(login);
        started(login, CriVideoRoomActivity.class);

        CriVideoRoomActivity room = login(USERNO, "123456");
        assertEquals("zuifan", XwVideoApp.userType);
        assertTrue(XwVideoApp.token.length() > 0);
        assertEquals("视频通话", ((TextView) room.findViewById(R.id.title_tv)).getText().toString());
    }

    /** No call yet, then (refresh) the next call with its countdown; before the start it says so; then authenticate + joinRoom open RoomActivity in the family's room; exit. */
    @Test
    public void j34_nextCallCountsDownThenJoinsTheFamilysRoom() throws Exception {
        backend.server.state().bind(FAMILY_ID, USERNO, "父亲", "1");
        CriVideoRoomActivity screen = login(USERNO, "123456");
        await(() -> screen.findViewById(R.id.remind_tv).getVisibility() == View.VISIBLE);
        int room = Integer.parseInt((String) approvedCall(XwVideoApp.token).get("meetno"));
        screen.findViewById(R.id.refresh_btn).performClick();
        TextView countdown = screen.findViewById(R.id.title_content);
        await(() -> countdown.getText().toString().contains("分"));
        assertEquals("演示家属", ((TextView) screen.findViewById(R.id.family_name_tv)).getText().toString());
        screen.findViewById(R.id.receive_btn).performClick();
        await(() -> toast("通话未开始！"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals("通话已开始，请尽快进入通话！", countdown.getText().toString());
        ConfManager family = new ConfManager();
        family.startConf();
        family.authenticate("js" + room, "any", "127.0.0.1", conf.getPort());
        screen.findViewById(R.id.receive_btn).performClick();
        Intent inRoom = started(screen, RoomActivity.class);
        family.joinRoom(room, "any");
        await(() -> conf.getAttenderNames(room).size() == 2);
        assertTrue(conf.getAttenderNames(room).contains("zf" + room));
        assertEquals("1", inRoom.getStringExtra("huanguptype"));
        assertEquals(room, ConfManager.getInstance().getRoomAttribute().getRoomID());
        family.stopConf();

        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The families and the month's count; a tap books a call with a duration and a start time (addApprovalForUser). */
    @Test
    public void j35_familiesAndCount_tapBooksACallWithDurationAndStart() throws Exception {
        backend.server.state().bind(FAMILY_ID, USERNO, "父亲", "1");
        approvedCall(detaineeToken(USERNO));
        ReceiveActivity receive = bookingScreen(login(USERNO, "123456"));
        await(() -> "1".equals(((TextView) receive.findViewById(R.id.count_content)).getText().toString()));
        View row = family(receive, 0);
        assertEquals("演示家属 / 父亲", ((TextView) row.findViewById(R.id.receive_btn)).getText().toString());
        row.performClick();

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started(receive, DialogActivity.class)).setup().get();
        ((Spinner) dialog.findViewById(R.id.sp_time_long_spin)).setSelection(1);
        dialog.findViewById(R.id.bt_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-01-15 09:30:00", ((TextView) dialog.findViewById(R.id.tv_timecount)).getText().toString());
        dialog.findViewById(R.id.bt_yuyue).performClick();
        await(() -> toast("预约成功！"));
        assertTrue(dialog.isFinishing());
    }

    /** Booking gates: a balance under the minimum refuses; the count gate uses the server's meetCount, not the one from login. */
    @Test
    public void j35_gates_lowBalance_countFromServer() throws Exception {
        backend.server.state().bind(FAMILY_ID, "0320170002", "配偶", "1");
        ReceiveActivity poor = bookingScreen(login("0320170002", "123456"));
        family(poor, 0).performClick();
        await(() -> toast("余额不足，拨打失败！"));

        backend.server.state().bind(FAMILY_ID, USERNO, "父亲", "1");
        String token = detaineeToken(USERNO);
        approvedCall(token);
        CriVideoRoomActivity screen = login(USERNO, "123456");
        approvedCall(token); // the second of the level's two calls this month
        ReceiveActivity receive = bookingScreen(screen);
        await(() -> "0".equals(((TextView) receive.findViewById(R.id.count_content)).getText().toString()));
        family(receive, 0).performClick();
        await(() -> toast("本月通话次数不足，拨打失败！"));
    }

    /** Dial-out: a long press creates the room; the 3 s poll waits for the family, then userEnterRoom and the join; hang-up and no answer. */
    @Test
    public void j36_dialOut_pollWaitsForFamilyThenJoins_hangUpAndNoAnswer() throws Exception {
        backend.server.state().bind(FAMILY_ID, USERNO, "父亲", "1");
        approvedCall(detaineeToken(USERNO));
        ReceiveActivity receive = bookingScreen(login(USERNO, "123456"));
        await(() -> "1".equals(((TextView) receive.findViewById(R.id.count_content)).getText().toString()));
        family(receive, 0).performLongClick();
        VideoRoomActivity calling = Robolectric.buildActivity(VideoRoomActivity.class, started(receive, VideoRoomActivity.class)).setup().get();
        assertEquals("演示家属", ((TextView) calling.findViewById(R.id.name_tv)).getText().toString());
        String famToken = familyToken();
        String meetId = dialledCall(famToken);
        backend.post("familyEnterRoom", famToken, "id", meetId);
        Intent room = started(calling, RoomActivity.class);
        assertEquals(meetId, room.getStringExtra("meetInfoId"));
        assertTrue(calling.isFinishing());

        family(receive, 0).performLongClick();
        VideoRoomActivity hangUp = Robolectric.buildActivity(VideoRoomActivity.class, started(receive, VideoRoomActivity.class)).setup().get();
        hangUp.findViewById(R.id.over_tv).performClick();
        await(() -> hangUp.isFinishing() && toast("操作成功！"));

        family(receive, 0).performLongClick();
        VideoRoomActivity unanswered = Robolectric.buildActivity(VideoRoomActivity.class, started(receive, VideoRoomActivity.class)).setup().get();
        backend.post("familyOverRoom", famToken, "id", dialledCall(famToken));
        await(() -> unanswered.isFinishing() && toast("对方暂时无人接听，通话失败！"));
    }

    /** Incoming call: familyonlineflag, ring, answer (familyEnterRoom) and join; a later call rings too and its hang-up reaches its endpoint. */
    @Test
    public void j36_incomingCall_ringsAnswersJoins_nextCallHangsUp() throws Exception {
        backend.server.state().bind(FAMILY_ID, USERNO, "父亲", "1");
        String detainee = detaineeToken(USERNO);
        Map<String, Object> call = backend.post("sponsorMeet", detainee, "userNo", USERNO, "familyAccount", "13000000000");
        XwVideoApp.token = familyToken();
        org.robolectric.android.controller.ActivityController<VideoRoomActivity> ringing = incoming(call);
        assertEquals("张明", ((TextView) ringing.get().findViewById(R.id.name_tv)).getText().toString());
        assertEquals(MusicServer.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        ringing.get().findViewById(R.id.start_tv).performClick();
        Intent room = started(ringing.get(), RoomActivity.class);
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("2", room.getStringExtra("type"));
        assertTrue(conf.getAttenderNames(Integer.parseInt((String) call.get("roomId"))).contains("js" + call.get("roomId")));
        ringing.destroy();

        Map<String, Object> next = backend.post("sponsorMeet", detainee, "userNo", USERNO, "familyAccount", "13000000000");
        VideoRoomActivity second = incoming(next).get();
        second.findViewById(R.id.over_tv).performClick();
        await(() -> second.isFinishing() && toast("操作成功！"));
    }
}
