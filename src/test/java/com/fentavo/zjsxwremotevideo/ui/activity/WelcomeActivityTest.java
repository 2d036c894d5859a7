package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendState;

/** Quick login from the stored account, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** Stores the account as a former login would, opens WelcomeActivity and returns the screen it starts. */
    private Intent quickLogin(String tel, String loginIp) {
        SharedPreferencesUtil.putBoolean("isFirst", false);
        PersonInfoBean.BodyBean.AccountBean stored = new PersonInfoBean.BodyBean.AccountBean();
        stored.setFamilyName("王芳");
        stored.setTel(tel);
        stored.setLoginIp(loginIp);
        SharedPreferencesUtil.putData("personInfo", stored);
        Robolectric.buildActivity(WelcomeActivity.class).setup().windowFocusChanged(true);
        BackendRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void storedAccountLandsOnMainActivity() {
        BackendState.Family f = backend.server.state().addFamily("13800000002", "王芳", "330102198801012222", 2);
        f.loginIp = "10.0.0.5";
        XwVideoApp.token = null;
        Intent next = quickLogin("13800000002", "10.0.0.5");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(XwVideoApp.token);
    }

    @Test
    public void refusedAccountGoesBackToLoginWithServerMessage() {
        backend.server.state().addFamily("13800000002", "王芳", "330102198801012222", 2).loginIp = "10.0.0.5";
        Intent next = quickLogin("13800000002", "10.0.0.9");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录信息已失效，请重新登录,快速登录失败！", BackendRule.latestToast());
        assertNull(SharedPreferencesUtil.getData("personInfo", null));
    }
}
