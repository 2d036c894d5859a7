package com.fentavo.zjsxwremotevideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chaychan.library.BottomBarLayout;
import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.zjsxwremotevideo.network.BackendRule;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.youth.banner.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** MainActivity's tabs (home, booking, appointments, profile) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private static final String ID = "330102198801011111";

    @Rule
    public BackendRule backend = new BackendRule();

    private MainActivity main;

    private String title() {
        return ((TextView) main.findViewById(R.id.title_tv)).getText().toString();
    }

    private void tab(int i) {
        FamilySession.click(((BottomBarLayout) main.findViewById(R.id.bbl)).getChildAt(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void positive(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void tabsBannerBookingAppointmentsAndProfile() {
        FamilySession.login(backend, "13800000001", "王芳", ID);
        backend.server.state().bind(ID, "0320170001", "配偶", "1");
        FamilySession.grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("公示公告", title());

        // The banner shows the stand-in's slides; a slide opens the notice page
        ViewPager slides = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        BackendRule.await(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 2);
        slides.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        slides.layout(0, 0, 1000, 400);
        FamilySession.click(slides.getChildAt(0));
        Intent notice = FamilySession.awaitStarted(main, NoticeDetailActivity.class);
        NoticeDetailActivity page = Robolectric.buildActivity(NoticeDetailActivity.class, notice).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(System.getProperty("backend.url")) && url.endsWith("findById?id=c3bcacfb4d974c7e8b36148ec6ad2cbd"));

        // The booking tab, its lists, a slot time, no companions -> confirm -> stored
        tab(1);
        assertEquals("预约申请", title());
        Spinner lengths = main.findViewById(R.id.time_long_spin);
        Spinner detainees = main.findViewById(R.id.binding_cri_spin);
        BackendRule.await(() -> lengths.getAdapter() != null && detainees.getAdapter() != null
                && detainees.getAdapter().getCount() == 1);
        FamilySession.click(main.findViewById(R.id.receive_time_btn));
        Application app = RuntimeEnvironment.getApplication();
        BackendRule.await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        FamilySession.click(row(popup.getContentView().findViewById(R.id.title_recycler), 0).itemView);
        FamilySession.click(row(popup.getContentView().findViewById(R.id.content_recycler), 0).itemView);
        positive(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        positive(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        String time = ((TextView) main.findViewById(R.id.time_tv)).getText().toString();
        assertTrue(time, time.endsWith(" 09:00"));
        FamilySession.click(main.findViewById(R.id.register_btn));
        positive(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        BackendRule.await(() -> "预约成功".equals(Toasts.latest()));
        // the form gives way to its submitted view, so the same visit can't be booked twice
        assertEquals(View.GONE, main.findViewById(R.id.register_btn).getVisibility());

        // My appointments list; a row opens the detail; cancel removes it
        tab(2);
        assertEquals("预约查询", title());
        RecyclerView list = main.findViewById(R.id.recycler_query);
        BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder r = row(list, 0);
        assertEquals("待审批", ((TextView) r.itemView.findViewById(R.id.state_tv)).getText().toString());
        FamilySession.click(r.itemView.findViewById(R.id.query_item));
        Intent detail = shadowOf(main).getNextStartedActivity();
        TextView start = Robolectric.buildActivity(QueryInfoActivity.class, detail).setup().get().findViewById(R.id.start_tv);
        BackendRule.await(() -> start.getText().toString().contains("09:00"));
        FamilySession.click(r.itemView.findViewById(R.id.bt_cancel));
        BackendRule.await(() -> list.getVisibility() == View.GONE || list.getAdapter().getItemCount() == 0);

        // The profile tab without the title bar, with the stored name and the version
        tab(4);
        assertEquals(View.GONE, main.findViewById(R.id.common_title).getVisibility());
        View me = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.fentavo.zjsxwremotevideo.ui.fragment.MeFragment) me = f.getView();
        }
        assertEquals("王芳", ((TextView) me.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("V1.0", ((TextView) me.findViewById(R.id.versions)).getText().toString());
        FamilySession.click(me.findViewById(R.id.cri_list_btn));
        assertEquals(BindingListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first Back only warns (a second one within the interval calls System.exit, not run here)
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次将退出程序", Toasts.latest());
        assertFalse(main.isFinishing());
    }

    /** Only Back warns that the next press quits; another key (here Menu) does not. */
    @Test
    public void menuKeyDoesNotWarnOfQuitting() {
        FamilySession.login(backend, "13800000001", "王芳", ID);
        FamilySession.grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNotEquals("再按一次将退出程序", Toasts.latest());
        assertFalse(main.isFinishing());
    }

    /** More visits than the list shows; scrolled through, only the pending one offers the cancel button. */
    @Test
    @SuppressWarnings("unchecked")
    public void scrolledAppointmentsOfferCancelOnlyWhilePending() throws Exception {
        FamilySession.login(backend, "13800000001", "王芳", ID);
        backend.server.state().bind(ID, "0320170001", "配偶", "1");
        for (int i = 0; i < 12; i++) {
            backend.post("addApproval", XwVideoApp.token, "familyname", "王芳", "certno", ID, "phone", "13800000001",
                    "userno", "0320170001", "username", "张明", "timeLong", "10", "starttime", "2030-01-02 09:00:00");
        }
        List<Map<String, Object>> records = (List<Map<String, Object>>) backend.post("phoneApplySearchResultData1", XwVideoApp.token, "idCard", ID).get("record");
        for (int i = 1; i < records.size(); i++) {
            backend.server.state().approve((String) records.get(i).get("meetID"));
        }
        FamilySession.grantPermissions();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(2);
        RecyclerView list = main.findViewById(R.id.recycler_query);
        BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 600);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_cancel).getVisibility());
        for (int step = 0; step < 20; step++) {
            list.scrollBy(0, 100);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                String state = ((TextView) row.findViewById(R.id.state_tv)).getText().toString();
                assertEquals(state, "待审批".equals(state) ? View.VISIBLE : View.GONE, row.findViewById(R.id.bt_cancel).getVisibility());
            }
        }
        assertEquals(11, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
    }

    /** The slot popup shown again with other days lists the slots of the day tapped in them. */
    @Test
    public void slotPopupShownAgainListsTheNewDaysSlots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindowUtils slots = new PopupWindowUtils(activity);
        slots.showMenus(Collections.singletonList(day("2030-01-01", "09:00-09:30")));
        slots.showMenus(Collections.singletonList(day("2030-01-02", "09:00-09:30", "14:00-14:30")));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        FamilySession.click(row(popup.findViewById(R.id.title_recycler), 0).itemView);
        assertEquals(2, ((RecyclerView) popup.findViewById(R.id.content_recycler)).getAdapter().getItemCount());
    }

    private static ReceiverTimeBean.BodyBean.TimeWheelBean day(String date, String... slots) {
        ReceiverTimeBean.BodyBean.TimeWheelBean day = new ReceiverTimeBean.BodyBean.TimeWheelBean();
        day.setTimewheel(date);
        day.setTimelist(Arrays.asList(slots));
        return day;
    }
}
