/*
 * Shows popups centred over the activity's decor view, keeping at most one in mPopWindow and
 * dismissing the previous one before each new show. showMenu builds a permission prompt whose two
 * buttons pass the caller's type code to IPopupInterface. showMenus builds a two-list menu:
 * clicking an entry on the left fills the right list with that entry's time ranges. Picking a
 * range closes the popup and opens a date picker limited to that range, and an in-range pick is
 * passed to the TimeNavigator. startTime and endTime carry the chosen range from the item click to
 * the picker's result handler, so that path needs the constructor that supplies a TimeNavigator.
 */
package com.fentavo.zjsxwremotevideo.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.WhitePopupMenuAdapter;
import com.fentavo.zjsxwremotevideo.adapter.WhitePopupMenuItemAdapter;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.zjsxwremotevideo.navigator.IPopupInterface;
import com.fentavo.zjsxwremotevideo.navigator.TimeNavigator;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 权限弹窗
 */

public class PopupWindowUtils {

    private Activity mContext;
    private RecyclerView titleRecycler;
    private RecyclerView contentRecycler;
    private PopupWindow mPopWindow;
    //自定义接口
    private IPopupInterface iPopupInterface;
    private CustomDatePicker customDatePicker2;
    private WhitePopupMenuAdapter whitePopupAdapter;
    private WhitePopupMenuItemAdapter whitePopupItemAdapter;
    private LinearLayoutManager titleRecyclerLinear;
    private LinearLayoutManager content_recyclerLinear;
    private String startTime;
    private String endTime;
    private TimeNavigator mTimeNavigator;
    private List<ReceiverTimeBean.BodyBean.TimeWheelBean> mPrisonList;

    public PopupWindowUtils(Activity mContext) {
        this.mContext = mContext;
    }

    public PopupWindowUtils(Activity mContext, TimeNavigator timeNavigator) {
        this.mContext = mContext;
        this.mTimeNavigator=timeNavigator;
    }

    public void setiPopupInterface(IPopupInterface iPopupInterface) {
        this.iPopupInterface = iPopupInterface;
    }

