/*
 * Shows the records that BindingListModel returns for the id card passed in, in one of two modes
 * set by the type extra. With "1" it lists detainees and has an add row leading to
 * BindingActivity. With any other value it hides that row and shows the recharge list, whose rows
 * lead to PayActivity. The model is queried on every onResume, on swipe-to-refresh and on every
 * activity result, and it answers through the three callbacks of IBindingCriListInterface. Each
 * successful load rebuilds criList, which the single adapter and its click listener both read.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.BindingCriListAdapter;
import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.model.BindingListModel;
import com.fentavo.zjsxwremotevideo.navigator.IBindingCriListInterface;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BindingListActivity extends BasePtActivity implements IBindingCriListInterface {
     @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.meeting_btn)
    TextView meetingBtn;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.cri_recycler)
    RecyclerView criRecycler;
    @BindView(R.id.add_cri_linear)
    LinearLayout addCriLinear;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout srl;
    private BindingListModel mViewModel;
    private BindingCriListAdapter mAdapter;
    private Context context=this;
    private List<BindingCriListBean.RecordBean> criList;
    /**
     * Set by newInstance just before the activity starts and also passed as extras, so the
     * screen can read them again from its intent when it is recreated. Start it only through that method.
     */
    private static String mIdCard,mType;
    public static void newInstance(Activity mActivity, String idCard, String type){
        Intent intent=new Intent(mActivity,BindingListActivity.class);
        intent.putExtra("idCard", idCard);
        intent.putExtra("type", type);
        mIdCard = idCard;
        mType = type;
        mActivity.startActivity(intent);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout draw under the status bar, and the flag only
        // exists from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_binding_cri_list);
        ButterKnife.bind(this);
        Intent startIntent = getIntent();
        // When the intent has no idCard extra, the static values last set by newInstance stay in
        // use.
        if (startIntent != null && startIntent.hasExtra("idCard")) {
            mIdCard = startIntent.getStringExtra("idCard");
            mType = startIntent.getStringExtra("type");
        }
        initView();
    }

    private void initView() {
        if("1".equals(mType)){
            titleTv.setText("在押人员列表");
        }else {
            addCriLinear.setVisibility(View.GONE);
            titleTv.setText("充值列表");
        }
        // The shared layout's new, refresh and meeting buttons are hidden in both modes, so only
        // back and, in mode "1", the add row respond to taps.
        newBtn.setVisibility(View.GONE);
        newBtn.setCompoundDrawables(null,null,null,null);
        refreshBtn.setVisibility(View.GONE);
        meetingBtn.setVisibility(View.GONE);
        criRecycler.setLayoutManager(new LinearLayoutManager(this));
        criRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // 设置下拉进度的颜色
        srl.setColorSchemeResources(R.color.colorPrimary);
         // 设置下拉刷新的监听
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mViewModel.getBindingCriList(mIdCard);
                ToastUtils.showShort("刷新成功");
            }
        });

    }
     @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * A new model is built on every resume, so returning from BindingActivity or any other screen
     * reloads the list.
     */
    private void initData(){
         mViewModel = new BindingListModel(this);
         mViewModel.getBindingCriList(mIdCard);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewModel = null;
        criList=null;
    }

    @OnClick({R.id.back, R.id.add_cri_linear})
    public void onClick(View view){
        switch (view.getId()){
            case  R.id.back:
                finish();
                break;
            case R.id.add_cri_linear:
                // Opens BindingActivity for the same id card, and the list refreshes through
                // onResume when the user comes back.
                BindingActivity.newInstance(this,mIdCard,0);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, so a cancelled payment also refetches.
        // mViewModel already exists here from the onResume that ran before the other screen
        // opened.
        mViewModel.getBindingCriList(mIdCard);
    }

    @Override
    public void onSuccessLoad(List<BindingCriListBean.RecordBean> data) {
        criRecycler.setVisibility(View.VISIBLE);
        if (srl != null) {
            srl.setRefreshing(false);
        }
        // Only records whose family info has passflag "0" or "1" are kept. For passflags "0", "2",
        // "1", rows one and three are shown, and adapter positions index into this filtered list,
        // not into data.
        criList=new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getFamilyinfo().getPassflag().equals("0") || data.get(i).getFamilyinfo().getPassflag().equals("1")){
                criList.add(data.get(i));
            }
        }
        // The adapter and its listener are built once, and later loads hand the new list to
        // refreshData. The listener reads the criList field at click time, so it indexes the
        // latest filtered list.
        if(mAdapter==null){
            mAdapter=new BindingCriListAdapter(context,criList);
            mAdapter.setOnRecyclerViewItemListener(new BindingCriListAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onItemClickListener(int position) {
                    // in the recharge list ("2") a row leads to payment for that detainee
                    if ("2".equals(mType)) goToIntent(criList.get(position).getUserno(), criList.get(position).getBalance());
                }

            });
        }else{
            mAdapter.refreshData(criList);
            mAdapter.notifyDataSetChanged();
        }
        // setAdapter runs on every load and also reattaches an existing adapter.
        criRecycler.setAdapter(mAdapter);

    }

    @Override
    public void onFailedLoad(String failedMsg) {
        criRecycler.setVisibility(View.GONE);
        if (srl != null) {
            srl.setRefreshing(false);
        }
        // Starts LoginActivity in a fresh task and finishes this screen, so back navigation cannot
        // return to this list.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailedLoads(String failedMsg) {
        if (srl != null) {
            srl.setRefreshing(false);
        }
        criRecycler.setVisibility(View.GONE);


    }

    /**
     * Request code 1 routes PayActivity's return into onActivityResult, which reloads the list.
     * The row's balance travels under the key "allMoney".
     */
    private void goToIntent(String userNo,String allMoney){
        Intent intent = new Intent(context, PayActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("userNo",userNo);
        bundle.putString("allMoney",allMoney);
        intent.putExtras(bundle);
        startActivityForResult(intent,1);
    }
}
