package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.utils.PayOrderTypeEnum;
import com.lzy.okgo.OkGo;

import java.lang.reflect.Field;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Recharge (billing answers unpaid unless a test pays) and refund against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayRefundTest {
    private static final String ID = "330102198801011111";
    private static final String TEL = "13800000001";

    @Rule
    public BackendRule backend = new BackendRule();

    private PayActivity openPay() {
        FamilySession.login(backend, TEL, "王芳", ID);
        backend.server.state().bind(ID, "0320170001", "配偶", "1");
        Intent intent = new Intent(FamilySession.host(), PayActivity.class);
        Bundle b = new Bundle();
        b.putString("userNo", "0320170001");
        b.putString("allMoney", "200.0");
        intent.putExtras(b);
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Chooses the first amount (50) and returns the order dialog it opens. */
    private static Dialog chooseFirstAmount(PayActivity pay) {
        RecyclerView amounts = pay.findViewById(R.id.pay_money_recycler);
        BackendRule.await(() -> amounts.getAdapter() != null && amounts.getAdapter().getItemCount() == 4);
        amounts.measure(0, 0);
        amounts.layout(0, 0, 1000, 1000);
        FamilySession.click(amounts.findViewHolderForAdapterPosition(0).itemView);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void alipayUnpaidShowsFailureAndBalanceStays() {
        PayActivity pay = openPay();
        Dialog dialog = chooseFirstAmount(pay);
        View root = dialog.getWindow().getDecorView();
        FamilySession.click(find(root, Button.class, "确认支付"));
        assertEquals("请选择支付方式", Toasts.latest());
        ((RadioButton) root.findViewById(PayOrderTypeEnum.Alipay.type)).setChecked(true);
        FamilySession.click(find(root, Button.class, "确认支付"));
        assertFalse(dialog.isShowing());
        BackendRule.await(() -> "支付失败".equals(Toasts.latest()));
        assertEquals("200.0", ((TextView) pay.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void wechatOrderFromBackendGoesToTheSdkAndBalanceStays() {
        PayActivity pay = openPay();
        View root = chooseFirstAmount(pay).getWindow().getDecorView();
        ((RadioButton) root.findViewById(PayOrderTypeEnum.Weixn.type)).setChecked(true);
        FamilySession.click(find(root, Button.class, "确认支付"));
        BackendRule.await(() -> backend.server.requests.stream().anyMatch(r -> r.endsWith("wechat/wechatPay")));
        ShadowLooper.idleMainLooper();
        assertEquals("200.0", ((TextView) pay.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void alipayPaidRefreshesBalanceFromBackend() throws Exception {
        // test-only: the Alipay stand-in pays, and tells the backend stand-in as the provider's notice would
        Field status = PayTask.class.getDeclaredField("status");
        status.setAccessible(true);
        Object unpaid = status.get(null);
        status.set(null, (Function<String, String>) order -> {
            backend.server.state().markPaid(order.replaceAll("^out_trade_no=([^&]*).*", "$1"));
            return "9000";
        });
        try {
            PayActivity pay = openPay();
            View root = chooseFirstAmount(pay).getWindow().getDecorView();
            ((RadioButton) root.findViewById(PayOrderTypeEnum.Alipay.type)).setChecked(true);
            FamilySession.click(find(root, Button.class, "确认支付"));
            BackendRule.await(() -> "250.0".equals(((TextView) pay.findViewById(R.id.money)).getText().toString()));
        } finally {
            status.set(null, unpaid);
        }
    }

    @Test
    public void refundChecksAmountThenCodeAgainstStandIn() {
        PayActivity pay = openPay();
        FamilySession.click(pay.findViewById(R.id.new_btn));
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertEquals("0320170001", ((EditText) refund.findViewById(R.id.custody_number_edt)).getText().toString());
        ((EditText) refund.findViewById(R.id.amount_edt)).setText("500");
        FamilySession.click(refund.findViewById(R.id.refund_btn));
        assertEquals("金额已超出可退款金额", Toasts.latest());

        FamilySession.click(refund.findViewById(R.id.all_btn));
        ((EditText) refund.findViewById(R.id.refund_edt)).setText("wx_wangfang");
        FamilySession.click(refund.findViewById(R.id.wx_btn));
        FamilySession.click(refund.findViewById(R.id.validateNum_btn));
        BackendRule.await(() -> backend.server.state().issuedCode(TEL, "3") != null);
        ((EditText) refund.findViewById(R.id.code_et)).setText("000000".equals(backend.server.state().issuedCode(TEL, "3")) ? "111111" : "000000");
        FamilySession.click(refund.findViewById(R.id.refund_btn));
        BackendRule.await(() -> "验证码错误！".equals(Toasts.latest()));

        ((EditText) refund.findViewById(R.id.code_et)).setText(backend.server.state().issuedCode(TEL, "3"));
        FamilySession.click(refund.findViewById(R.id.refund_btn));
        BackendRule.await(() -> "退款申请已提交，请等待审核！".equals(Toasts.latest()));
        assertTrue(refund.isFinishing());
    }

    /** Recharge from the "我的" tab: the detainee lookup answering after the screen closed opens nothing. */
    @Test
    public void rechargeLookupAnsweringAfterTheScreenClosedOpensNothing() {
        FamilySession.login(backend, TEL, "王芳", ID);
        backend.server.state().bind(ID, "0320170001", "配偶", "1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.vp_content)).setCurrentItem(4);
        BackendRule.await(() -> main.get().findViewById(R.id.recharge_list_btn) != null);
        synchronized (backend.server.state()) {  // the stand-in answers once the screen is gone
            FamilySession.click(main.get().findViewById(R.id.recharge_list_btn));
            main.pause().stop().destroy();
        }
        BackendRule.await(() -> OkGo.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        for (Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent() != null && PayActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }
}
