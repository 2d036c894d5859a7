package com.fentavo.zjsxwremotevideo.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.ui.activity.VideoRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.util.Map;

import standin.push.PushServer;

/** The detainee's terminal calls the family (sponsorMeet); the push reaches the app and its phone rings. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushIntentServiceTest {
    @Rule
    public BackendRule backend = new BackendRule();
    final PushServer push = new PushServer();

    @Before
    public void startPush() throws IOException {
        System.setProperty("push.port", String.valueOf(push.start(0)));
    }

    @After
    public void stopPush() throws IOException {
        System.clearProperty("push.port");
        push.stop();
    }

    /** Android's part: the service the push SDK starts is created and handed the intent. */
    static void pushServiceStarted() {
        Intent[] next = new Intent[1];
        BackendRule.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && PushIntentService.class.getName().equals(next[0].getComponent().getClassName()));
        Robolectric.buildService(PushIntentService.class, next[0]).create().startCommand(0, 1);
    }

    @Test
    public void terminalsCallIsPushedAndRingsAsIncomingCall() throws IOException {
        RuntimeEnvironment.getApplication(); // XwVideoApp.onCreate: the push SDK connects and is given its client id
        pushServiceStarted();
        // the family's login sends that client id as fcid; then the detainee's terminal calls the family
        XwVideoApp.token = (String) ((Map<?, ?>) backend.post("familyLogin", "", "tel", "13000000000", "fcid", XwVideoApp.fcid).get("body")).get("token");
        String terminal = (String) backend.post("criminalLogin", "", "userno", "0320170003", "password", "123456").get("token");
        backend.post("sponsorMeet", terminal, "userNo", "0320170003", "familyAccount", "13000000000", "voiceOrvideo", "2");
        pushServiceStarted();

        ActivityController<VideoRoomActivity> ringing = Robolectric.buildActivity(VideoRoomActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        BackendRule.await(() -> ringing.get().findViewById(R.id.start_tv) != null);
        assertEquals("王刚", ((TextView) ringing.get().findViewById(R.id.name_tv)).getText().toString());
        ringing.destroy();
    }
}
