/*
 * Shows the details of a single call application, looked up by its application id and family id.
 * newInstance starts the screen with both ids, onCreate reads them back, and a QueryViewModel
 * fetches the record. The result fills the text fields in onSuccess, where the ID number is
 * masked, the numeric state becomes a coloured label and zero timestamps become blank. A failed
 * lookup sends the user back to login and clears the task.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.QueryDetailBean;
import com.fentavo.zjsxwremotevideo.model.QueryViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IQueryDetailInterface;
import com.fentavo.zjsxwremotevideo.utils.DateUtil;

public class QueryInfoActivity extends BasePtActivity implements IQueryDetailInterface {
    /**
     * These static ids are shared by every instance of the screen, so opening a second detail
     * screen overwrites the ids held for the first one.
     */
    private static String meetId;
    private static String meetFamilyID;
    private QueryViewModel mViewModel;

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.id_tv)
    TextView idTv;
    @BindView(R.id.tel_tv)
    TextView telTv;
    @BindView(R.id.relation_tv)
    TextView relationTv;
    @BindView(R.id.custody_tv)
    TextView custodyTv;
    @BindView(R.id.custody_id_tv)
    TextView custodyIdTv;
    @BindView(R.id.relation_people_tv)
    TextView relationPeopleTv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    @BindView(R.id.start_tv)
    TextView startTv;
    @BindView(R.id.over_tv)
    TextView overTv;
    @BindView(R.id.remark_tv)
    TextView remarkTv;

    /**
     * The ids are kept in static fields and also passed in the intent. onCreate queries with the
     * ids from the intent, so they survive the activity being restored.
     */
    public static void newInstance(Activity activity, String appId, String appFamilyId) {
        Intent intent = new Intent(activity, QueryInfoActivity.class);
        intent.putExtra("meetId", appId);
        intent.putExtra("meetFamilyID", appFamilyId);
        meetId = appId;
        meetFamilyID = appFamilyId;
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_queryinfo);
        ButterKnife.bind(this);
        titleTv.setText("查询结果");
        newBtn.setVisibility(View.GONE);
        // Intent extras take priority. The static values are used only when the screen is started
        // without them.
        if (getIntent().hasExtra("meetId")) {
            meetId = getIntent().getStringExtra("meetId");
            meetFamilyID = getIntent().getStringExtra("meetFamilyID");
        }
        initData();
    }

    /**
     * 掩盖身份证
     */
    public static String hideId(String idcard){
        // Keeps the first and last four digits of an 18-digit run and masks the middle ten:
        // "123456789012345678" becomes "1234****5678". A string with no run of 18 digits is
        // returned unchanged. idcard must not be null.
        return idcard.replaceAll("(\\d{4})\\d{10}(\\d{4})","$1****$2");
    }

    private void initData() {
        mViewModel = new QueryViewModel();
        mViewModel.setiQueryDetailInterface(this);
        // Asynchronous: the answer comes back through onSuccess or onFailed on this activity.
        mViewModel.queryDetail(meetId, meetFamilyID);
    }

    @OnClick(R.id.back)
    public void onClick() {
        finish();
    }

    @Override
    public void onSuccess(QueryDetailBean.PhoneApplyBean phoneApplyBean) {
        nameTv.setText(phoneApplyBean.getFamilyName());
        // The certificate number is masked before display, so the full number never appears in the
        // view.
        String s = phoneApplyBean.getCertNO();
        String substring = hideId(s);
        idTv.setText(substring);
        telTv.setText(phoneApplyBean.getPhone());
        relationTv.setText(phoneApplyBean.getRelation());
        custodyTv.setText(phoneApplyBean.getUserName());
        custodyIdTv.setText(phoneApplyBean.getUserNO());
        relationPeopleTv.setText(phoneApplyBean.getName());
        // The state must be a numeric string, otherwise parseInt throws. Values other than 1, 3
        // and 0 leave the label as the layout set it.
        int state = Integer.parseInt(phoneApplyBean.getState());
        if (state == 1) {
            stateTv.setText("待审批");
            stateTv.setTextColor(getResources().getColor(R.color.waite));
        }else if (state == 3) {
            stateTv.setText("已审批");
            stateTv.setTextColor(getResources().getColor(R.color.pass));
        }else if (state == 0) {
            stateTv.setText("未通过");
            stateTv.setTextColor(getResources().getColor(R.color.no_pass));
        }
        // A timestamp of 0 means no time is set, so the field is cleared instead of showing a
        // formatted epoch date.
        if (0 != phoneApplyBean.getStartTime()) {
            startTv.setText(DateUtil.getSpecialFourDate(phoneApplyBean.getStartTime()));
        } else {
            startTv.setText("");
        }
        if (0 != phoneApplyBean.getEndTime()) {
            overTv.setText(DateUtil.getSpecialFourDate(phoneApplyBean.getEndTime()));
        } else {
            overTv.setText("");
        }
        remarkTv.setText(phoneApplyBean.getNote());
    }

    @Override
    public void onFailed(String msg) {
        // A failed query is handled like an expired login, so all other activities are closed and
        // the user must sign in again.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);  //关闭其他activity
        startActivity(intent);
        this.finish();
    }
}
