/*
 * Shows one detained person's details and lists their family members in a three-column grid, where
 * each entry can be booked or called at once. newInstance puts the person's bean in a static field
 * instead of the Intent, and onCreate, onResume and every click handler read that shared field.
 * The activity registers itself with CriminalOpenViewModel as its ICriminalOpen listener:
 * onRoomSuccess supplies the refreshed monthly call count, and onSuccess or onFailed end a call
 * request. isLoad is raised before a call request and lowered in both of those callbacks, which
 * keeps a second call from starting meanwhile.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.adapter.ReceivePersonAdapter;
import com.fentavo.zjsxwremotevideo.bean.CreateRoomInfoBean;
import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.zjsxwremotevideo.bean.JoinRoomBean;
import com.fentavo.zjsxwremotevideo.bean.RoomInfoBean;
import com.fentavo.zjsxwremotevideo.bean.RoomNumberBean;
import com.fentavo.zjsxwremotevideo.dialog.CallDialog;
import com.fentavo.zjsxwremotevideo.model.CriminalOpenViewModel;
import com.fentavo.zjsxwremotevideo.navigator.ICriminalOpen;
import com.fentavo.zjsxwremotevideo.network.Param.CriminalOpenParam;
import com.fentavo.zjsxwremotevideo.utils.TimeThread;
import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * description：收押人员
 */
