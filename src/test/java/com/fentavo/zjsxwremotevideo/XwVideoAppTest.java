package com.fentavo.zjsxwremotevideo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.core.SdkContext;

import com.fentavo.zjsxwremotevideo.utils.CrashHandler;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's application runs its onCreate before any screen. */
@RunWith(RobolectricTestRunner.class)
public class XwVideoAppTest {

    @Test
    public void onCreateInstallsCrashHandlerPrefsAndConference() {
        XwVideoApp app = (XwVideoApp) RuntimeEnvironment.getApplication();
        assertSame(app, XwVideoApp.getInstance());
        assertSame(app, XwVideoApp.getApplication());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // the settings file the app opened is "UserData"
        SharedPreferencesUtil.putBoolean("isFirst", false);
        assertFalse(app.getSharedPreferences("UserData", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        assertTrue(SdkContext.isInitialized());
        assertTrue(SdkContext.isTestMode());
        assertFalse(SdkContext.isDebug());
    }
}
