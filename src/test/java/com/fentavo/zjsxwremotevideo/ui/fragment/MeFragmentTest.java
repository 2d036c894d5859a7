package com.fentavo.zjsxwremotevideo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.ui.activity.LoginActivity;
import com.fentavo.zjsxwremotevideo.ui.activity.MainActivity;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logout from the profile tab, and a "401" reply, both return to LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity main;

    @Before
    public void loggedIn() {
        backend.server.state().addFamily("13800000004", "孙红", "330102198801014444", 2);
        PersonInfoBean.BodyBean.AccountBean stored = new PersonInfoBean.BodyBean.AccountBean();
        stored.setFamilyName("孙红");
        stored.setTel("13800000004");
        stored.setIdCard("330102198801014444");
        SharedPreferencesUtil.putData("personInfo", stored);
        SharedPreferencesUtil.setPersonInfoBean();
        XwVideoApp.token = "a-token-the-server-never-issued";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private boolean loginStarted() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && LoginActivity.class.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void logoutForgetsTheAccountAndOpensLogin() {
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(4);
        BackendRule.await(() -> main.findViewById(R.id.back_btn) != null);
        main.findViewById(R.id.back_btn).performClick();
        assertTrue(loginStarted());
        assertTrue(main.isFinishing());
        assertNull(SharedPreferencesUtil.getData("personInfo", null));
    }

    @Test
    public void unknownTokenReplyReturnsToLogin() {
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(1);
        BackendRule.await(this::loginStarted);
        assertTrue(main.isFinishing());
        assertTrue(backend.server.requests.contains("POST /remote/a/phone/app/findCrudeList"));
    }
}
