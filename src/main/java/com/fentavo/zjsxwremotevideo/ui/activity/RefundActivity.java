/*
 * Collects a refund request, made up of detainee number, amount, payout account, payout type and
 * verification code, and sends it through RefundViewModel once each field passes its check. The
 * refundable total and the number come from newInstance through static fields and Intent extras.
 * The verification code is requested for the phone number in the person info stored by
 * SharedPreferencesUtil, which also supplies the id card number sent with the refund. A 180-second
 * countdown locks the code button after each request, and a failed code request sends the user
 * back to login with a cleared task.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.model.RefundViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IRefundInterface;
import com.fentavo.zjsxwremotevideo.network.Param.RefundParam;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;

/**
 * description：退款界面
 */
public class RefundActivity extends BasePtActivity implements IRefundInterface {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.custody_number_edt)
    EditText custodyNumberEdt;
    @BindView(R.id.validateNum_btn)
    TextView validateNumBtn;
    @BindView(R.id.amount_edt)
    EditText amountEdt;
    @BindView(R.id.refund_edt)
    EditText refundEdt;
    @BindView(R.id.code_et)
    EditText codeEt;
    @BindView(R.id.wx_btn)
    LinearLayout wxBtn;
    @BindView(R.id.zfb_btn)
    LinearLayout zfbBtn;
    @BindView(R.id.yhk_btn)
    LinearLayout yhkBtn;
    @BindView(R.id.refund_btn)
    TextView refundBtn;
    @BindView(R.id.progressBarLarge)
    ProgressBar progressBarLarge;
    @BindView(R.id.all_btn)
    TextView allBtn;

    /**
     * These static values are filled by newInstance and also passed as extras, which onCreate
     * reads again when they are empty.
     */
    private static String allMoney;
    private static String mUserNo;
    private RefundViewModel mViewModel;
    /**
     * Loaded from shared preferences in initData; its phone number is used for the code and its id
     * card for the request.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;
    /**
     * Created in initData, started by the code button and cancelled in onDestroy.
     */
    private TimeCount mTimeCount;
    /**
     * Stays empty until a payout button is tapped, and verification rejects it while empty.
     */
    private String type;

    /**
     * Stores the values both statically and as extras, so onCreate can recover them either way.
     */
    public static void newInstance(Activity activity, String money, String userNo) {
        Intent intent = new Intent(activity, RefundActivity.class);
        intent.putExtra("allMoney", money);
        intent.putExtra("userNo", userNo);
        allMoney = money;
        mUserNo = userNo;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only allMoney is tested; mUserNo is reloaded along with it, so both come from the same
        // source.
        if (allMoney == null) {
            allMoney = getIntent().getStringExtra("allMoney");
            mUserNo = getIntent().getStringExtra("userNo");
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_refund);
        // Binding comes before initView, which writes to the bound edit text.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initData() {
        mViewModel = new RefundViewModel(this);
        applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        // 180000 ms in 1000 ms steps gives a 180-second lock on the code button.
        mTimeCount = new TimeCount(180000, 1000);
    }

    private void initView() {
        titleTv.setText("退款");
        newBtn.setVisibility(View.GONE);
        custodyNumberEdt.setText(mUserNo);
    }

    /**
     * Marks exactly one of the three payout buttons as selected.
     */
    private void selectType(boolean is1, boolean is2, boolean is3) {
        wxBtn.setSelected(is1);
        zfbBtn.setSelected(is2);
        yhkBtn.setSelected(is3);
    }

    @OnClick({R.id.back, R.id.refund_btn, R.id.all_btn, R.id.validateNum_btn, R.id.wx_btn, R.id.yhk_btn, R.id.zfb_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refund_btn:
                verification();
                break;
            case R.id.validateNum_btn:
                // The countdown starts at once, without waiting for the code request to succeed.
                mViewModel.codeup(applyInfoParam.getTel());
                mTimeCount.start();
                break;
            case R.id.all_btn:
                // Zero fails this check. A non-numeric allMoney throws NumberFormatException.
                if (Double.valueOf(allMoney) > 0) {
                    amountEdt.setText(allMoney);
                    break;
                } else {
                    ToastUtils.showShort("请检查退款余额是否充足！");
                    break;
                }

            case R.id.wx_btn:
                // Each payout button stores its own type value, "1", "0" or "2", which
                // verification sends as is.
                type = "1";
                selectType(true, false, false);
                break;
            case R.id.zfb_btn:
                type = "0";
                selectType(false, true, false);
                break;
            case R.id.yhk_btn:
                type = "2";
                selectType(false, false, true);
                break;
        }
    }

    /**
     * Fields are checked in screen order; the first failure shows a message and returns without
     * sending anything.
     */
    private void verification() {
        RefundParam refundParam = new RefundParam();
        String custodyNumber = custodyNumberEdt.getText().toString().trim();
        if (TextUtils.isEmpty(custodyNumber)) {
            ToastUtils.showShort("请输入在押人员编号");
            return;
        } else {
            refundParam.setUserno(custodyNumber);
        }
        String amountStr = amountEdt.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            ToastUtils.showShort("请输入退款金额");
            return;
        } else {
            // An amount of "150" with allMoney "100" is rejected; "100" passes, because only a
            // larger amount fails.
            if (Double.valueOf(amountStr) > Double.valueOf(allMoney)) {
                ToastUtils.showShort("金额已超出可退款金额");
                return;
            } else {
                refundParam.setAmount(amountStr);
            }
        }
        String refundAccount = refundEdt.getText().toString().trim();
        if (TextUtils.isEmpty(refundAccount)) {
            ToastUtils.showShort("请输入退款账户");
            return;
        } else {
            refundParam.setAccount(refundAccount);
        }
        if (TextUtils.isEmpty(type)) {
            ToastUtils.showShort("请选择退款方式");
            return;
        } else {
            refundParam.setType(type);
        }
        String code = codeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("请输入验证码");
            return;
        } else {
            refundParam.setCode(code);
        }
        // Filled without a check, straight from the stored person info.
        refundParam.setCertno(applyInfoParam.getIdCard());
        mViewModel.backMoney(refundParam);
    }

    @Override
    public void refundSuccess(String success) {
        // The screen closes only on success; refundFailed keeps the form so the user can correct
        // it.
        ToastUtils.showShort(success);
        finish();
    }

    @Override
    public void refundFailed(String error) {
        ToastUtils.showShort(error);
    }

    @Override
    public void onSuccessCode(String message) {
        ToastUtils.showShort(message);
    }

    /**
     * A failed code request opens login and, through CLEAR_TASK, removes every screen beneath it.
     */
    @Override
    public void onFailedCode(String message) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from touching the button after the screen is destroyed.
        mTimeCount.cancel();
        type = null;
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时结束时的调用方法
            // Unlocks the button and restores its label when the 180 seconds run out.
            validateNumBtn.setClickable(true);
            validateNumBtn.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            validateNumBtn.setClickable(false);
            // Integer division truncates: 179500 ms left shows 179.
            validateNumBtn.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }
    }
}
