package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.hjq.permissions.XXPermissions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Permission prompts and guide pages at login, and the update check, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPermissionsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private LoginActivity openLogin() {
        FamilySession.freshApp();
        ShadowEnvironment.addExternalDir("sdcard");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The user answers the system dialog XXPermissions opened: grants everything. */
    private static void grantAll(Activity a) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AuthorizationUtils.NecessaryPermissions);
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof XXPermissions.RequestFragment) {
                Field code = XXPermissions.RequestFragment.class.getDeclaredField("mRequestCode");
                code.setAccessible(true);
                String[] asked = AuthorizationUtils.NecessaryPermissions;
                int[] results = new int[asked.length];
                f.onRequestPermissionsResult(code.getInt(f), asked, results);
            }
        }
    }

    private static Intent next(Activity a) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        return r == null ? null : r.intent;
    }

    private void awaitUpdateCheck() {
        BackendRule.await(() -> backend.server.requests.stream().anyMatch(r -> r.contains("heVersion.json")));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    @Test
    public void asksPermissionsShowsGuidePagesAndEqualVersionOffersNothing() throws Exception {
        LoginActivity login = openLogin();
        Intent guide = null;
        String[] asked = null;
        for (Intent i; (i = next(login)) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                asked = i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            } else if (i.getComponent() != null && GuidePageActivity.class.getName().equals(i.getComponent().getClassName())) {
                guide = i;
            }
        }
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        GuidePageActivity pages = Robolectric.buildActivity(GuidePageActivity.class, guide).setup().get();
        ViewPager vp = pages.findViewById(R.id.main_vp);
        assertEquals(4, vp.getAdapter().getCount());
        assertTrue(pages.findViewById(R.id.main_btn).getVisibility() != View.VISIBLE);
        vp.setCurrentItem(3);
        assertEquals(View.VISIBLE, pages.findViewById(R.id.main_btn).getVisibility());
        FamilySession.click(pages.findViewById(R.id.main_btn));
        assertEquals(22, shadowOf(pages).getResultCode());
        assertEquals(1, pages.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("loginMainTime", 0));

        grantAll(login);
        awaitUpdateCheck();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionOnServerShowsUpdateDialog() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        LoginActivity login = openLogin();
        grantAll(login);
        awaitUpdateCheck();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("发现新版本，是否更新？", shadowOf(dialog).getMessage().toString());
    }
}
