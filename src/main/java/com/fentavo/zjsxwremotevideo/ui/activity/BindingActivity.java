/*
 * Lets the user look up a detained person by name and ID number and, on a match, opens
 * BindingCriActivity to complete the binding. The search goes to BindingViewModel, and results
 * come back through the IBindingInterface callbacks. On success, the found user number and name
 * are added to the BindingCriParam created in initData, which already holds the idCard given at
 * launch, and that parameter object is handed on. isSearch blocks a second search from the moment
 * a request is sent until any callback arrives.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.BindingSearchAdapter;
import com.fentavo.zjsxwremotevideo.bean.SearchCriInfoBean;
import com.fentavo.zjsxwremotevideo.model.BindingViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IBindingInterface;
import com.fentavo.zjsxwremotevideo.network.Param.BindingCriParam;
import com.blankj.utilcode.util.ToastUtils;

public class BindingActivity extends BasePtActivity implements IBindingInterface {
    @BindView(R.id.common_title)
    ConstraintLayout commonTitle;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.meeting_btn)
    TextView meetingBtn;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.img_search)
    ImageView imgSearch;
    @BindView(R.id.search_content)
    EditText searchContent;
    @BindView(R.id.search_code)
    EditText searchCode;
    @BindView(R.id.binding_recycler)
    RecyclerView bindingRecycler;
    /**
     * Both launch values are static, so every instance shares them: newInstance writes them before
     * starting the activity, and onCreate overwrites them from the intent when it carries idCard.
     */
    private static int type;
    private static String mIdCard;
    private BindingSearchAdapter mAdapter;
    private BindingViewModel bindingViewModel;
    private BindingCriParam bindingCriParam;
    private SearchCriInfoBean.RecordBean mList;
    /**
     * This is set true only after both inputs pass the checks in verification, and reset by each
     * of the three result callbacks.
     */
    private boolean isSearch = false;

    /**
     * Arguments are kept in static fields and also passed in the intent, which onCreate reads
     * them from again, so they survive the activity being restored. With key 0 the back button only
     * closes the screen; with key 1 it reopens MainActivity first.
     */
    public static void newInstance(Activity mActivity, String idCard, int key) {
        Intent intent = new Intent(mActivity, BindingActivity.class);
        intent.putExtra("idCard", idCard);
        intent.putExtra("type", key);
        mIdCard = idCard;
        type = key;
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_binding);
        ButterKnife.bind(this);
        if (getIntent().hasExtra("idCard")) {
            mIdCard = getIntent().getStringExtra("idCard");
            // This falls back to the current static type when the extra is missing, and it is only
            // read when the idCard extra is present.
            type = getIntent().getIntExtra("type", type);
        }
        initView();
        initData();
    }

    private void initData() {
        bindingViewModel = new BindingViewModel(this);
        bindingCriParam = new BindingCriParam();
        // mIdCard is read from the static field here, which onCreate has set from the intent.
        bindingCriParam.setIdcard(mIdCard);
    }

    private void initView() {
        titleTv.setText("在押人员查询");
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        meetingBtn.setVisibility(View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        bindingRecycler.setLayoutManager(manager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @OnClick({R.id.back, R.id.img_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // A type other than 0 or 1 makes the on-screen back button do nothing.
                switch (type) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        MainActivity.newInstance(BindingActivity.this);
                        finish();
                        break;
                }
                break;

            case R.id.img_search:
                if (!isSearch) {
                    verification();
                } else {
                    // A tap during a running search only shows this wait message, so a second
                    // request is never queued.
                    ToastUtils.showShort("信息搜索中，请稍等！");
                }
                break;
        }
    }

    private void verification() {
        String userName = searchContent.getText().toString().trim();
        String IDCard = searchCode.getText().toString().trim();
        // Both fields are trimmed and must be non-empty; the first empty one shows a toast and
        // returns before any request is sent.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showShort("请输入在押人员姓名");
            return;
        }
        if (TextUtils.isEmpty(IDCard)) {
            ToastUtils.showShort("请输入在押人员身份证");
            return;
        }
        bindingViewModel.searchCriInfo(userName, IDCard);
        isSearch = true;
    }

    @Override
    public void onSuccessGetCriInfo(SearchCriInfoBean.RecordBean model) {
        isSearch = false;
        mList = model;
        // This fills in the shared parameter with the matched record; this activity is not
        // finished, so it stays beneath BindingCriActivity.
        bindingCriParam.setUserno(mList.getUserno());
        bindingCriParam.setUsername(mList.getUsername());
        BindingCriActivity.newInstance(this, bindingCriParam);
    }

    @Override
    public void onFailedGetCriInfo(String model) {
        isSearch = false;
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task removes every activity in it, leaving LoginActivity as the only
        // screen; the message argument is not shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onFailedGetCriInfoText(String model) {
        isSearch = false;
        // A text failure keeps the user on this screen, hides the result list and shows the
        // server's message.
        bindingRecycler.setVisibility(View.GONE);
        ToastUtils.showShort(model);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always opens MainActivity, whatever type holds, and the event is
        // still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity.newInstance(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