    public void showMenu(String title,int desc,final int type) {
        View rootview = mContext.getWindow().getDecorView();
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_premission, null);
        TextView title_tv = view.findViewById(R.id.title_tv);
        TextView content_tv = view.findViewById(R.id.content_tv);
        Button cancel_btn = view.findViewById(R.id.cancel_btn);
        Button sure_btn = view.findViewById(R.id.sure_btn);
        title_tv.setText(title);
        // desc is an int, so setText looks it up as a string resource id rather than showing the
        // number.
        content_tv.setText(desc);
        //解决TextView内容可点击问题
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the popup itself; with no interface set a click does
                // nothing, and closing is left to demissMenu or the next show.
                if (iPopupInterface != null) {
                    iPopupInterface.onFinishActivity(type);
                }

            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iPopupInterface != null) {
                    iPopupInterface.onAgreePremission(type);
                }
            }
        });
        //判断当前窗口是否在显示，如果显示就dismiss
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
        // The -1 sizes are MATCH_PARENT, so the prompt fills the window. The focusable flag passed
        // here is switched off again on the next line.
        mPopWindow = new PopupWindow(view, -1, -1, true);
        mPopWindow.setFocusable(false);
        // With outside touches ignored, the prompt stays up until code dismisses it.
        mPopWindow.setOutsideTouchable(false);
        // A ColorDrawable built with no colour is transparent, so only the inflated layout is
        // drawn.
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    public void showMenus(final List<ReceiverTimeBean.BodyBean.TimeWheelBean> prisonList) {
        View rootview = mContext.getWindow().getDecorView();
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_addview_menu, null);
        titleRecycler = view.findViewById(R.id.title_recycler);
        contentRecycler = view.findViewById(R.id.content_recycler);
        //1.设置目录与对应子目录
        titleRecyclerLinear = new LinearLayoutManager(mContext);
        content_recyclerLinear = new LinearLayoutManager(mContext);
        titleRecycler.setLayoutManager(titleRecyclerLinear);
        contentRecycler.setLayoutManager(content_recyclerLinear);
        // The adapter and its click listener are built only on the first call; the listener
        // reads the list from the latest call. Later calls only refresh the adapter's data.
        mPrisonList = prisonList;
        if (whitePopupAdapter == null) {
            whitePopupAdapter = new WhitePopupMenuAdapter(mContext, prisonList);
            whitePopupAdapter.setOnRecyclerViewItemListener(new WhitePopupMenuAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onNameItemClickListener(View v, int position) {
                    // The click reads mPrisonList and contentRecycler at click time, so it uses
                    // the list and right-hand RecyclerView from the latest showMenus call, not
                    // those of the first call that built the listener.
                    loadData(mPrisonList.get(position).getTimelist(), mPrisonList.get(position).getTimewheel(), contentRecycler);
                }
            });
        } else {
            whitePopupAdapter.refresh(prisonList);
            whitePopupAdapter.notifyDataSetChanged();
        }
        //设置适配器
        titleRecycler.setAdapter(whitePopupAdapter);

        //判断当前窗口是否在显示，如果显示就dismiss
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
        // The size comes from the decor view's current pixel size: for a 1080×1920 window the
        // popup is 1030 wide and 960 high.
        mPopWindow = new PopupWindow(view, rootview.getWidth() - 50, rootview.getHeight() / 2, true);
        mPopWindow.setFocusable(true);//设置pw获得焦点
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds a new item adapter on every call and replaces the one on recyclerView. Each rule
     * entry must hold a start and an end joined by "-", such as "09:00-11:30". timewheel is put in
     * front of each part with a space, so the results must match "yyyy-MM-dd HH:mm" when they are
     * parsed later.
     */
    public void loadData(final List<String> rule, String timewheel, RecyclerView recyclerView) {
        whitePopupItemAdapter = new WhitePopupMenuItemAdapter(mContext, rule);
        whitePopupItemAdapter.setOnRecyclerViewItemListener(new WhitePopupMenuItemAdapter.OnRecyclerViewItemListener() {
            @Override
            public void onNameItemClickListener(View v, int position) {
                // The menu is closed before the date picker opens.
                mPopWindow.dismiss();
                String s = rule.get(position);
                // For "09:00-11:30", split[0] is "09:00" and split[1] is "11:30". An entry with no
                // "-" gives a one-element array, and reading split[1] then throws.
                String[] split = s.split("-");
                startTime = timewheel + " " + split[0];
                endTime = timewheel + " " + split[1];
                initDatePicker();//日期选择
                // The picker is created fresh with the new bounds and opens at the start of the
                // range.
                customDatePicker2.show(startTime);

            }
        });
        recyclerView.setAdapter(whitePopupItemAdapter);

    }

    /**
     * Creates a new picker for each selection, bounded by the current startTime and endTime. Its
     * handler parses the two bounds and the picked time with the same pattern.
     */
    private void initDatePicker() {
        customDatePicker2 = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                long startTimes = date2TimeStamp(startTime, "yyyy-MM-dd HH:mm");
                long endTimes = date2TimeStamp(endTime, "yyyy-MM-dd HH:mm");
                long time1 = date2TimeStamp(time, "yyyy-MM-dd HH:mm");
                // 所选时间须在时间段内
                if (startTimes<=time1&&time1<=endTimes) {
                    mTimeNavigator.getReceiverTime(time);
                }else{
                    ToastUtils.showShort("请选择对应时间段内的时间！");
                }

            }
        }, startTime, endTime);
        customDatePicker2.showSpecificTime(true);
        customDatePicker2.setIsLoop(true);
    }

    /**
     * Parses with a new SimpleDateFormat in the default locale and time zone, and returns epoch
     * milliseconds. It returns 0 when parsing throws, which includes text that does not match the
     * pattern.
     */
    public static long date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date_str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Does nothing when no popup is held; otherwise it dismisses the popup and clears the field so
     * the next show starts fresh.
     */
    public void demissMenu() {
        //判断当前窗口是否在显示，如果显示就dismiss
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
    }
}
