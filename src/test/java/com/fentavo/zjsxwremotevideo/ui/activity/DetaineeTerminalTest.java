package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.zjsxwremotevideo.model.LoginViewModel;
import com.fentavo.zjsxwremotevideo.navigator.ILoginInterface;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.network.Param.CriminalLoginInfoParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J33 (detainee login) and J35 (call-booking screen and booking a call) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetaineeTerminalTest {
    private static final String ID = "330102198801011111";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void loginWrongThenRightOpensDetaineeRoomAsDetaineeSide() {
        FamilySession.grantPermissions();
        CriminalLoginActivity login = Robolectric.buildActivity(CriminalLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("0320170001");
        ((EditText) login.findViewById(R.id.et_password)).setText("000000");
        FamilySession.click(login.findViewById(R.id.tv_login));
        BackendRule.await(() -> "账号或密码错误！".equals(Toasts.latest()));

        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        FamilySession.click(login.findViewById(R.id.tv_login));
        FamilySession.awaitStarted(login, CriVideoRoomActivity.class);
        assertEquals("zuifan", XwVideoApp.userType);
    }

    @Test
    public void familiesCountGateAndBookACall() {
        backend.server.state().addFamily("13800000001", "王芳", ID, 2);
        backend.server.state().bind(ID, "0320170001", "配偶", "1");
        CriminalInfoBean bean = FamilySession.detaineeLogin();
        Activity host = FamilySession.host();
        ReceiveActivity.newInstance(host, bean);
        ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("张明", ((TextView) receive.findViewById(R.id.name_content)).getText().toString());
        BackendRule.await(() -> "0".equals(((TextView) receive.findViewById(R.id.count_content)).getText().toString()));
        RecyclerView families = receive.findViewById(R.id.receive_recycler);
        assertEquals(1, families.getAdapter().getItemCount());
        families.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        families.layout(0, 0, 1000, 1000);
        FamilySession.click(families.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_receive_base));
        assertEquals("本月通话次数不足，拨打失败！", Toasts.latest());

        // the booking screen the tile leads to once calls are left: duration, start time, addApprovalForUser
        DialogActivity.newInstance(receive, bean, 0);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shadowOf(receive).getNextStartedActivity()).setup().get();
        FamilySession.click(dialog.findViewById(R.id.bt_time));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String start = ((TextView) dialog.findViewById(R.id.tv_timecount)).getText().toString();
        assertTrue(start, start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:00"));
        FamilySession.click(dialog.findViewById(R.id.bt_yuyue));
        BackendRule.await(dialog::isFinishing);
        assertEquals("预约成功！", Toasts.latest());
    }
}
