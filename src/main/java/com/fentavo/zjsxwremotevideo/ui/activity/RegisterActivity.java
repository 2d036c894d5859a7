/*
 * Runs a three-step form that registers or edits an account. Step one takes name, ID number and
 * gender. Step two takes a portrait and both sides of an ID card by camera. Step three takes
 * phone, SMS code and password, then submits everything through RegisterViewModel. The field page
 * decides which validator the main button runs and what back does, and each validator moves page
 * forward only when its checks pass, filling the shared RegisterInfoParam as it goes. Camera
 * results come back in onActivityResult by request code, and a successful submit stores the token
 * and account, then opens BindingActivity or closes.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.BaseInfoBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.model.LoginViewModel;
import com.fentavo.zjsxwremotevideo.model.RegisterViewModel;
import com.fentavo.zjsxwremotevideo.navigator.ILoginInterface;
import com.fentavo.zjsxwremotevideo.navigator.IPopupInterface;
import com.fentavo.zjsxwremotevideo.navigator.IRegisterInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.network.Param.CodeInfoParam;
import com.fentavo.zjsxwremotevideo.network.Param.LoginInfoParam;
import com.fentavo.zjsxwremotevideo.network.Param.RegisterInfoParam;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.zjsxwremotevideo.utils.PhotoUtils;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.fentavo.zjsxwremotevideo.utils.Utils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 注册界面
 */
public class RegisterActivity extends BasePtActivity implements ILoginInterface, IRegisterInterface, IPopupInterface {

    private static final String TAG = "RegisterActivity";

