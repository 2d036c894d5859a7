package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.zjsxwremotevideo.bean.MeetingBean;
import com.fentavo.zjsxwremotevideo.bean.QueryInfoBean;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.zjsxwremotevideo.bean.TimeLongBean;
import com.fentavo.zjsxwremotevideo.model.ApplyViewModel;
import com.fentavo.zjsxwremotevideo.model.CriVideoRoomViewModel;
import com.fentavo.zjsxwremotevideo.model.LoginViewModel;
import com.fentavo.zjsxwremotevideo.model.QueryViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IApplyInterface;
import com.fentavo.zjsxwremotevideo.navigator.ICriVideoRoomInterface;
import com.fentavo.zjsxwremotevideo.navigator.ILoginInterface;
import com.fentavo.zjsxwremotevideo.navigator.IQueryInterface;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.network.Param.ApplyInfoParam;
import com.fentavo.zjsxwremotevideo.network.Param.CriminalLoginInfoParam;
import com.fentavo.zjsxwremotevideo.network.Param.QueryParam;
import com.wh2007.conf.impl.ConfManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.conf.ConfServer;

/** J34: the detainee's next meeting, due now (nothing to count down), then authenticate and join into RoomActivity. */
@RunWith(RobolectricTestRunner.class)
public class DetaineeRoomTest {
    private static final String ID = "330102198801011111";
    private static final String TEL = "13800000001";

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

    @Test
    public void countdownThenJoinOpensRoom() throws Exception {
        String meetId = FamilySession.familyBooks(backend);
        backend.server.state().approve(meetId);
        CriminalInfoBean bean = FamilySession.detaineeLogin();
        MeetingBean[] meeting = new MeetingBean[1];
        new CriVideoRoomViewModel(new ICriVideoRoomInterface() {
            public void getInfoSueecss(MeetingBean m) { meeting[0] = m; }
            public void getInfoFailed(String msg) { }
        }).getMeetingInfo(null, 2, "0320170001");
        BackendRule.await(() -> meeting[0] != null);
        conf = new ConfServer(0);
        conf.start();
        conf.addRoom(Integer.parseInt(meeting[0].getMeetno()), "visit", null, false, System.currentTimeMillis() / 1000 + 3600);
        System.setProperty("conf.host", "127.0.0.1");
        System.setProperty("conf.port", String.valueOf(conf.getPort()));
        FamilySession.grantPermissions();

        Activity host = FamilySession.host();
        CriVideoRoomActivity.newInstance(host, bean);
        CriVideoRoomActivity room = Robolectric.buildActivity(CriVideoRoomActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        BackendRule.await(() -> "张明".equals(((TextView) room.findViewById(R.id.cri_name_tv)).getText().toString()));
        // the visit is due now: no time is left to count down
        assertEquals(0, meeting[0].getTimelong());
        assertEquals("通话已开始，请尽快进入通话！", ((TextView) room.findViewById(R.id.title_content)).getText().toString());
        FamilySession.click(room.findViewById(R.id.receive_btn));
        BackendRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return conf.getAttenderNames(Integer.parseInt(meeting[0].getMeetno())).contains(meeting[0].getZF());
        });
        Intent toRoom = FamilySession.awaitStarted(room, RoomActivity.class);
        assertEquals(meetId, toRoom.getStringExtra("meetInfoId"));
    }
}
