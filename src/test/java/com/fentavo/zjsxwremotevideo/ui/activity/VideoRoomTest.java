package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.MeetingBean;
import com.fentavo.zjsxwremotevideo.bean.RoomInfoBean;
import com.fentavo.zjsxwremotevideo.model.CriVideoRoomViewModel;
import com.fentavo.zjsxwremotevideo.navigator.ICriVideoRoomInterface;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.service.MusicServer;
import com.wh2007.conf.impl.ConfManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import standin.conf.ConfServer;

/** J36: the incoming call (ring, answer, join) and the detainee's dial-out (status poll, hang-up). */
@RunWith(RobolectricTestRunner.class)
public class VideoRoomTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private ConfServer conf;

    @After
    public void tearDown() {
        ConfManager.getInstance().stopConf();
        if (conf != null) conf.stop();
        System.clearProperty("conf.host");
        System.clearProperty("conf.port");
    }

    /** An approved visit; returns its meeting as the detainee side sees it (meetno, conference names). */
    private MeetingBean approvedVisit() {
        String meetId = FamilySession.familyBooks(backend);
        backend.server.state().approve(meetId);
        String familyToken = XwVideoApp.token;
        FamilySession.detaineeLogin();
        MeetingBean[] meeting = new MeetingBean[1];
        new CriVideoRoomViewModel(new ICriVideoRoomInterface() {
            public void getInfoSueecss(MeetingBean m) { meeting[0] = m; }
            public void getInfoFailed(String msg) { }
        }).getMeetingInfo(null, 2, "0320170001");
        BackendRule.await(() -> meeting[0] != null);
        XwVideoApp.token = familyToken;
        return meeting[0];
    }

    @Test
    public void incomingCallRingsAndAnswerJoinsRoom() throws Exception {
        MeetingBean m = approvedVisit();
        conf = new ConfServer(0);
        conf.start();
        conf.addRoom(Integer.parseInt(m.getMeetno()), "visit", null, false, System.currentTimeMillis() / 1000 + 3600);
        System.setProperty("conf.host", "127.0.0.1");
        System.setProperty("conf.port", String.valueOf(conf.getPort()));
        FamilySession.grantPermissions();
        ShadowSettings.setCanDrawOverlays(true);

        // what the call notification hands over
        Intent call = new Intent(RuntimeEnvironment.getApplication(), VideoRoomActivity.class)
                .putExtra("meetId", m.getMeetInfoId()).putExtra("roomId", m.getMeetno()).putExtra("showName", "张明")
                .putExtra("tempNo", m.getJS()).putExtra("serviceIp", "127.0.0.1").putExtra("status", "1")
                .putExtra("voiceOrvideo", "2");
        VideoRoomActivity room = Robolectric.buildActivity(VideoRoomActivity.class, call).setup().get();
        // the call is still open (familyonlineflag 0): the call screen shows and rings
        BackendRule.await(() -> room.findViewById(R.id.name_tv) != null);
        assertEquals("张明", ((TextView) room.findViewById(R.id.name_tv)).getText().toString());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MusicServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        FamilySession.click(room.findViewById(R.id.start_tv));
        BackendRule.await(() -> backend.server.requests.stream().anyMatch(r -> r.contains("familyEnterRoom")));
        BackendRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return conf.getAttenderNames(Integer.parseInt(m.getMeetno())).contains(m.getJS());
        });
        FamilySession.awaitStarted(room, RoomActivity.class);
    }

    @Test
    public void dialOutPollsStatusAndHangsUp() {
        MeetingBean m = approvedVisit();
        FamilySession.detaineeLogin();
        FamilySession.grantPermissions();
        RoomInfoBean info = new RoomInfoBean();
        info.setMeetId(m.getMeetInfoId());
        info.setShowName("王芳");
        Activity host = FamilySession.host();
        VideoRoomActivity.newInstance(host, info, 4, "2");
        VideoRoomActivity room = Robolectric.buildActivity(VideoRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("王芳", ((TextView) room.findViewById(R.id.name_tv)).getText().toString());
        assertTrue(room.findViewById(R.id.start_tv).getVisibility() != View.VISIBLE);
        BackendRule.await(() -> backend.server.requests.stream().anyMatch(r -> r.contains("crimefindfamilyonlineflag")));

        FamilySession.click(room.findViewById(R.id.over_tv));
        BackendRule.await(() -> backend.server.requests.stream().anyMatch(r -> r.contains("quitMeetWaitingFamilyEnter")));
    }
}
