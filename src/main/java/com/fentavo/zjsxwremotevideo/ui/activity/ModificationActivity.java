/*
 * Lets the user reset a forgotten password or change an existing one, in one of three modes chosen
 * by the integer type. newInstance stores the mode and target id both in static fields and in
 * Intent extras; onCreate reads the extras when present, loads the stored account for mode 1 and
 * shows either the reset form (second) or the change form (first). The submit button runs
 * verification, which checks the visible fields and fills a fresh UpdateOrResetPwdInfoParam that
 * goes to ModifyViewModel.modify together with the mode. ModifyViewModel answers through the
 * IModifyInterface callbacks below. A 60-second TimeCount locks the code button after each code
 * request.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.model.ModifyViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IModifyInterface;
import com.fentavo.zjsxwremotevideo.network.Param.UpdateOrResetPwdInfoParam;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;

/**
 * 修改密码
 */
public class ModificationActivity extends BasePtActivity implements IModifyInterface {

    /**
     * Static, so it is shared by every instance; newInstance sets it and onCreate overwrites it
     * from the "cirminalId" extra.
     */
    private static String cirminalId;
    private String password, rePassword, oldPsdword, etcode;
    private String tel, familyName, idCard;
    /**
     * Static, so it keeps the last mode set; onCreate passes it as the default when reading the
     * "type" extra.
     */
    private static int type;
    private static final String TAG = "ModificationActivity";
    /**
     * A new instance is made at the start of each verification branch, so fields from an earlier
     * failed attempt are not carried into the next request.
     */
    private UpdateOrResetPwdInfoParam updateOrResetPwdInfoParam;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.first)
    LinearLayout first;
    @BindView(R.id.old_password)
    EditText oldPassword;
    @BindView(R.id.new_password)
    EditText newPassword;
    @BindView(R.id.new_repassword)
    EditText newRepassword;
    @BindView(R.id.second)
    LinearLayout second;
    @BindView(R.id.family_name_edt)
    EditText familyNameEdt;
    @BindView(R.id.tel_edt)
    EditText telEdt;
    @BindView(R.id.id_edt)
    EditText idEdt;
    @BindView(R.id.psd_edt)
    EditText psdEdt;
    @BindView(R.id.new_psd_edt)
    EditText newPdEdt;
    @BindView(R.id.code_et)
    EditText codeEt;
    @BindView(R.id.validateNum_btn)
    TextView validateNumBtn;
    @BindView(R.id.register_btn)
    TextView registerBtn;

    private TimeCount mTimeCount;
    private ModifyViewModel modifyViewModel;
    /**
     * Stored account of the current user, loaded only in mode 1; its id goes into the request and
     * its password is rewritten after a successful change.
     */
    private PersonInfoBean.BodyBean.AccountBean applyInfoParam;

    //type：0 -> 重置密码(需要输入验证码)；1 -> 修改当前用户密码；2 -> 修改cirminalId对应人员的密码
    public static void newInstance(Activity activity, int mType, String mCirminalId) {
        // Written before the activity starts; onCreate still prefers the extras put into the
        // Intent.
        cirminalId = mCirminalId;
        type = mType;
        activity.startActivity(new Intent(activity, ModificationActivity.class)
                .putExtra("type", mType).putExtra("cirminalId", mCirminalId));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_modification);
        ButterKnife.bind(this);
        newBtn.setVisibility(View.GONE);
        modifyViewModel = new ModifyViewModel();
        modifyViewModel.setModifyNavigator(this);
        // Without a "type" extra the static values from the last newInstance call are used as they
        // are.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", type);
            cirminalId = getIntent().getStringExtra("cirminalId");
        }
        // Only mode 1 needs the stored account: mode 2 targets cirminalId, and mode 0 identifies
        // the user by name, phone and ID card.
        if (1 == type) {
            //个人信息
            applyInfoParam = SharedPreferencesUtil.getPersonInfoBean();
        }
        // Mode 0 shows the second layout (name, phone, ID card, new password, code); modes 1 and 2
        // show the first layout (old and new passwords). Any other value leaves the layout as
        // inflated.
        if (type == 0) {//重置密码
            titleTv.setText("重置密码");
            first.setVisibility(View.GONE);
            second.setVisibility(View.VISIBLE);
            registerBtn.setText("重   置   密   码");
        } else if (1 == type) {//修改密码
            titleTv.setText("修改密码");
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);
            registerBtn.setText("修   改   密   码");
        } else if (2 == type) {//修改指定人员密码
            titleTv.setText("修改密码");
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);
            registerBtn.setText("修   改   密   码");
        }

        //1分钟 读秒
        mTimeCount = new TimeCount((60000), 1000);
    }

    @OnClick({R.id.back, R.id.validateNum_btn, R.id.register_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.validateNum_btn:
                // Only emptiness is checked here, not the number's format.
                String phone = telEdt.getText().toString().trim();
                if (!phone.equals("")) {
                    modifyViewModel.codeup(phone);
                    // The countdown starts as soon as the request is sent, whatever its outcome;
                    // onTick makes the button unclickable until onFinish.
                    mTimeCount.start();//开始计时
                } else {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.register_btn:
                verification();
                break;
        }
    }

    //检验格式
    private void verification() {
        // Each branch reads the fields in on-screen order and returns at the first failing check
        // with a toast, so modify below runs only when every check of the chosen branch passed.
        if (type == 0) {//重置密码
            updateOrResetPwdInfoParam = new UpdateOrResetPwdInfoParam();
            familyName = familyNameEdt.getText().toString().trim();
            if (TextUtils.isEmpty(familyName)) {
                Toast.makeText(this, "请输入家属姓名", Toast.LENGTH_LONG).show();
                return;
            }
            updateOrResetPwdInfoParam.setFamilyName(familyName);
            tel = telEdt.getText().toString().trim();
            if (TextUtils.isEmpty(tel)) {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                return;
            }
            updateOrResetPwdInfoParam.setTel(tel);
            idCard = idEdt.getText().toString().trim();
            if (TextUtils.isEmpty(idCard)) {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
                return;
            }
            // The length picks the RegexUtils check: 15 characters use isIDCard15, 18 use
            // isIDCard18, and any other length, e.g. 17, fails with the length message.
            if (idCard.length() == 15) {
                if (!RegexUtils.isIDCard15(idCard)) {
                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    updateOrResetPwdInfoParam.setIdCard(idCard);
                }
            } else if (idCard.length() == 18) {
                if (!RegexUtils.isIDCard18(idCard)) {
                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    updateOrResetPwdInfoParam.setIdCard(idCard);
                }
            } else {
                Toast.makeText(this, "身份证号码长度应该为15位或18位", Toast.LENGTH_LONG).show();
                return;
            }
            password = psdEdt.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
                return;
            } else {
                // Inclusive range 6 to 18 after trimming: a 5-character password is rejected, 6
                // and 18 are accepted, 19 is rejected.
                if (password.length() < 6 || password.length() > 18) {
                    Toast.makeText(this, "请输入不小于6位不大于18位的密码", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            updateOrResetPwdInfoParam.setNewPassword(password);
            rePassword = newPdEdt.getText().toString().trim();
            if (TextUtils.isEmpty(rePassword)) {
                Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_LONG).show();
                return;
            }

            // Both values are trimmed before comparing, so leading or trailing spaces never cause
            // a mismatch.
            if (!password.equals(rePassword)) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
                return;
            }
            updateOrResetPwdInfoParam.setConfirmPassword(rePassword);
            etcode = codeEt.getText().toString().trim();
            if (TextUtils.isEmpty(etcode)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                return;
            }
            // The code is only checked for being non-empty here.
            updateOrResetPwdInfoParam.setCode(etcode);
        } else if (1 == type) {//修改密码
            updateOrResetPwdInfoParam = new UpdateOrResetPwdInfoParam();
            // The request targets the logged-in account loaded from SharedPreferencesUtil in
            // onCreate.
            updateOrResetPwdInfoParam.setId(applyInfoParam.getId());
            oldPsdword = oldPassword.getText().toString().trim();
            if (TextUtils.isEmpty(oldPsdword)) {
                Toast.makeText(this, "请输入旧密码", Toast.LENGTH_LONG).show();
                return;
            }
            // The old password gets the same 6 to 18 length check as the new one, but with a
            // different message.
            if (oldPsdword.length() < 6 || oldPsdword.length() > 18) {
                Toast.makeText(this, "请输入正确密码", Toast.LENGTH_LONG).show();
                return;
            }
            updateOrResetPwdInfoParam.setPassword(oldPsdword);
            password = newPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (password.length() < 6 || password.length() > 18) {
                    Toast.makeText(this, "请输入不小于6位不大于18位的密码", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            updateOrResetPwdInfoParam.setNewPassword(password);
            rePassword = newRepassword.getText().toString().trim();
            if (TextUtils.isEmpty(rePassword)) {
                Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_LONG).show();
                return;
            }

            if (!password.equals(rePassword)) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
                return;
            }
            updateOrResetPwdInfoParam.setConfirmPassword(rePassword);
        } else if (2 == type) {//修改指定人员密码
            updateOrResetPwdInfoParam = new UpdateOrResetPwdInfoParam();
            // Same checks as mode 1, but the request targets the person given by cirminalId
            // instead of the stored account.
            updateOrResetPwdInfoParam.setId(cirminalId);
            oldPsdword = oldPassword.getText().toString().trim();
            if (TextUtils.isEmpty(oldPsdword)) {
                Toast.makeText(this, "请输入旧密码", Toast.LENGTH_LONG).show();
                return;
            }
            if (oldPsdword.length() < 6 || oldPsdword.length() > 18) {
                Toast.makeText(this, "请输入正确密码", Toast.LENGTH_LONG).show();
                return;
            }
            updateOrResetPwdInfoParam.setPassword(oldPsdword);
            password = newPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
                return;
            } else {
                if (password.length() < 6 || password.length() > 18) {
                    Toast.makeText(this, "请输入不小于6位不大于18位的密码", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            updateOrResetPwdInfoParam.setNewPassword(password);
            rePassword = newRepassword.getText().toString().trim();
            if (TextUtils.isEmpty(rePassword)) {
                Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_LONG).show();
                return;
            }

            if (!password.equals(rePassword)) {
                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
                return;
            }
            updateOrResetPwdInfoParam.setConfirmPassword(rePassword);
        }
        // The mode is passed along with the parameters; if type is none of 0, 1 or 2, no branch
        // ran and the field keeps its previous value.
        modifyViewModel.modify(updateOrResetPwdInfoParam, type);
    }

    @Override
    public void onSuccess(String msg) {
        ToastUtils.showShort(msg);
        // Only mode 1 changes the current user's own password, so only then is the stored copy
        // updated; rePassword equals the new password because verification required them to match.
        if (1 == type) {
            //保存修改
            applyInfoParam.setPassword(rePassword);
            // Written back under the "personInfo" key so the stored account holds the new
            // password.
            SharedPreferencesUtil.putData("personInfo", applyInfoParam);
        }
        // The screen closes only on success; onFailed leaves it open so the user can correct the
        // input and retry.
        finish();
    }

    @Override
    public void onFailed(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onSuccessCode(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onFailedCode(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onDestroy() {
        // Cancelled here so no tick updates the button after the activity is gone.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Countdown that drives the label and clickability of validateNumBtn for the code request.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            validateNumBtn.setClickable(true);
            validateNumBtn.setText("获取验证码");
        }

        public void onTick(long millisUntilFinished) {
            validateNumBtn.setClickable(false);
            // The label shows whole seconds left by integer division, e.g. 42500 ms remaining
            // gives 重新获取(42).
            validateNumBtn.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }
    }
}
