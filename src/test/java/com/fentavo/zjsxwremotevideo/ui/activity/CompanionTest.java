package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.RelationInfoBean;
import com.fentavo.zjsxwremotevideo.network.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J15 (add a companion with photos) and J16 (choose / delete companions) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanionTest {
    private static final String ID = "330102198801011111";

    @Rule
    public BackendRule backend = new BackendRule();

    private void addCompanion(String name, String idCard) throws Exception {
        Intent intent = new Intent(FamilySession.host(), AddRelationActivity.class);
        Bundle b = new Bundle();
        b.putString("mIdCard", ID);
        b.putString("mUserNo", "0320170001");
        intent.putExtras(b);
        AddRelationActivity a = Robolectric.buildActivity(AddRelationActivity.class, intent).setup().get();
        Spinner relation = a.findViewById(R.id.relation_spin);
        BackendRule.await(() -> relation.getAdapter() != null && relation.getAdapter().getCount() == 6);
        ((EditText) a.findViewById(R.id.family_name_edt)).setText(name);
        ((EditText) a.findViewById(R.id.id_edt)).setText(idCard);
        FamilySession.click(a.findViewById(R.id.add_btn));
        assertEquals("请拍摄本人照片", Toasts.latest());
        for (int id : new int[]{R.id.personal_img_one, R.id.id_img, R.id.relation_img}) {
            FamilySession.click(a.findViewById(id));
            FamilySession.takePhoto(a);
        }
        FamilySession.click(a.findViewById(R.id.add_btn));
        FamilySession.click(a.findViewById(R.id.add_btn));
        assertEquals("请拍摄关系证明照片一", Toasts.latest());
        FamilySession.click(a.findViewById(R.id.iv_relation_one));
        FamilySession.takePhoto(a);
        FamilySession.click(a.findViewById(R.id.add_btn));
        BackendRule.await(a::isFinishing);
        assertEquals(2, shadowOf(a).getResultCode());
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addTwoChooseOneDeleteOne() throws Exception {
        FamilySession.login(backend, "13800000001", "王芳", ID);
        backend.server.state().bind(ID, "0320170001", "配偶", "1");
        FamilySession.grantPermissions();
        addCompanion("赵一", "330102200001011111");
        addCompanion("赵二", "330102200002021111");

        List<RelationInfoBean> chosen = new ArrayList<>();
        Activity host = FamilySession.host();
        RelationReceiveActivity.newInstance(host, chosen::addAll, ID, "0320170001");
        RelationReceiveActivity pick = Robolectric.buildActivity(RelationReceiveActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = pick.findViewById(R.id.relation_recycler);
        BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        FamilySession.click(row(list, 1).findViewById(R.id.edit_img));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BackendRule.await(() -> list.getAdapter().getItemCount() == 1);

        FamilySession.click(row(list, 0).findViewById(R.id.receive_img));
        FamilySession.click(pick.findViewById(R.id.new_btn));
        assertTrue(pick.isFinishing());
        assertEquals(1, chosen.size());
        assertEquals("赵一", chosen.get(0).getName());
    }
}
