package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reset password with an SMS code, change own password (stored), change a detainee's password. */
@RunWith(RobolectricTestRunner.class)
public class ModificationActivityTest {
    private static final String TEL = "13800000001";
    private static final String ID = "330102198801011111";

    @Rule
    public BackendRule backend = new BackendRule();

    private ModificationActivity open(int type, String id) {
        Activity host = FamilySession.host();
        ModificationActivity.newInstance(host, type, id);
        return Robolectric.buildActivity(ModificationActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void submitAndExpect(ModificationActivity a, String toast) {
        FamilySession.click(a.findViewById(R.id.register_btn));
        BackendRule.await(() -> toast.equals(Toasts.latest()));
    }

    @Test
    public void resetThenChangeOwnThenDetainees() {
        FamilySession.login(backend, TEL, "王芳", ID);
        ModificationActivity reset = open(0, null);
        type(reset, R.id.family_name_edt, "王芳");
        type(reset, R.id.tel_edt, TEL);
        type(reset, R.id.id_edt, ID);
        type(reset, R.id.psd_edt, "abc123");
        type(reset, R.id.new_psd_edt, "abc123");
        FamilySession.click(reset.findViewById(R.id.validateNum_btn));
        BackendRule.await(() -> backend.server.state().issuedCode(TEL, "4") != null);
        type(reset, R.id.code_et, backend.server.state().issuedCode(TEL, "4"));
        submitAndExpect(reset, "密码修改成功！");
        assertTrue(reset.isFinishing());

        ModificationActivity own = open(1, null);
        type(own, R.id.old_password, "wrong1");
        type(own, R.id.new_password, "xyz789");
        type(own, R.id.new_repassword, "xyz789");
        submitAndExpect(own, "原密码错误！");
        type(own, R.id.old_password, "abc123");
        FamilySession.click(own.findViewById(R.id.register_btn));
        BackendRule.await(own::isFinishing);
        SharedPreferencesUtil.setPersonInfoBean();
        assertEquals("xyz789", SharedPreferencesUtil.getPersonInfoBean().getPassword());

        ModificationActivity cri = open(2, "0320170002");
        type(cri, R.id.old_password, "123456");
        type(cri, R.id.new_password, "654321");
        type(cri, R.id.new_repassword, "654321");
        FamilySession.click(cri.findViewById(R.id.register_btn));
        BackendRule.await(cri::isFinishing);
        assertEquals("密码修改成功！", Toasts.latest());
    }
}
