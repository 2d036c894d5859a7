package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Three-step registration with photos, face check and SMS code, and the profile (photos downloaded, familyUpdate). */
@RunWith(RobolectricTestRunner.class)
public class RegisterPersonalTest {
    private static final String TEL = "13900000002";
    private static final String ID = "330102199002021234";

    @Rule
    public BackendRule backend = new BackendRule();

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerThenEditProfile() throws Exception {
        FamilySession.grantPermissions();
        Intent intent = new Intent(FamilySession.host(), RegisterActivity.class).putExtra("type", "2");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // page 1: a name holding a phone number is refused with the code's own message
        type(reg, R.id.name_et, "王" + TEL);
        type(reg, R.id.id_et, ID);
        ((RadioButton) reg.findViewById(R.id.woman)).setChecked(true);
        FamilySession.click(reg.findViewById(R.id.register_btn));
        assertEquals("姓名不允许为手机号，请确认", Toasts.latest());
        type(reg, R.id.name_et, "李娜");
        FamilySession.click(reg.findViewById(R.id.register_btn));
        assertEquals(android.view.View.VISIBLE, reg.findViewById(R.id.second_linear).getVisibility());

        // page 2: portrait (face check on the stand-in), ID front and back
        for (int id : new int[]{R.id.personal_img_one, R.id.id_img, R.id.id_img_contrary}) {
            FamilySession.click(reg.findViewById(id));
            FamilySession.takePhoto(reg);
        }
        BackendRule.await(() -> backend.server.requests.stream().anyMatch(r -> r.contains("face/detection/image")));
        FamilySession.click(reg.findViewById(R.id.register_btn));
        assertEquals(android.view.View.VISIBLE, reg.findViewById(R.id.third_linear).getVisibility());

        // page 3: phone, SMS code, password
        type(reg, R.id.telephone_et, TEL);
        FamilySession.click(reg.findViewById(R.id.validateNum_btn));
        BackendRule.await(() -> backend.server.state().issuedCode(TEL, "1") != null);
        type(reg, R.id.code_et, backend.server.state().issuedCode(TEL, "1"));
        type(reg, R.id.password_et, "pw1234");
        type(reg, R.id.re_password_et, "pw4321");
        FamilySession.click(reg.findViewById(R.id.register_btn));
        assertEquals("两次密码不一致", Toasts.latest());
        type(reg, R.id.re_password_et, "pw1234");
        FamilySession.click(reg.findViewById(R.id.register_btn));
        FamilySession.awaitStarted(reg, BindingActivity.class);
        assertEquals(TEL, SharedPreferencesUtil.getPersonInfoBean().getTel());
        assertEquals("pw1234", SharedPreferencesUtil.getPersonInfoBean().getPassword());

        // The profile screen downloads the three photos, a new name is saved by familyUpdate
        PersonalActivity me = Robolectric.buildActivity(PersonalActivity.class,
                new Intent(FamilySession.host(), PersonalActivity.class).putExtra("type", "1")).setup().get();
        assertEquals("李娜", ((EditText) me.findViewById(R.id.name_et)).getText().toString());
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TemporaryPhoto");
        BackendRule.await(() -> dir.list() != null && dir.list().length == 3);
        type(me, R.id.name_et, "李娜娜");
        FamilySession.click(me.findViewById(R.id.register_btn));
        FamilySession.click(me.findViewById(R.id.register_btn));
        BackendRule.await(me::isFinishing);
        SharedPreferencesUtil.setPersonInfoBean();
        assertEquals("李娜娜", SharedPreferencesUtil.getPersonInfoBean().getFamilyName());
        assertEquals("pw1234", SharedPreferencesUtil.getPersonInfoBean().getPassword());
        assertTrue(backend.server.requests.stream().anyMatch(r -> r.contains("familyUpdate")));
    }
}
