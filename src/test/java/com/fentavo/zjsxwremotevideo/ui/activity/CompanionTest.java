package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chaychan.library.BottomBarLayout;
import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.RelationInfoBean;
import com.fentavo.zjsxwremotevideo.network.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Adding a companion with photos, and choosing and deleting companions, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanionTest {
    private static final String ID = "330102198801011111";

    @Rule
    public BackendRule backend = new BackendRule();

    /** Adding a companion as a screen starts it: its "add companion" row opens AddRelationActivity; the form is filled and sent. */
    private void addCompanion(Activity main, int addRow, String name, String idCard) throws Exception {
        FamilySession.click(main.findViewById(addRow));
        Intent intent = FamilySession.awaitStarted(main, AddRelationActivity.class);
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
        shadowOf(main).receiveResult(intent, 2, null);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void confirmDelete(RecyclerView list, int position) {
        FamilySession.click(row(list, position).findViewById(R.id.edit_img));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the booking tab: two companions added, one deleted, the other checked reaches the booking. */
    @Test
    public void addTwoDeleteOneAndBookWithTheOther() throws Exception {
        MainActivity main = bookingTabWithTwoCompanions();
        RecyclerView list = main.findViewById(R.id.relation_recycler);

        confirmDelete(list, 1);
        BackendRule.await(() -> list.getAdapter().getItemCount() == 1);
        FamilySession.click(row(list, 0).findViewById(R.id.receive_img));
        FamilySession.click(main.findViewById(R.id.register_btn));
        BackendRule.await(() -> "预约成功".equals(Toasts.latest()));

        // the booking's detail names the companion
        FamilySession.click(((BottomBarLayout) main.findViewById(R.id.bbl)).getChildAt(2));
        RecyclerView booked = main.findViewById(R.id.recycler_query);
        BackendRule.await(() -> booked.getAdapter() != null && booked.getAdapter().getItemCount() == 1);
        FamilySession.click(row(booked, 0).findViewById(R.id.query_item));
        QueryInfoActivity detail = Robolectric.buildActivity(QueryInfoActivity.class,
                FamilySession.awaitStarted(main, QueryInfoActivity.class)).setup().get();
        TextView companions = detail.findViewById(R.id.relation_people_tv);
        BackendRule.await(() -> "赵一".equals(companions.getText().toString()));
    }

    /** A companion checked for one detainee does not go with a booking for the detainee chosen next. */
    @Test
    public void checkedCompanionStaysWithItsDetainee() throws Exception {
        FamilySession.login(backend, "13800000001", "王芳", ID);
        backend.server.state().bind(ID, "0320170001", "配偶", "1");
        backend.server.state().bind(ID, "0320170002", "配偶", "1");
        FamilySession.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FamilySession.click(((BottomBarLayout) main.findViewById(R.id.bbl)).getChildAt(1));
        Spinner detainees = main.findViewById(R.id.binding_cri_spin);
        BackendRule.await(() -> detainees.getAdapter() != null && detainees.getAdapter().getCount() == 2);
        addCompanion(main, R.id.person_linear, "赵一", "330102200001011111");
        RecyclerView list = main.findViewById(R.id.relation_recycler);
        BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        FamilySession.click(row(list, 0).findViewById(R.id.receive_img));
        detainees.setSelection(1);
        BackendRule.await(() -> list.getAdapter().getItemCount() == 0);
        FamilySession.click(main.findViewById(R.id.register_btn));
        // nothing is checked for this detainee, so the booking asks before it goes without companions
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertEquals("您当前未勾选陪同人员，是否继续提交？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    }

    /** In the booking tab: deleting one companion unchecks the rest, and they are no longer booked. */
    @Test
    public void deletingACompanionForgetsTheCheckedOthers() throws Exception {
        MainActivity main = bookingTabWithTwoCompanions();
        RecyclerView list = main.findViewById(R.id.relation_recycler);

        FamilySession.click(row(list, 0).findViewById(R.id.receive_img));
        confirmDelete(list, 1);
        BackendRule.await(() -> list.getAdapter().getItemCount() == 1);
        FamilySession.click(main.findViewById(R.id.register_btn));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertEquals("您当前未勾选陪同人员，是否继续提交？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    }

    /** In RelationReceiveActivity: its add row adds a companion, and a checked one goes back to the caller. */
    @Test
    public void relationScreenAddsAndHandsTheCheckedCompanionBack() throws Exception {
        List<RelationInfoBean> chosen = new ArrayList<>();
        RelationReceiveActivity pick = relationScreenWithOneCompanion(chosen).get();
        RecyclerView list = pick.findViewById(R.id.relation_recycler);

        FamilySession.click(row(list, 0).findViewById(R.id.receive_img));
        FamilySession.click(pick.findViewById(R.id.new_btn));
        assertTrue(pick.isFinishing());
        assertEquals(1, chosen.size());
        assertEquals("赵一", chosen.get(0).getName());
    }

    /** In RelationReceiveActivity: a checked companion deleted there is not handed back. */
    @Test
    public void relationScreenForgetsACheckedCompanionDeleted() throws Exception {
        List<RelationInfoBean> chosen = new ArrayList<>();
        RelationReceiveActivity pick = relationScreenWithOneCompanion(chosen).get();
        RecyclerView list = pick.findViewById(R.id.relation_recycler);

        FamilySession.click(row(list, 0).findViewById(R.id.receive_img));
        confirmDelete(list, 0);
        BackendRule.await(() -> list.getAdapter().getItemCount() == 0);
        FamilySession.click(pick.findViewById(R.id.new_btn));
        assertEquals(0, chosen.size());
    }

    /** RelationReceiveActivity recreated (the phone turned) lists the detainee's companions again. */
    @Test
    public void relationScreenRecreatedListsTheCompanionsAgain() throws Exception {
        ActivityController<RelationReceiveActivity> pick = relationScreenWithOneCompanion(new ArrayList<>());
        pick.recreate();
        RecyclerView list = pick.get().findViewById(R.id.relation_recycler);
        BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    /** RelationReceiveActivity opened for a bound detainee, with 赵一 added there; checked ones go to chosen. */
    private ActivityController<RelationReceiveActivity> relationScreenWithOneCompanion(List<RelationInfoBean> chosen) throws Exception {
        FamilySession.login(backend, "13800000001", "王芳", ID);
        backend.server.state().bind(ID, "0320170001", "配偶", "1");
        FamilySession.grantPermissions();
        Activity host = FamilySession.host();
        RelationReceiveActivity.newInstance(host, chosen::addAll, ID, "0320170001");
        ActivityController<RelationReceiveActivity> pick = Robolectric.buildActivity(RelationReceiveActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        addCompanion(pick.get(), R.id.add_family_linear, "赵一", "330102200001011111");
        RecyclerView list = pick.get().findViewById(R.id.relation_recycler);
        BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return pick;
    }

    /** The booking tab of a family bound to one detainee, with 赵一 and 赵二 added there. */
    private MainActivity bookingTabWithTwoCompanions() throws Exception {
        FamilySession.login(backend, "13800000001", "王芳", ID);
        backend.server.state().bind(ID, "0320170001", "配偶", "1");
        FamilySession.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FamilySession.click(((BottomBarLayout) main.findViewById(R.id.bbl)).getChildAt(1));
        Spinner lengths = main.findViewById(R.id.time_long_spin);
        BackendRule.await(() -> lengths.getAdapter() != null);
        // the add row hands on the chosen detainee's number, so the detainee list must be in
        Spinner detainees = main.findViewById(R.id.binding_cri_spin);
        BackendRule.await(() -> detainees.getAdapter() != null && detainees.getAdapter().getCount() == 1);
        addCompanion(main, R.id.person_linear, "赵一", "330102200001011111");
        addCompanion(main, R.id.person_linear, "赵二", "330102200002021111");
        RecyclerView list = main.findViewById(R.id.relation_recycler);
        BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return main;
    }
}
