package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.zjsxwremotevideo.bean.QueryInfoBean;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.zjsxwremotevideo.bean.TimeLongBean;
import com.fentavo.zjsxwremotevideo.model.ApplyViewModel;
import com.fentavo.zjsxwremotevideo.model.QueryViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IApplyInterface;
import com.fentavo.zjsxwremotevideo.navigator.IQueryInterface;
import com.fentavo.zjsxwremotevideo.network.Param.ApplyInfoParam;
import com.fentavo.zjsxwremotevideo.network.Param.CriminalLoginInfoParam;
import com.fentavo.zjsxwremotevideo.network.Param.QueryParam;
import java.util.List;
import com.fentavo.zjsxwremotevideo.model.LoginViewModel;
import com.fentavo.zjsxwremotevideo.navigator.ILoginInterface;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.network.Param.LoginInfoParam;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** Test helper: a family logged in through LoginViewModel (SMS code), stored as LoginActivity stores it. */
final class FamilySession {
    private FamilySession() {
    }

    /**
     * Each test has a new Application and new folders, while some libraries keep statics across tests:
     * ToastUtils (utilcode) must show its toasts on this Application, FileProvider must forget the last
     * test's folders, and ButterKnife's tap guard must be open.
     */
    static void freshApp() {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static PersonInfoBean.BodyBean.AccountBean login(BackendRule backend, String tel, String name, String idCard) {
        freshApp();
        backend.server.state().addFamily(tel, name, idCard, 1);
        final Object[] got = new Object[1];
        LoginViewModel model = new LoginViewModel();
        model.setLoginNavigator(new ILoginInterface() {
            public void onSuccess(Object userBean) { got[0] = userBean; }
            public void onFailed(String msg) { got[0] = msg; }
            public void onSuccessCode(String msg) { got[0] = msg; }
            public void onFailedCode(String msg) { got[0] = msg; }
        });
        model.codeup(tel);
        BackendRule.await(() -> got[0] != null);
        got[0] = null;
        LoginInfoParam param = new LoginInfoParam();
        param.setTel(tel);
        param.setCode(backend.server.state().issuedCode(tel, "2"));
        param.setLoginState("0");
        model.login(param);
        BackendRule.await(() -> got[0] instanceof PersonInfoBean);
        PersonInfoBean bean = (PersonInfoBean) got[0];
        XwVideoApp.token = bean.getBody().getToken();
        SharedPreferencesUtil.putData("personInfo", bean.getBody().getAccount());
        SharedPreferencesUtil.setPersonInfoBean();
        return bean.getBody().getAccount();
    }

    /**
     * A tap as a user makes it: ButterKnife ignores taps until the main looper has run its re-enable
     * (a static flag shared by all screens), so the looper runs before and after.
     */
    static void click(android.view.View v) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the activity has started a screen of the given class; other starts (settings pages) are skipped. */
    static Intent awaitStarted(Activity a, Class<?> screen) {
        Intent[] found = new Intent[1];
        BackendRule.await(() -> {
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A plain activity to start screens from (their newInstance methods take one). */
    static Activity host() {
        freshApp();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void grantPermissions() {
        freshApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AuthorizationUtils.NecessaryPermissions);
        // as on a device, there is shared (external) storage
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Answers the camera intent the activity started last: writes a JPEG where it asked, returns RESULT_OK. */
    static void takePhoto(Activity activity) throws IOException {
        Intent capture;
        do {
            capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(activity.getFilesDir(), "Pictures");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0x3366CC);
        javax.imageio.ImageIO.write(img, "jpg", new File(dir, out.getLastPathSegment()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The family books a visit through ApplyViewModel; the id comes back through QueryViewModel. */
    static String familyBooks(BackendRule backend) {
        login(backend, "13800000001", "王芳", "330102198801011111");
        backend.server.state().bind("330102198801011111", "0320170001", "配偶", "1");
        Object[] got = new Object[1];
        ApplyViewModel apply = new ApplyViewModel();
        apply.setApplyNavigator(new IApplyInterface() {
            public void onSuccess(String m) { got[0] = m; }
            public void onFailed(String c, String m) { got[0] = c; }
            public void onSuccessLoad(List<BindingCriListBean.RecordBean> l) { }
            public void onFailedLoad(String m) { }
            public void onFailedLoads(String m) { }
            public void onSuccessTime(List<TimeLongBean.RecordBean> l) { }
            public void onFailedTime(String m) { }
            public void onSuccessGetTime(ReceiverTimeBean.BodyBean b) { }
            public void onFailedGetTime(String m) { }
        });
        ApplyInfoParam p = new ApplyInfoParam();
        p.setFamilyname("王芳");
        p.setUserno("0320170001");
        p.setUsername("张明");
        p.setPhone("13800000001");
        p.setCertno("330102198801011111");
        p.setTimeLong("10");
        apply.apply(p);
        BackendRule.await(() -> got[0] != null);
        QueryViewModel query = new QueryViewModel();
        query.setQueryNavigator(new IQueryInterface() {
            public void onSuccess(List<QueryInfoBean.RecordBean> l) { got[0] = l.get(0).getMeetID(); }
            public void onFailed(String c) { }
            public void onFailedText(String t) { }
            public void onCancelSuccess(String t) { }
        });
        QueryParam q = new QueryParam();
        q.setIdCard("330102198801011111");
        q.setFamilyname("王芳");
        got[0] = null;
        query.query(q);
        BackendRule.await(() -> got[0] != null);
        return (String) got[0];
    }

    /** The detainee logs in through LoginViewModel (as CriminalLoginActivity does). */
    static CriminalInfoBean detaineeLogin() {
        Object[] got = new Object[1];
        LoginViewModel model = new LoginViewModel();
        model.setLoginNavigator(new ILoginInterface() {
            public void onSuccess(Object o) { got[0] = o; }
            public void onFailed(String msg) { got[0] = msg; }
            public void onSuccessCode(String msg) { }
            public void onFailedCode(String msg) { }
        });
        CriminalLoginInfoParam p = new CriminalLoginInfoParam();
        p.setUserno("0320170001");
        p.setPassword("123456");
        p.setCid(XwVideoApp.fcid);
        model.criminalLogin(p, new File(""));
        BackendRule.await(() -> got[0] != null);
        CriminalInfoBean bean = (CriminalInfoBean) got[0];
        XwVideoApp.token = bean.getToken();
        XwVideoApp.userType = "zuifan";
        return bean;
    }

}
