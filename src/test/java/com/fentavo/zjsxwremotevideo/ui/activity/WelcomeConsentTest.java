package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The first-run consent popup of the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeConsentTest {

    private PopupWindow showWelcome(ActivityController<WelcomeActivity> c) {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device, there is shared (external) storage
        ShadowEnvironment.addExternalDir("sdcard");
        c.setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void agreeStoresConsentAndOpensLoginWithoutStoredAccount() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class);
        PopupWindow popup = showWelcome(c);
        popup.getContentView().findViewById(R.id.sure_btn).performClick();

        assertFalse(popup.isShowing());
        assertFalse(SharedPreferencesUtil.getBoolean("isFirst", true));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.tv_login).isShown());
    }

    @Test
    public void declineFinishes() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class);
        showWelcome(c).getContentView().findViewById(R.id.cancel_btn).performClick();

        assertTrue(c.get().isFinishing());
        assertTrue(SharedPreferencesUtil.getBoolean("isFirst", true));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
