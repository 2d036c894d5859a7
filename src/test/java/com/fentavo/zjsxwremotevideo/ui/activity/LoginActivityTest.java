package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

/** Phone + SMS code login and setting the server address on LoginActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Waits until the app starts the given screen (other screens it starts on the way are skipped). */
    private static Intent awaitStarted(Class<?> screen) {
        Intent[] found = new Intent[1];
        BackendRule.await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void smsCodeLoginOpensScreenByAviliable_wrongCodeShowsServerMessage() {
        backend.server.state().addFamily("13800000003", "赵丽", "330102198801013333", 2);
        backend.server.state().bind("330102198801013333", "0320170001", "配偶", "1");
        LoginActivity a = open();
        type(a, R.id.et_phone, "13800000003");
        a.findViewById(R.id.validateNum_btn).performClick();
        BackendRule.await(() -> "验证码发送成功！".equals(BackendRule.latestToast()));

        type(a, R.id.code_et, "wrong");
        a.findViewById(R.id.tv_login).performClick();
        BackendRule.await(() -> "验证码错误！".equals(BackendRule.latestToast()));

        type(a, R.id.code_et, backend.server.state().issuedCode("13800000003", "2"));
        a.findViewById(R.id.tv_login).performClick();
        awaitStarted(MainActivity.class);
        assertEquals("赵丽", SharedPreferencesUtil.getPersonInfoBean().getFamilyName());
    }

    @Test
    public void quickLoginSendsTheStoredAccount() {
        PersonInfoBean.BodyBean.AccountBean stored = new PersonInfoBean.BodyBean.AccountBean();
        stored.setTel("13000000000");
        SharedPreferencesUtil.putData("personInfo", stored);
        LoginActivity a = open();
        a.findViewById(R.id.tv_fast_login).performClick();
        awaitStarted(MainActivity.class);
    }

    @Test
    public void unknownPhoneOffersRegistration() {
        LoginActivity a = open();
        type(a, R.id.et_phone, "13900000000");
        a.findViewById(R.id.validateNum_btn).performClick();
        BackendRule.await(() -> ShadowDialog.getLatestDialog() != null);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("2", awaitStarted(RegisterActivity.class).getStringExtra("type"));
    }

    @Test
    public void setAddressMovesTheUpdateCheck() throws Exception {
        BackendServer other = new BackendServer();
        int port = other.start(0);
        String before = CommonNetWorkConfig.COMMON_IP;
        try {
            LoginActivity a = open();
            type(a, R.id.test_ip, "127.0.0.1:" + port);
            a.findViewById(R.id.sure_btn).performClick();
            assertEquals("http://127.0.0.1:" + port, CommonNetWorkConfig.COMMON_IP);
            assertEquals("127.0.0.1:" + port, SharedPreferencesUtil.getData("ip", ""));
            // with the permissions granted, a new login screen checks for updates at the address set
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AuthorizationUtils.NecessaryPermissions);
            open();
            BackendRule.await(() -> other.requests.contains("GET /remote/update/heVersion.json"));
        } finally {
            CommonNetWorkConfig.COMMON_IP = before;
            other.stop();
        }
    }
}