public class ReceiveActivity extends BasePtActivity implements ICriminalOpen {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.id_content)
    TextView idContent;
    @BindView(R.id.level_content)
    TextView levelContent;
    @BindView(R.id.name_content)
    TextView nameContent;
    @BindView(R.id.charge_content)
    TextView chargeContent;
    @BindView(R.id.prison_content)
    TextView prisonContent;
    @BindView(R.id.deadline_content)
    TextView deadlineContent;
    @BindView(R.id.receive_recycler)
    RecyclerView receiveRecycler;
    @BindView(R.id.count_content)
    TextView countContent;


    /**
     * Shared by every instance of this activity and overwritten by each newInstance call, so the
     * screen always shows the bean passed most recently.
     */
    private static CriminalInfoBean mCriminalInfoBean;
    private TimeThread mThread;
    private ArrayAdapter<String> adapter;
    private ReceivePersonAdapter mAdapter;
    /**
     * Replaced by the bean's families list in initData; the positions the adapter reports index
     * into this list.
     */
    private List<CriminalInfoBean.FamiliesBean> mList = new ArrayList<>();
    private List<CriminalInfoBean.FamiliesBean> testList = new ArrayList<>();
    private TimePickerView timePickerView;
    private CallDialog mCallDialog;
    private CriminalOpenViewModel mViewModel;
    /**
     * True only between sending a create-room request and receiving onSuccess or onFailed.
     */
    private boolean isLoad = false;
    /**
     * familyName is captured on a long press and read in onSuccess as the room's display name;
     * voiceOrVideo stays "2" here and goes both into the request and to VideoRoomActivity, so the
     * two always agree.
     */
    private String familyName, voiceOrVideo = "2";
    /**
     * Starts from the login bean and is replaced by each onRoomSuccess; a value of zero or less
     * blocks both booking and calling.
     */
    private int meetingCount;

    /**
     * The Intent carries no extras, so the new screen depends entirely on the static field set
     * here.
     */
    public static void newInstance(Activity activity, CriminalInfoBean criminalInfoBean) {
        Intent intent = new Intent(activity, ReceiveActivity.class);
        mCriminalInfoBean = criminalInfoBean;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_receive);
        // The listener is set before the first request so the reply has somewhere to go.
        mViewModel = new CriminalOpenViewModel();
        mViewModel.setiCriminalOpen(this);
        // a missing bean is reported and handled by initView()
        if (mCriminalInfoBean != null) {
            mViewModel.getRoomNumber(mCriminalInfoBean.getCriminal().getUserno());
        }
        // Binding has to come before initView, because initData writes to the bound views.
        ButterKnife.bind(this);
        initView();
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return format.format(date);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back, for example from DialogActivity or
        // VideoRoomActivity, so the remaining call count is fetched again.
        mViewModel.getRoomNumber(mCriminalInfoBean.getCriminal().getUserno());
    }

    /**
     * Without a bean, nothing can be shown, so the user gets a message and the screen closes.
     */
    private void initView() {
        if (mCriminalInfoBean != null) {
            initData();
        } else {
            ToastUtils.showShort("数据获取错误，请重新登录！");
            finish();
        }
    }

    private void initData() {
        // This count is used until the server's figure arrives in onRoomSuccess.
        meetingCount = Integer.valueOf(mCriminalInfoBean.getCriminal().getMeetcount());
        idContent.setText(mCriminalInfoBean.getCriminal().getUserno());
        nameContent.setText(mCriminalInfoBean.getCriminal().getUsername());
        prisonContent.setText(mCriminalInfoBean.getCriminal().getOwnArea2().getName());
        deadlineContent.setText(mCriminalInfoBean.getCriminal().getPrisonterm());
        chargeContent.setText(mCriminalInfoBean.getCriminal().getCause());
        levelContent.setText(mCriminalInfoBean.getCriminal().getTremoteLevelset().getLevelname());
        mList = mCriminalInfoBean.getFamilies();
        // Three family members per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        receiveRecycler.setLayoutManager(gridLayoutManager);
        initAdapter();
        back.setTextSize(getResources().getDimension(R.dimen.x10));
        newBtn.setVisibility(View.GONE);
        titleTv.setText("预约通话");
        titleTv.setTextSize(getResources().getDimension(R.dimen.x10));
        newBtn.setCompoundDrawables(null, null, null, null);
    }

    /**
     * The first call creates the adapter and its click listener; a later call reuses it and only
     * swaps in mList. Either way the adapter is set on the RecyclerView again.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new ReceivePersonAdapter(this, mList);
            mAdapter.setOnRecyclerViewItemListener(new ReceivePersonAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onBookItemClickListener(int pos) {
                    // The checks run in order and only the first failure is shown: with balance 5
                    // and minMoney 10, the balance message appears even when meetingCount is also
                    // 0.
                    if (isLoad) {
                        ToastUtils.showShort("电话拨打中，请稍等！");
                    } else if (mCriminalInfoBean.getCriminal().getBalance() < mCriminalInfoBean.getCriminal().getMinMoney()) {
                        ToastUtils.showShort("余额不足，拨打失败！");
                    } else if (meetingCount <= 0) {
                        ToastUtils.showShort("本月通话次数不足，拨打失败！");
                    } else {
                        // Booking hands the bean and the chosen family position to DialogActivity;
                        // no room is created here.
                        DialogActivity.newInstance(ReceiveActivity.this, mCriminalInfoBean, pos);
                    }
                }

                @Override
                public void onCallItemClickListener(int pos) {
                    // A long press calls the family now: the same checks (their message comes from
                    // the tap above), then the room is created and VideoRoomActivity waits for them.
                    if (isLoad || mCriminalInfoBean.getCriminal().getBalance() < mCriminalInfoBean.getCriminal().getMinMoney() || meetingCount <= 0) {
                        onBookItemClickListener(pos);
                        return;
                    }
                    // Raised before the request so that a second long press is turned away until a
                    // callback lowers it.
                    isLoad = true;
                    familyName = mList.get(pos).getFamilyname();
                    CriminalOpenParam param = new CriminalOpenParam();
                    param.setUserNo(mCriminalInfoBean.getCriminal().getUserno());
                    param.setFamilyAccount(mList.get(pos).getTelephone());
                    param.setCid(XwVideoApp.fcid);
                    param.setVoiceOrvideo(voiceOrVideo);
                    mViewModel.getCreateRoomInfo(param);
                }
            });

        } else {
            // notifyDataSetChanged redraws every row with the refreshed list.
            mAdapter.refreshData(mList);
            mAdapter.notifyDataSetChanged();
        }
        receiveRecycler.setAdapter(mAdapter);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Date date = new Date();
                long currentTime = date.getTime();
                CharSequence sysDate = DateFormat.format("yyyy-MM-dd", currentTime);
                CharSequence sysTime = DateFormat.format("HH:mm:ss", currentTime);
                String stringBuilder = sysDate + "  " +
                        sysTime;
                titleTv.setText(stringBuilder);
                titleTv.setTextSize(getResources().getDimension(R.dimen.x16));
            }

        }
    };


    @OnClick({R.id.back, R.id.new_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back does not simply close: it reopens CriVideoRoomActivity with the same bean
                // and then finishes this screen.
                CriVideoRoomActivity.newInstance(this, mCriminalInfoBean);
                finish();
                break;
            case R.id.new_btn:
                // Passes 2 and the person's id to ModificationActivity; initData hides this
                // button, so this branch runs only if the view is shown again.
                ModificationActivity.newInstance(this, 2, mCriminalInfoBean.getCriminal().getId());
                break;
        }

    }

    @Override
    public void onSuccess(CreateRoomInfoBean bean) {
        // This shows meetingCount as last known (login, then the server's meetCount).
        countContent.setText(String.valueOf(meetingCount));
        JoinRoomBean joinRoomBean = new JoinRoomBean();
        joinRoomBean.setUsername(bean.getZf());
        joinRoomBean.setAddr(bean.getZfIp());
        joinRoomBean.setRoomID(String.valueOf(bean.getRoomId()));
        // The meet id from the server and the family name captured at the long press are all the
        // video room receives about the call.
        RoomInfoBean mRoomInfo = new RoomInfoBean();
        mRoomInfo.setMeetId(bean.getMeetId());
        mRoomInfo.setShowName(familyName);
        // Lowered before the video room opens, so returning to this screen lets the user place
        // another call.
        isLoad = false;

        VideoRoomActivity.newInstance(this, mRoomInfo, 4, voiceOrVideo);
    }

    @Override
    public void onFailed(String error) {
        // Lowered so the user can retry after the error is shown.
        isLoad = false;
        ToastUtils.showShort(error);

    }

    @Override
    public void onRoomSuccess(RoomNumberBean bean) {
        // The label and the tap check both use the refreshed count.
        meetingCount = bean.getMeetcount();
        countContent.setText(String.valueOf(bean.getMeetcount()));
    }

    /**
     * Left empty: a failed refresh keeps the previous meetingCount and label.
     */
    @Override
    public void onRoomFailed(String error) {

    }
}
