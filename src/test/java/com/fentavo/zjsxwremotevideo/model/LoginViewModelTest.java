package com.fentavo.zjsxwremotevideo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.navigator.ILoginInterface;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.network.Param.LoginInfoParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** SMS code and login through LoginViewModel / CommonNetWorkManager / OkGo against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private final List<Object> events = new ArrayList<>();

    @Test
    public void codeThenLoginGivesTokenAndAccount_wrongCodeGivesServerMessage() {
        backend.server.state().addFamily("13800000001", "王芳", "330102198801011111", 2);
        LoginViewModel model = new LoginViewModel();
        model.setLoginNavigator(new ILoginInterface() {
            public void onSuccess(Object userBean) { events.add(userBean); }
            public void onFailed(String msg) { events.add("failed:" + msg); }
            public void onSuccessCode(String msg) { events.add("code:" + msg); }
            public void onFailedCode(String msg) { events.add("codefailed:" + msg); }
        });
        model.codeup("13800000001");
        BackendRule.await(() -> events.size() == 1);
        assertEquals("code:验证码发送成功！", events.get(0));

        LoginInfoParam param = new LoginInfoParam();
        param.setTel("13800000001");
        param.setCode("wrong");
        param.setLoginState("0");
        model.login(param);
        BackendRule.await(() -> events.size() == 2);
        assertEquals("failed:验证码错误！", events.get(1));

        param.setCode(backend.server.state().issuedCode("13800000001", "2"));
        model.login(param);
        BackendRule.await(() -> events.size() == 3);
        PersonInfoBean bean = (PersonInfoBean) events.get(2);
        assertNotNull(bean.getBody().getToken());
        assertEquals("王芳", bean.getBody().getAccount().getFamilyName());
        assertEquals(0, bean.getBody().getAccount().getAviliable());
    }
}
