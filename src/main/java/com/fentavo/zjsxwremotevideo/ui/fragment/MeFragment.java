/*
 * Shows the signed-in user's profile page: name, round avatar and app version, plus actions for
 * logout, the bound-person list, personal details, password change, top-up and log upload. Account
 * data is read from SharedPreferences under the key "personInfo" on every onResume, so changes
 * made on other screens show when the user returns. The host activity captured in onAttach is the
 * context for all navigation and is nulled in onDetach. The top-up action queries bound records
 * through BindingListModel with this fragment as the callback, and onSuccessLoad picks the next
 * screen from the record count.
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.model.BindingListModel;
import com.fentavo.zjsxwremotevideo.navigator.IBindingCriListInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.ui.activity.BindingListActivity;
import com.fentavo.zjsxwremotevideo.ui.activity.LoginActivity;
import com.fentavo.zjsxwremotevideo.ui.activity.ModificationActivity;
import com.fentavo.zjsxwremotevideo.ui.activity.PayActivity;
import com.fentavo.zjsxwremotevideo.ui.activity.PersonalActivity;
import com.fentavo.zjsxwremotevideo.utils.APKVersionCodeUtils;
import com.fentavo.zjsxwremotevideo.utils.GlideCircleTransform;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.wh2007.base.log.WHLog;

import java.io.File;
import java.util.List;

public class MeFragment extends Fragment implements IBindingCriListInterface{
    /**
     * Host activity from onAttach; null after onDetach, which onSuccessLoad checks before
     * navigating.
     */
    private Activity mCtx;
    /**
     * Cached account, replaced on every onResume; click handlers that need the id card reload it
     * if it is still null.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    private BindingListModel mViewModel;
    private static File personPhotot;
    /**
     * True while a log upload counts as running; it blocks repeat uploads until the 5-second timer
     * or onDestroyView clears it.
     */
    private boolean isClick = false;
    private String totalMoney,updateTime;

    @BindView(R.id.back_btn)
    LinearLayout backBtn;
    @BindView(R.id.head_img)
    ImageView headImg;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.versions)
    TextView versions;
    @BindView(R.id.mod_password)
    LinearLayout modPassword;
    @BindView(R.id.cri_list_btn)
    LinearLayout criListBtn;
    @BindView(R.id.upload_list_btn)
    LinearLayout uploadListBtn;
    Unbinder unbinder;
    @BindView(R.id.hint_tv)
    TextView hintTv;
    @BindView(R.id.ll_personal_modification)
    LinearLayout ll_personal_modification;

    /**
     * Copy of mCtx taken in onViewCreated, used for the version label, Glide and the PayActivity
     * intent.
     */
    private Context context;

    @Override
    public void onAttach(Activity ctx) {
        super.onAttach(ctx);
        this.mCtx = ctx;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_me, null);
        // The Unbinder is kept so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = mCtx;
        // The version name gets a "V" prefix, e.g. 1.2.0 shows as V1.2.0.
        versions.setText("V" + APKVersionCodeUtils.getVerName(context));
        updateTime = String.valueOf(System.currentTimeMillis());
    }

    private void loadData() {
        //相关协议的点击事件
        hintTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Reads the stored account again, passing an empty AccountBean as the default. When the id
        // is empty, the name and avatar keep what they showed before.
        applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo",new PersonInfoBean.BodyBean.AccountBean());
        if (!TextUtils.isEmpty(applyInfoParam.getId())) {
            nameTv.setText(applyInfoParam.getFamilyName());
            // The avatar URL is the server base from CommonNetWorkConfig followed by the stored
            // photo path, cropped to a circle.
            Glide.with(context)
                    .load(CommonNetWorkConfig.COMMON_IP + applyInfoParam.getPersonPhoto())
                    .transform(new GlideCircleTransform(context))
                    .into(headImg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //重新加载
        applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Resetting the flag lets a recreated view start a new upload even if a 5-second timer is
        // still pending; that timer clears it again when it fires.
        isClick = false;
        super.onDestroyView();
        unbinder.unbind();
    }
    @OnClick({R.id.back_btn, R.id.cri_list_btn, R.id.ll_personal_modification, R.id.recharge_list_btn, R.id.mod_password, R.id.upload_list_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn: //退出登录
                // The stored account is deleted first, so the login screen and any later onResume
                // find no account; then the host activity is closed.
                SharedPreferencesUtil.deleteObject("personInfo");
                LoginActivity.newInstance(mCtx);
                mCtx.finish();
                break;
            case R.id.cri_list_btn: //绑定列表
                if (applyInfoParam == null) {
                    applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo",new PersonInfoBean.BodyBean.AccountBean());
                }
                // Opens the list in mode "1", unlike the "2" used from the top-up path.
                BindingListActivity.newInstance(mCtx,applyInfoParam.getIdCard(),"1");
                break;
            case R.id.ll_personal_modification: //个人信息修改
                Intent intent = new Intent(mCtx, PersonalActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
                break;
            case R.id.mod_password: //修改密码
                ModificationActivity.newInstance(mCtx, 1, null);
                break;
            case R.id.recharge_list_btn: //前往充值
                if (applyInfoParam == null) {
                    applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo",new PersonInfoBean.BodyBean.AccountBean());
                }
                // A new model is built on each tap with this fragment as its callback; the result
                // returns through onSuccessLoad or one of the empty failure methods.
                mViewModel = new BindingListModel(this);
                mViewModel.getBindingCriList(applyInfoParam.getIdCard());
                break;
            case R.id.upload_list_btn: //上传日志
                if (!isClick) {
                    isClick = true;
                    WHLog.uploadLog("https://log-upload.example");
                    ToastUtils.showShort("日志收集上传中，请稍等");
                    // The Handler uses the main looper because this click runs on the UI thread,
                    // so the reset runs there after 1000 * 5 = 5000 ms. The delay is fixed and
                    // does not depend on the upload.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClick = false;
                            ToastUtils.showShort("上传成功，感谢您的反馈");
                        }
                    }, 1000 * 5);
                }else{
                    ToastUtils.showShort("日志收集上传中，请稍等");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessLoad(List<BindingCriListBean.RecordBean> returnList) {
        // With several records, the list opens in mode "2" so one can be chosen. With exactly one,
        // it goes straight to payment; with none, the user is asked to bind first. After onDetach
        // mCtx is null and nothing opens.
        if (mCtx == null) {
            return;
        }
        if(returnList.size() > 1){
            if (applyInfoParam == null) {
                applyInfoParam = (PersonInfoBean.BodyBean.AccountBean) SharedPreferencesUtil.getData("personInfo",new PersonInfoBean.BodyBean.AccountBean());
            }
            BindingListActivity.newInstance(mCtx,applyInfoParam.getIdCard(),"2");
        }else if (returnList.size() == 1) {
            // Passes the single record's user number and its balance, converted to text.
            goToIntent(returnList.get(0).getUserno(),String.valueOf(returnList.get(0).getBalance()));
        } else {
            ToastUtils.showShort("请先绑定在押人员！");
        }
    }

    /**
     * Failures from the binding query are ignored, so a failed top-up lookup shows nothing to the
     * user.
     */
    @Override
    public void onFailedLoads(String msg) {
    }

    /**
     * 已选择人员直接跳转充值
     * @param userNo
     * @param allMoney
     */
    private void goToIntent(String userNo, String allMoney){
        // Both values go as strings in the extras bundle, under the keys "userNo" and "allMoney".
        Intent intent = new Intent(context,PayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userNo",userNo);
        bundle.putString("allMoney",allMoney);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The interface's second failure callback, also left empty.
     */
    @Override
    public void onFailedLoad(String msg) {

    }
}
