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

/** J25: the video tab's login hands the meeting to MainActivity, which logs in, joins and opens the room. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJoinTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private ConfServer server;

    @Before
    public void setUp() throws Exception {
        server = new ConfServer(0);
        server.start();
        System.setProperty("conf.port", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        ConfManager.getInstance().stopConf();
        System.clearProperty("conf.port");
        server.stop();
    }

    @Test
    public void loginJoinsTheRoomAndOpensRoomActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the video tab, whose meeting info leads to the login
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        JoinRoomBean bean = new JoinRoomBean();
        bean.setUsername("js1001");
        bean.setAddr("127.0.0.1");
        bean.setRoomID("9001");
        bean.setMeetInfoId("m1");
        bean.setEndTimelong(1234L);
        main.login(bean);

        final Intent[] room = new Intent[1];
        BackendRule.await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(RoomActivity.class.getName())) room[0] = i;
            }
            return room[0] != null;
        });
        assertEquals("m1", room[0].getStringExtra("meetInfoId"));
        assertEquals(1234L, room[0].getLongExtra("endTimelong", 0));
        assertEquals(java.util.Collections.singletonList("js1001"), server.getAttenderNames(9001));
    }
}
