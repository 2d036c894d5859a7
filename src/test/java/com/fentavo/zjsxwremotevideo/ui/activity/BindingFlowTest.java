package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.network.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search a detainee, bind with relation and three proof photos, the bound list and its recharge mode. */
@RunWith(RobolectricTestRunner.class)
public class BindingFlowTest {
    private static final String ID = "330102198801011111";

    @Rule
    public BackendRule backend = new BackendRule();

    private BindingActivity search(String name, String idCard) {
        Activity host = FamilySession.host();
        BindingActivity.newInstance(host, ID, 0);
        BindingActivity a = Robolectric.buildActivity(BindingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) a.findViewById(R.id.search_content)).setText(name);
        ((EditText) a.findViewById(R.id.search_code)).setText(idCard);
        FamilySession.click(a.findViewById(R.id.img_search));
        return a;
    }

    @Test
    public void searchNoMatchThenMatchThenBindThenListed() throws Exception {
        FamilySession.login(backend, "13800000001", "王芳", ID);
        FamilySession.grantPermissions();
        BindingActivity miss = search("无此人", "330102199901010000");
        BackendRule.await(() -> "未查询到该在押人员信息！".equals(Toasts.latest()));
        assertNull(shadowOf(miss).getNextStartedActivity());

        BindingActivity hit = search("张明", "330102198001011234");
        Intent[] next = new Intent[1];
        BackendRule.await(() -> (next[0] = shadowOf(hit).getNextStartedActivity()) != null);
        assertEquals(BindingCriActivity.class.getName(), next[0].getComponent().getClassName());

        BindingCriActivity cri = Robolectric.buildActivity(BindingCriActivity.class, next[0]).setup().get();
        assertEquals("0320170001", ((android.widget.TextView) cri.findViewById(R.id.cri_num_tv)).getText().toString());
        Spinner relation = cri.findViewById(R.id.relation_spin);
        BackendRule.await(() -> relation.getAdapter() != null && relation.getAdapter().getCount() == 6);
        relation.setSelection(2);
        FamilySession.click(cri.findViewById(R.id.add_btn));
        assertEquals("请拍摄关系证明照片一", Toasts.latest());
        for (int id : new int[]{R.id.personal_img_one, R.id.id_img, R.id.relation_img}) {
            FamilySession.click(cri.findViewById(id));
            FamilySession.takePhoto(cri);
        }
        FamilySession.click(cri.findViewById(R.id.add_btn));
        BackendRule.await(() -> "绑定成功！".equals(Toasts.latest()));
        assertEquals(MainActivity.class.getName(), shadowOf(cri).getNextStartedActivity().getComponent().getClassName());

        // The list shows the new binding (passed), the add row in list mode
        Activity host = FamilySession.host();
        backend.server.state().bind(ID, "0320170003", "父亲", "0");
        BindingListActivity.newInstance(host, ID, "1");
        BindingListActivity list = Robolectric.buildActivity(BindingListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.cri_recycler);
        BackendRule.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, list.findViewById(R.id.add_cri_linear).getVisibility());

        // recharge mode: a row leads to payment for that detainee
        BindingListActivity.newInstance(host, ID, "2");
        BindingListActivity pay = Robolectric.buildActivity(BindingListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView payRows = pay.findViewById(R.id.cri_recycler);
        BackendRule.await(() -> payRows.getAdapter() != null && payRows.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, pay.findViewById(R.id.add_cri_linear).getVisibility());
        payRows.measure(0, 0);
        payRows.layout(0, 0, 1000, 2000);
        FamilySession.click(payRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_pay));
        Intent toPay = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals("0320170001", toPay.getStringExtra("userNo"));
        assertTrue(toPay.hasExtra("allMoney"));
    }
}