    /**
     * ButterKnife fills these view fields in onCreate through ButterKnife.bind, so they are null
     * before that call and must not be touched earlier.
     */
    @BindView(R.id.name_et)
    EditText nameEt;
    @BindView(R.id.man)
    RadioButton man;
    @BindView(R.id.woman)
    RadioButton woman;
    @BindView(R.id.id_et)
    EditText idEt;
    @BindView(R.id.prison_spin)
    Spinner prisonSpin;
    @BindView(R.id.telephone_et)
    EditText telephoneEt;
    @BindView(R.id.code_et)
    EditText codeEt;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.re_password_et)
    EditText rePasswordEt;
    @BindView(R.id.validateNum_btn)
    TextView validateNumBtn;
    @BindView(R.id.register_btn)
    TextView registerBtn;
    @BindView(R.id.custody_name_et)
    EditText custodyNameEt;
    @BindView(R.id.custody_number_et)
    EditText custodyNumberEt;
    @BindView(R.id.first_linear)
    LinearLayout firstLinear;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.personal_img)
    ImageView personalImg;
    @BindView(R.id.personal_tv)
    TextView personalTv;
    @BindView(R.id.txt_tv)
    TextView txtTv;
    @BindView(R.id.code_img)
    ImageView codeImg;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @BindView(R.id.line_one)
    View lineOne;
    @BindView(R.id.line_two)
    View lineTwo;
    @BindView(R.id.second_linear)
    LinearLayout secondLinear;
    @BindView(R.id.id_img)
    ImageView idImg;
    @BindView(R.id.personal_img_one)
    ImageView personalImgOne;
    @BindView(R.id.third_linear)
    LinearLayout thirdLinear;
    @BindView(R.id.note_img)
    ImageView noteImg;
    @BindView(R.id.note_tv)
    TextView noteTv;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.id_img_contrary)
    ImageView id_img_contrary;

    /**
     * Guards against a second submit. verificationThree sets it false before calling register, and
     * both register callbacks and onDestroy set it back to true.
     */
    private boolean isLoad = true; // 是否可以加载
    /**
     * type comes from the launching intent: "2" means a new registration, which sets the title and
     * sends the user on to BindingActivity after success, and any other value means an edit.
     * rePassword is what the success callbacks store as the account password.
     */
    private String name, spinTv, tel, idCard, password, rePassword,type,updateTime;
    /**
     * Countdown that locks the verification-code button for 60 seconds after a code request.
     */
    private TimeCount mTimeCount;
    /**
     * Both view models get this activity as their navigator, so their results arrive in the
     * interface callbacks further down.
     */
    private RegisterViewModel viewModel;
    private LoginViewModel viewMode2;
    private LoginInfoParam loginInfoParam;
    private RegisterInfoParam applyInfoParam;
    /**
     * Photo files returned by PhotoUtils.doTakePhoto when the camera opens. onActivityResult later
     * reads them by the same field, so they are saved and restored with the instance state.
     */
    private File midFile,idFile,idFile_contrary;
    private PermissionPageUtils permissionPageUtils;//权限设置
    private Intent intent;
    private PopupWindowUtils popupWindowUtils;
    private int xwlogo;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Current step, 1 to 3. The register button and the back button both branch on it, and only
     * the validators and back move it.
     */
    private int page = 1; // 当前步骤页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be recreated while the camera app is in front. The photo paths must be
        // restored before onActivityResult runs, or it would work on null files.
        if (savedInstanceState != null) {
            midFile = (File) savedInstanceState.getSerializable("midFile");
            idFile = (File) savedInstanceState.getSerializable("idFile");
            idFile_contrary = (File) savedInstanceState.getSerializable("idFile_contrary");
        }
        // On API 19 and above the status bar is made translucent so the layout can draw behind it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_register);
        // Binding must come before initView, which writes to titleTv. showContent then opens on
        // step one.
        ButterKnife.bind(this);
        initView();
        initSpin();
        showContent(true, false, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate. The keys must match on both sides.
        outState.putSerializable("midFile", midFile);
        outState.putSerializable("idFile", idFile);
        outState.putSerializable("idFile_contrary", idFile_contrary);
    }

    /**
     * 初始化
     */
    private void initView() {
        permissionPageUtils = new PermissionPageUtils(this);
        viewModel = new RegisterViewModel(); // 初始化viewModel
        viewMode2 = new LoginViewModel(); // 初始化viewModel
        viewMode2.setLoginNavigator(this);
        viewModel.setRegisterNavigator(this);
        // Only the exact string "2" picks the registration title, and every other value shows the
        // edit title.
        type = getIntent().getStringExtra("type");
        if(type.equals("2")){
            titleTv.setText("注册");
        }else{
            titleTv.setText("修改");
        }
        newBtn.setVisibility(View.GONE);

        applyInfoParam = new RegisterInfoParam();
        // Kept so the back button on step one can return empty tel and password extras with result
        // code 2.
        intent = getIntent(); // 返回一个Intent
        // 60,000 ms total with a tick every 1,000 ms, which drives TimeCount.onTick and then
        // onFinish.
        mTimeCount = new TimeCount(60000, 1000);
    }

    /**
     * 初始化监狱名称下拉框
     */
    private void initSpin() {
        // 设置监狱名称下拉列表的监听
        prisonSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The selected position indexes into R.array.prison, so the spinner's entries must
                // be in the same order as that array.
                spinTv = getResources().getStringArray(R.array.prison)[arg2];
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * A single handler serves all of these views, and the switch picks the action by view id.
     */
    @OnClick({R.id.back, R.id.register_btn, R.id.tv_my_photo_sl, R.id.tv_my_photo_s2, R.id.tv_my_photo_s3, R.id.personal_img_one,R.id.id_img,R.id.id_img_contrary, R.id.validateNum_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.register_btn:
                // Each validator checks its page and advances page itself only on success. A
                // failed check leaves the user on the same step with a toast.
                if (page == 1) {
                    verificationOne();
                } else if (page == 2) {
                    verificationTwo();
                } else if (page == 3) {
                    verificationThree();
                }
                break;
            case R.id.back:
                // Backing out of step one closes the activity. From steps two and three it goes
                // one step back and clears the indicator of the step being left, because
                // showContent only ever sets indicators as selected.
                if(page == 1){
                    intent.putExtra("tel", "");
                    intent.putExtra("password","");
                    setResult(2, intent);
                    finish();
                }else if(page == 2){
                    showContent(true, false, false);
                    page = 1;
                    codeImg.setSelected(false);
                    codeTv.setSelected(false);
                    lineTwo.setSelected(false);
                }else if(page == 3){
                    showContent(false, true, false);
                    page = 2;
                    noteImg.setSelected(false);
                    noteTv.setSelected(false);
                }
                break;
            case R.id.personal_img_one://打开头像
                // On API 23 and above the camera waits for the runtime permission request. Its
                // code (144, 145 or 150) tells getPermission which file to fill. Older versions
                // open the camera at once. The camera request codes 201, 202 and 204 are the ones
                // onActivityResult switches on.
                if (Build.VERSION.SDK_INT >= 23){
                    getPermission(144);
                }else {
                    midFile = PhotoUtils.doTakePhoto(this, 201);
                }
                break;
            case R.id.id_img://打开身份证正面
                if (Build.VERSION.SDK_INT >= 23){
                    getPermission(145);
                }else {
                    idFile = PhotoUtils.doTakePhoto(this, 202);
                }
                break;
            case R.id.id_img_contrary://打开身份证反面
                if (Build.VERSION.SDK_INT >= 23){
                    getPermission(150);
                }else {
                    idFile_contrary = PhotoUtils.doTakePhoto(this, 204);
                }
                break;
            case R.id.tv_my_photo_sl://查看示范头像照片
                // Opens a sample picture. The drawable id is passed under the extra "sl", and the
                // xwlogo field only carries that id.
                Intent intent = new Intent(RegisterActivity.this, PicturesampleActivity.class);
                xwlogo = R.drawable.shili1;
                intent.putExtra("sl",xwlogo);
                startActivity(intent);
                break;
            case R.id.tv_my_photo_s2://查看示范身份证正面照片
                Intent intent_s2 = new Intent(RegisterActivity.this, PicturesampleActivity.class);
                xwlogo = R.drawable.shilisfzzm;
                intent_s2.putExtra("sl",xwlogo);
                startActivity(intent_s2);
                break;
            case R.id.tv_my_photo_s3://查看示范身份证反面照片
                Intent intent_s3 = new Intent(RegisterActivity.this, PicturesampleActivity.class);
                xwlogo = R.drawable.shilisfzfm;
                intent_s3.putExtra("sl",xwlogo);
                startActivity(intent_s3);
                break;
            case R.id.validateNum_btn:
                // Only emptiness is checked here. A non-empty number asks the view model for a
                // code and starts the countdown, which makes the button unclickable until it
                // finishes.
                tel = telephoneEt.getText().toString().trim();
                if (!tel.equals("")) {//判断当前文本框非空
                    viewModel.codeup(tel);//获取验证码
                    mTimeCount.start();//开始倒计时
                } else {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    Runnable downloadRun = new Runnable() {
        @Override
        public void run() {
            String codeInfo = "";
            for (int i = 0; i < 4; i++) {
                int random = (int) (Math.random() * 10);//产生随机整数
                codeInfo = codeInfo + String.valueOf(random);
            }
            String phone = telephoneEt.getText().toString().trim();//获取收件人电话
            ToastUtils.showShort("尊敬的用户您好，您的验证码为：" + codeInfo + ",五分钟内有效", phone);
            CodeInfoParam param = new CodeInfoParam();
            param.setTel(phone);
            param.setCode(codeInfo);
            param.setS_time(df.format(new Date()));
        }
    };

    //展示出提示和设置界面
    private void showPopup(){
        // The popup is created with code 83, and that code comes back in onAgreePremission when
        // the user chooses to open settings.
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        popupWindowUtils.showMenu("温馨提醒", com.fentavo.zjsxwremotevideo.R.string.permission_camera, 83);
    }

    private void getPermission(final int type){
        // The permission result comes back asynchronously. The camera opens only when every
        // requested permission was granted (isAll), so a partial grant does nothing, and a denial
        // shows the settings popup.
        XXPermissions.with(this)
                .permission(AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll){
                            if (144 == type) {
                                midFile = PhotoUtils.doTakePhoto(RegisterActivity.this, 201);
                            }else if(145 == type){
                                idFile = PhotoUtils.doTakePhoto(RegisterActivity.this, 202);
                            }else if(150 == type){
                                idFile_contrary = PhotoUtils.doTakePhoto(RegisterActivity.this, 204);
                            }
                        }
                    }
                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        showPopup();
                    }
                });
        //安卓11及以上申请所有文件访问权限
        if(Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()){
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Shows exactly the panel whose flag is true and marks that step's indicator as selected. The
     * button reads "下一步" on steps one and two and "完成" on step three. Clearing indicators is left
     * to the back handler.
     */
    private void showContent(boolean one, boolean two, boolean three) {
        firstLinear.setVisibility(one ? View.VISIBLE : View.GONE);
        secondLinear.setVisibility(two ? View.VISIBLE : View.GONE);
        thirdLinear.setVisibility(three ? View.VISIBLE : View.GONE);
        if (one) {
            personalImg.setSelected(true);
            personalTv.setSelected(true);
            lineOne.setSelected(true);
            registerBtn.setText("下一步");
        } else if (two) {
            codeImg.setSelected(true);
            codeTv.setSelected(true);
            lineTwo.setSelected(true);
            registerBtn.setText("下一步");
        } else if (three) {
            noteImg.setSelected(true);
            noteTv.setSelected(true);
            registerBtn.setText("完成");
        }
    }

    //识别图片是否有人像
    private void faceCheck(File file,final int type) {
        Log.i("face_features","开始请求");
        // The photo is posted as the multipart parameter "file" to the face-check endpoint, and
        // the reply is parsed as a BaseInfoBean.
        PostRequest<String> post = OkGo.<String>post(CommonNetWorkConfig.RLJC)
                .params("file",file);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("face_features","结束");
                try {
                    BaseInfoBean bean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                    // Only a successful check shows the portrait. A rejection or an unreadable
                    // reply sets midFile to null, so verificationTwo will ask for the photo again.
                    if (bean.isSuccess()) {
                        // updateTime is the Glide signature. The photo keeps the same path on a
                        // retake, and without a new signature Glide could show the cached old
                        // image.
                        Glide.with(RegisterActivity.this).load(midFile).placeholder(R.drawable.tab_add_photo)
                                .signature(new StringSignature(updateTime)).into(personalImgOne);
                    } else {
                        midFile = null;
                        ToastUtils.showLong(bean.getMsg());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    midFile = null;
                    ToastUtils.showLong("头像识别失败，请重新拍摄");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showLong(response.message());
            }
        });
    }
    //监听拍照后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh timestamp on every result gives each reload a new cache signature, for example
        // "1700000000000" and then a later value on the next retake.
        updateTime = String.valueOf(System.currentTimeMillis());
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 201://头像
                    // The portrait is rotated upright, decoded and compressed into midFile before
                    // it goes to the face check. The preview is shown only once faceCheck
                    // succeeds.
                    midFile = PhotoUtils.angleConversion(midFile);
                    //压缩一下，送给服务器去识别
                    Bitmap imgBitmap = BitmapFactory.decodeFile(midFile.getPath());
                    midFile = PhotoUtils.compressImages(imgBitmap,0,midFile);
                    faceCheck(midFile, 1);
                    break;
                case 202://身份证正面
                    // The ID photos are only rotated and shown, with no server check.
                    idFile = PhotoUtils.angleConversion(idFile);
                    Glide.with(RegisterActivity.this).load(idFile).placeholder(R.drawable.tab_add_photo)
                            .signature(new StringSignature(updateTime)).into(idImg);
                    break;
                case 204://身份证反面
                    idFile_contrary = PhotoUtils.angleConversion(idFile_contrary);
                    Glide.with(RegisterActivity.this).load(idFile_contrary).placeholder(R.drawable.tab_add_photo)
                            .signature(new StringSignature(updateTime)).into(id_img_contrary);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel the file is dropped and null is loaded into the view, which clears any
            // earlier preview so it does not look like a photo is still attached.
            switch (requestCode) {
                case 201://头像
                    midFile = null;
                    Glide.with(RegisterActivity.this).load(midFile).signature(new StringSignature(updateTime)).into(personalImgOne);
                    break;
                case 202://身份证正面
                    idFile = null;
                    Glide.with(RegisterActivity.this).load(idFile).signature(new StringSignature(updateTime)).into(idImg);
                    break;
                case 204://身份证反面
                    idFile_contrary = null;
                    Glide.with(RegisterActivity.this).load(idFile_contrary).signature(new StringSignature(updateTime)).into(id_img_contrary);
                    break;
            }
        }
    }

    @Override
    public void onSuccessRegister(Object obj) {
        // The result is cast to PersonInfoBean. The account gets the confirmed password, the token
        // goes into the app-wide XwVideoApp.token, and the account is stored in
        // SharedPreferencesUtil before the loading state is cleared.
        PersonInfoBean userInfoBean = (PersonInfoBean) obj;
        PersonInfoBean.BodyBean.AccountBean account = userInfoBean.getBody().getAccount();
        account.setPassword(rePassword);
        XwVideoApp.token = userInfoBean.getBody().getToken();
        SharedPreferencesUtil.putData("personInfo", account);
        SharedPreferencesUtil.setPersonInfoBean();
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        // A new registration continues to BindingActivity with the ID number from step one, then
        // closes. An edit just closes.
        if(type.equals("2")){
            BindingActivity.newInstance(this,idCard,1);
            finish();
        }else{
            finish();
        }
    }

    @Override
    public void onFailedRegister(String msg) {
        // Resetting isLoad lets the user press "完成" again after a failure.
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        ToastUtils.showShort(msg);
    }
    @Override
    public void onSuccess(Object obj) {
        // Handles the result exactly like onSuccessRegister, whichever navigator interface
        // delivers it.
        PersonInfoBean userInfoBean = (PersonInfoBean) obj;
        PersonInfoBean.BodyBean.AccountBean account = userInfoBean.getBody().getAccount();
        account.setPassword(rePassword);
        XwVideoApp.token = userInfoBean.getBody().getToken();
        SharedPreferencesUtil.putData("personInfo", account);
        SharedPreferencesUtil.setPersonInfoBean();
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        if(type.equals("2")){
            BindingActivity.newInstance(this,idCard,1);
            finish();
        }else{
            finish();
        }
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
    public void onFailed(String msg) {

    }

    @Override
    public void onFinishActivity(int requestCode) {
        // Dismisses and drops the permission popup, so a later denial creates a new one.
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    //开启权限设置
    @Override
    public void onAgreePremission(int requestCode) {
        // 83 is the code showPopup passes to PopupWindowUtils. After closing the popup, the user
        // goes to the app's permission settings page.
        if (83 == requestCode){
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            //跳转到当前应用的权限设置界面
            permissionPageUtils.jumpPermissionPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from writing to validateNumBtn after the activity is gone.
        mTimeCount.cancel();
        // Also resets the submit guard and hides the loading overlay if a request was still
        // running.
        if (progressContainer != null) {
            isLoad = true;
            progressContainer.setVisibility(View.GONE);

        }
    }

    private void verificationOne() {
        // Checks run in this order: name present, name not a phone number, ID present and valid
        // for its length, gender chosen, then a Chinese-only name check. The first failure shows a
        // toast and stays on step one. Values already set on applyInfoParam stay there and are
        // overwritten on the next try.
        name = nameEt.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            // A name for which Utils.getPhone returns anything non-empty is refused.
            if(!TextUtils.isEmpty(Utils.getPhone(name))){
                ToastUtils.showLong("姓名不允许为手机号，请确认");
                return;
            }
            applyInfoParam.setFamilyName(name);
            idCard = idEt.getText().toString().trim();
            if (!TextUtils.isEmpty(idCard)) {
                // The length picks the validator: 15 characters use RegexUtils.isIDCard15 and 18
                // use isIDCard18. A 17-character entry reaches the length message.
                if(idCard.length() == 15){
                    if (RegexUtils.isIDCard15(idCard)){
                        applyInfoParam.setIdCard(idCard);
                    }else {
                        Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
                        return;
                    }
                }else if (idCard.length() == 18){
                    if (RegexUtils.isIDCard18(idCard)){
                        applyInfoParam.setIdCard(idCard);
                    }else {
                        Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
                        return;
                    }
                }else {
                    Toast.makeText(this, "身份证号码长度应该为15位或18位", Toast.LENGTH_LONG).show();
                    return;
                }
                // Gender is sent as "1" for man and "2" for woman. With neither checked the step
                // stops.
                if (man.isChecked()) {
                    applyInfoParam.setGender("1");
                } else if (woman.isChecked()) {
                    applyInfoParam.setGender("2");
                } else {
                    Toast.makeText(this, "请选择性别", Toast.LENGTH_LONG).show();
                    return;
                }
                //判断中文以外的特殊字符
                boolean isChineseWord = Utils.isChineseWord(name);
                // A name that is not all Chinese does not block the step. The dialog's confirm
                // button moves to step two, and cancel just closes the dialog.
                if(!isChineseWord){
                    AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this)
                            .setTitle("提示")
                            .setMessage("您填的姓名包含了数字或者字母，请确认是否有误 ")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showContent(false, true, false);
                                    page = 2;
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else{
                    page = 2;
                    showContent(false, true, false);
                }
            } else {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
            return;
        }
    }

    private void verificationTwo() {
        // The current files are copied into the request first, then checked in order: portrait, ID
        // front, ID back. A portrait rejected by faceCheck is null here and stops the step.
        applyInfoParam.setPersonPhotoImage(midFile);
        applyInfoParam.setIdPhotoImage(idFile);
        applyInfoParam.setIdPhotoImageContrary(idFile_contrary);
        if(applyInfoParam.getPersonPhotoImage() == null){
            Toast.makeText(this, "请拍摄头像照片", Toast.LENGTH_LONG).show();
            return;
        }
        if(applyInfoParam.getIdPhotoImage() == null){
            Toast.makeText(this, "请拍摄身份证照片正面", Toast.LENGTH_LONG).show();
            return;
        }
        if(applyInfoParam.getIdPhotoImageContrary() == null){
            Toast.makeText(this, "请拍摄身份证照片反面", Toast.LENGTH_LONG).show();
            return;
        }
        page = 3;
        showContent(false, false, true);

    }

    /**
     * Step 3 adds login IP and fcid from app-wide state, then requires phone, verification code and
     * the same password typed twice before submitting.
     */
    private void verificationThree() {
        // Both values are read from XwVideoApp statics when the user submits, not when the screen
        // opens.
        applyInfoParam.setLoginIp(XwVideoApp.ip);
        applyInfoParam.setFcid(XwVideoApp.fcid);
        String s = telephoneEt.getText().toString().trim();
        if (!TextUtils.isEmpty(s)) {
            applyInfoParam.setTel(s);

            String s1 = codeEt.getText().toString().trim();
            if (!TextUtils.isEmpty(s1)) {
                applyInfoParam.setCode(s1);
                // the password typed on this page is the one stored with the account
                password = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请设置密码", Toast.LENGTH_LONG).show();
                    return;
                }
                rePassword = rePasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(rePassword)) {
                    Toast.makeText(this, "请再次输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!password.equals(rePassword)) {
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }

                // While a request is pending, isLoad is false and further presses do nothing. The
                // overlay with "注册中..." stays until a register callback hides it.
                if (isLoad) {
                    isLoad = false;
                    viewModel.register(applyInfoParam);
                    txtTv.setText("注册中...");
                    progressContainer.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Inner class, so it can reach validateNumBtn. Every tick keeps the button unclickable, and
     * onFinish restores the clickable state and the original text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            validateNumBtn.setClickable(true);
            validateNumBtn.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            validateNumBtn.setClickable(false);
            // Integer division drops the fraction, so 59,400 ms remaining shows "59秒后重新获取".
            validateNumBtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }
}
