/*
 * Lets a signed-in user edit their stored profile in two steps: page one checks name, ID number
 * and gender, and page two gathers a portrait and both sides of the ID card before submitting
 * through RegisterViewModel. initdata fills the form from the account held by
 * SharedPreferencesUtil and downloads the three existing photos on a background thread, so they
 * can be resent when no new photo is taken. Camera results come back under request codes 201, 202
 * and 204, and a new portrait is kept only after a server face check. The view model replies
 * through the navigator callbacks, which save the returned account and close the screen.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PersonalActivity extends BasePtActivity implements ILoginInterface, IRegisterInterface, IPopupInterface {
    private static final String TAG = "RegisterActivity";
    /**
     * Directory on external storage where saveBitmapFile writes the downloaded copies of the
     * existing photos.
     */
    private static String mPhotoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TemporaryPhoto";
    @BindView(R.id.register_btn)
    TextView registerBtn;
    @BindView(R.id.prison_spin)
    Spinner prisonSpin;
    @BindView(R.id.name_et)
    EditText nameEt;
    @BindView(R.id.personal_img_one)
    ImageView personalImgOne;
    @BindView(R.id.first_linear)
    LinearLayout firstLinear;
    @BindView(R.id.code_img)
    ImageView codeImg;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @BindView(R.id.id_img)
    ImageView idImg;
    @BindView(R.id.id_img_contrary)
    ImageView id_img_contrary;
    @BindView(R.id.second_linear)
    LinearLayout secondLinear;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.custody_name_et)
    EditText custodyNameEt;
    @BindView(R.id.custody_number_et)
    EditText custodyNumberEt;
    @BindView(R.id.man)
    RadioButton man;
    @BindView(R.id.woman)
    RadioButton woman;
    @BindView(R.id.id_et)
    EditText idEt;
    @BindView(R.id.personal_tv)
    TextView personalTv;
    @BindView(R.id.line_one)
    View lineOne;
    @BindView(R.id.personal_img)
    ImageView personalImg;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.txt_tv)
    TextView txtTv;

    /**
     * Last file written by saveBitmapFile; it is reassigned on every save, so callers keep the
     * returned reference rather than reading this field.
     */
    private File file;
    /**
     * Portrait, front and back captures from the camera. initdata sets them to new File(""), and a
     * cancelled capture or a rejected face check sets them back to that placeholder, which
     * verificationTwo reads as no new photo.
     */
    private File midFile;
    /**
     * Downloaded copies of the existing photos. They are written on the download thread and read
     * on the main thread, and stay null until their download and save finish.
     */
    private volatile File midFiles;
    private volatile File idFiles;
    private volatile File idFile_contrarys;
    private File idFile;
    private File idFile_contrary;
    private String mPath;
    private Intent intent;
    private PopupWindowUtils popupWindowUtils;
    private PermissionPageUtils permissionPageUtils;
    private RegisterViewModel viewModel;
    private LoginViewModel viewMode2;
    /**
     * Guards against a second submission: verificationTwo clears it before calling the view model,
     * and each result callback and onDestroy set it back.
     */
    private boolean isLoad = true;
    private RegisterInfoParam applyInfoParam;
    private String spinTv;
    private String idCard;
    private String type;
    private String updateTime;
    /**
     * Unused formatter kept beside updateTime.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private PersonInfoBean.BodyBean.AccountBean personInfoBean;
    private String url1;
    private String url2;
    private String url3;

    private Bitmap bitmap1, bitmap2, bitmap3;
    /**
     * Current step of the form, 1 or 2; it decides what the back and register buttons do.
     */
    private int page = 1;
    private int xwlogo;
    private String password;
    private String rePassword;
    private String tel;
    private LoginInfoParam loginInfoParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind has to run before initView, because initView and initdata write into
        // the bound views.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_personal);
        ButterKnife.bind(this);
        initView();
        initSpin();
        showContent(true, false, false);
    }

    private void initView() {
        permissionPageUtils = new PermissionPageUtils(this);
        //初始化注册接口
        viewModel = new RegisterViewModel();
        //初始化登录接口
        viewMode2 = new LoginViewModel();
        //登录接口回调
        viewMode2.setLoginNavigator(this);
        //注册接口回调
        viewModel.setRegisterNavigator(this);

        // A type of "2" titles the screen as registration; any other value titles it as editing,
        // and the same submit path is used either way.
        type = getIntent().getStringExtra("type");
        if (type.equals("2")) {
            titleTv.setText("注册");
        } else {
            titleTv.setText("修改");
        }
        newBtn.setVisibility(View.GONE);
        applyInfoParam = new RegisterInfoParam();
        //取具上一个页面传过来的值
        intent = getIntent();
        personInfoBean = SharedPreferencesUtil.getPersonInfoBean();
        // The stored password is held because onSuccessRegister writes it back into the account
        // returned by the server before saving it.
        password = personInfoBean.getPassword();
        initdata();
    }

    private void initdata() {
        // Empty paths mark each capture as not retaken; verificationTwo relies on this to fall
        // back to the downloaded copies.
        file = new File("");
        midFile = new File("");
        idFile = new File("");
        idFile_contrary = new File("");
        nameEt.setText(personInfoBean.getFamilyName()); //姓名

        idEt.setText(personInfoBean.getIdCard()); //身份证号

        // Any gender value other than 1 checks the woman button, so one of the two buttons is
        // always checked after this.
        if (personInfoBean.getGender() == 1) {//性别 1、男 2、女

            man.setChecked(true);
            woman.setChecked(false);

        } else {
            man.setChecked(false);

            woman.setChecked(true);
        }

        applyInfoParam.setId(personInfoBean.getId());
        //个人照片
        url1 = CommonNetWorkConfig.COMMON_IP + personInfoBean.getPersonPhoto();
        //身份证头像面
        url2 = CommonNetWorkConfig.COMMON_IP + personInfoBean.getIdPhoto();
        //身份证国徽面
        url3 = CommonNetWorkConfig.COMMON_IP + personInfoBean.getIdPhotoContrary();

        // 后台下载已有照片并保存到本地，供未重新拍照时提交
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each photo is fetched and saved in turn; a failed download leaves its copy null
                // and the thread moves on, except that a failure on the third photo simply ends
                // the thread.
                bitmap1 = returnBitmap(url1);
                if (bitmap1 != null) {
                    midFiles = saveBitmapFile(bitmap1);
                    Log.e("TestPicture", "后台返回的照片路径" + midFiles.getPath());
                }

                bitmap2 = returnBitmap(url2);
                if (bitmap2 != null) {
                    idFiles = saveBitmapFile(bitmap2);
                    Log.e("TestPicture", "后台返回的照片路径" + idFiles.getPath());
                }


                bitmap3 = returnBitmap(url3);
                if (bitmap3 == null) {
                    return;
                }
                idFile_contrarys = saveBitmapFile(bitmap3);
                Log.e("TestPicture", "后台返回的照片路径" + idFile_contrarys.getPath());

            }
        }).start();

        // Glide shows the server images straight away, independent of the background download that
        // produces the local copies.
        Glide.with(this).load(url1).into(personalImgOne);
        Glide.with(this).load(url2).into(idImg);
        Glide.with(this).load(url3).into(id_img_contrary);

    }

    /**
     * Decodes nothing itself: it writes the bitmap as a JPEG at quality 100 into mPhotoDir under a
     * name built from the current time in milliseconds plus ".jpg". The result also replaces the
     * shared file field and mPath.
     */
    public File saveBitmapFile(Bitmap bitmap) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String curTime = sdf.format(new Date(System.currentTimeMillis()));
        mPath = System.currentTimeMillis() + ".jpg";
        try {
            // If creating the file fails, the stack trace is printed and the write below goes to
            // whatever file already holds.
            file = PhotoUtils.createImageFile(mPhotoDir, mPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A write error is only printed, so the returned file may be empty or partly written.
        return file;
    }

    /**
     * 根据图片的url获取网络图片
     */

    private Bitmap returnBitmap(String imgUrl) {
        URL fileUrl = null;
        Bitmap bitmap = null;
        try {
            fileUrl = new URL(imgUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Stream and connection are closed in finally so a failed decode does not leave the
            // connection open.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }


    private void initSpin() {
        //设置Spinner下拉事件
        prisonSpin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //获取选中的服务区
                spinTv = getResources().getStringArray(R.array.prison)[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @OnClick({R.id.back, R.id.tv_my_photo_sl, R.id.register_btn, R.id.personal_img_one, R.id.id_img, R.id.id_img_contrary, R.id.tv_my_photo_s2, R.id.tv_my_photo_s3})
    public void onViewClicked(View view) {
        Intent intent;
        // The sample buttons open PicturesampleActivity with the drawable id of an example photo
        // in the "sl" extra.
        switch (view.getId()) {

            case R.id.tv_my_photo_sl://头像照样例
                intent = new Intent(this, PicturesampleActivity.class);
                xwlogo = R.drawable.shili1;
                intent.putExtra("sl", xwlogo);
                startActivity(intent);
                break;
            case R.id.tv_my_photo_s2://身份证头像面照样例
                intent = new Intent(this, PicturesampleActivity.class);
                xwlogo = R.drawable.shilisfzzm;
                intent.putExtra("sl", xwlogo);
                startActivity(intent);
                break;
            case R.id.tv_my_photo_s3://身份证国徽面照样例
                intent = new Intent(this, PicturesampleActivity.class);
                xwlogo = R.drawable.shilisfzfm;
                intent.putExtra("sl", xwlogo);
                startActivity(intent);
                break;


            case R.id.back:
                // On page one, back returns result code 2 with empty "tel" and "password" extras
                // and closes; on page two it returns to page one and clears the step-two
                // indicators.
                if (page == 1) {
                    this.intent.putExtra("tel", "");
                    this.intent.putExtra("password", "");
                    setResult(2, this.intent);
                    finish();
                } else if (page == 2) {
                    showContent(true, false, false);
                    page = 1;
                    codeImg.setSelected(false);
                    codeTv.setSelected(false);
                }
                break;
            case R.id.personal_img_one:
                // From API 23 the camera is opened only after the runtime permission request; the
                // codes 144, 145 and 150 map to the capture request codes 201, 202 and 204 used in
                // onActivityResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    getPermission(144);
                } else {
                    midFile = PhotoUtils.doTakePhoto(this, 201);
                }
                break;
            case R.id.id_img:
                if (Build.VERSION.SDK_INT >= 23) {
                    getPermission(145);
                } else {
                    idFile = PhotoUtils.doTakePhoto(this, 202);
                }
                break;
            case R.id.id_img_contrary:
                if (Build.VERSION.SDK_INT >= 23) {
                    getPermission(150);
                } else {
                    idFile_contrary = PhotoUtils.doTakePhoto(this, 204);
                }
                break;
            case R.id.register_btn:
                // The same button advances from page one or submits from page two.
                if (page == 1) {
                    verificationOne();
                } else if (page == 2) {
                    verificationTwo();
                }
                break;
        }
    }


    /**
     * 显示弹出框
     */
    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        // Tag 83 is the value onAgreePremission checks before opening the system permission page.
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_camera, 83);
    }


    /**
     * 获取权限
     */
    private void getPermission(int type) {
        XXPermissions.with(this)
                .permission(AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // The camera opens only when every requested permission is granted; a
                        // partial grant does nothing, and a denial shows the explanatory popup.
                        if (isAll) {
                            if (144 == type) {
                                midFile = PhotoUtils.doTakePhoto(PersonalActivity.this, 201);
                            } else if (145 == type) {
                                idFile = PhotoUtils.doTakePhoto(PersonalActivity.this, 202);
                            } else if (150 == type) {
                                idFile_contrary = PhotoUtils.doTakePhoto(PersonalActivity.this, 204);
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        showPopup();

                    }
                });
    }

    /**
     * Shows page one or page two and marks the matching step indicator. The third flag plays no
     * part here, so the call (false, true, true) in verificationTwo behaves the same as (false,
     * true, false).
     */
    private void showContent(boolean one, boolean two, boolean three) {
        firstLinear.setVisibility(one ? View.VISIBLE : View.GONE);
        secondLinear.setVisibility(two ? View.VISIBLE : View.GONE);

        if (one) {
            personalImg.setSelected(true);
            personalTv.setSelected(true);
            lineOne.setSelected(true);

            registerBtn.setText("下一步");
        } else if (two) {
            codeImg.setSelected(true);
            codeTv.setSelected(true);
            registerBtn.setText("完成");
        }
    }

    /**
     * Uploads the new portrait as the multipart field "file" to the face-check address. The
     * portrait is shown only when the server reports success; otherwise midFile reverts to the
     * placeholder so the downloaded portrait is submitted instead.
     */
    private void faceCheck(File files, int type) {
        Log.i("face_features", "开始请求");
        PostRequest<String> stringPostRequest = OkGo.<String>post(CommonNetWorkConfig.RLJC).params("file", files);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("face_features", "结束");
                try {
                    BaseInfoBean baseInfoBean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                    if (baseInfoBean.isSuccess()) {

                        // The signature built from updateTime changes Glide's cache key, so a
                        // retaken photo at a path Glide has seen before is still reloaded.
                        Glide.with(PersonalActivity.this)
                                .load(midFile).placeholder(R.drawable.tab_add_photo)
                                .signature(new StringSignature(updateTime))
                                .into(personalImgOne);

                    } else {
                        midFile = new File("");
                        ToastUtils.showLong(baseInfoBean.getMsg());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a transport error only a toast appears and midFile keeps the captured file,
                // so that file is still the one verificationTwo submits.
                ToastUtils.showLong(response.message());
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // updateTime is refreshed before any branch so every Glide load in this call gets a new
        // cache signature.
        updateTime = String.valueOf(System.currentTimeMillis());
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    // The portrait is rotated upright and compressed, and then goes through
                    // faceCheck, which shows it only if it passes; the ID sides are just rotated
                    // and shown.
                    midFile = PhotoUtils.angleConversion(midFile);

                    midFile = PhotoUtils.compressImages(BitmapFactory.decodeFile(midFile.getPath()), 0, midFile);
                    faceCheck(midFile, 1);
                    break;
                case 202:
                    idFile = PhotoUtils.angleConversion(idFile);
                    Glide.with(PersonalActivity.this)
                            .load(idFile).placeholder(R.drawable.tab_add_photo)
                            .signature(new StringSignature(updateTime))
                            .into(idImg);
                    break;
                case 204:
                    idFile_contrary = PhotoUtils.angleConversion(idFile_contrary);
                    Glide.with(PersonalActivity.this)
                            .load(idFile_contrary).placeholder(R.drawable.tab_add_photo)
                            .signature(new StringSignature(updateTime))
                            .into(id_img_contrary);
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {//相机挡掉没拍照回来执行
            switch (requestCode) {
                case 201:
                    Log.e("TestPicture", "摄相机没拍照返回" + midFiles);
                    midFile = new File("");
                    Glide.with(PersonalActivity.this)
                            .load(midFiles)
                            .into(personalImgOne);
                    break;
                case 202:
                    idFile = new File("");
                    Glide.with(PersonalActivity.this)
                            .load(idFiles)
                            .signature(new StringSignature(updateTime))
                            .into(idImg);
                    break;
                case 204:
                    idFile_contrary = new File("");
                    Glide.with(PersonalActivity.this)
                            .load(idFile_contrarys)
                            .signature(new StringSignature(updateTime))
                            .into(id_img_contrary);


                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public void onSuccessRegister(Object object) {
        PersonInfoBean personBean = (PersonInfoBean) object;
        PersonInfoBean.BodyBean.AccountBean body = personBean.getBody().getAccount();
        ToastUtils.showShort(personBean.getMsg());
        // The account from the server gets the locally stored password, and the new token is set
        // on XwVideoApp before the account is saved under "personInfo".
        body.setPassword(password);
        XwVideoApp.token = personBean.getBody().getToken();
        SharedPreferencesUtil.putData("personInfo", body);
        SharedPreferencesUtil.setPersonInfoBean();
        // Reset of isLoad and the spinner is done in both the success and the failure callbacks,
        // so a failed submit can be retried.
        isLoad = true;
        progressContainer.setVisibility(View.GONE);

        finish();
    }

    @Override
    public void onFailedRegister(String error) {
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        ToastUtils.showShort(error);
    }

    @Override
    public void onSuccessCode(String s) {
        ToastUtils.showShort(s);
    }

    @Override
    public void onFailed(String error) {

    }

    @Override
    public void onSuccess(Object object) {
        PersonInfoBean personBean = (PersonInfoBean) object;
        // Unlike onSuccessRegister, this saves the returned account as it is, without putting the
        // password back or updating the token.
        SharedPreferencesUtil.putData("personInfo", personBean.getBody().getAccount());
        SharedPreferencesUtil.setPersonInfoBean();
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onFailedCode(String error) {
        ToastUtils.showShort(error);
    }

    @Override
    public void onFinishActivity(int type) {
        // Closing the popup also drops its reference so showPopup builds a new one next time.
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    @Override
    public void onAgreePremission(int type) {
        // 83 is the tag passed by showPopup; after the popup closes the user is sent to the system
        // permission settings for this app.
        if (83 == type) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before the views were bound.
        if (progressContainer != null) {
            isLoad = true;
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 第一页数据验证
     */
    private void verificationOne() {
        // Fields are written into applyInfoParam one by one as they pass, so a later failure
        // leaves the earlier fields already set; they are overwritten on the next attempt.
        String name = nameEt.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            // A name that Utils.getPhone turns into a non-empty phone number is refused.
            String phone = Utils.getPhone(name);
            if (!TextUtils.isEmpty(phone)) {
                ToastUtils.showLong("姓名不允许为手机号，请确认");
                return;
            } else {
                applyInfoParam.setFamilyName(name);
            }
        } else {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
            return;
        }
        idCard = idEt.getText().toString().trim();
        if (!TextUtils.isEmpty(idCard)) {
            // Only lengths of 15 or 18 are checked against the matching ID pattern; for example a
            // 17-character entry goes straight to the length message.
            if (idCard.length() == 15) {
                boolean isIDCard15 = RegexUtils.isIDCard15(idCard);
                if (isIDCard15) {
                    applyInfoParam.setIdCard(idCard);
                } else {
                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
                    return;
                }

            } else if (idCard.length() == 18) {
                boolean isIDCard18 = RegexUtils.isIDCard18(idCard);
                if (isIDCard18) {
                    applyInfoParam.setIdCard(idCard);
                } else {
                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
                    return;
                }

            } else {
                Toast.makeText(this, "身份证号码长度应该为15位或18位", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
            return;
        }
        if (man.isChecked()) {
            applyInfoParam.setGender("1"); //性别 1、男 2、女
        } else if (woman.isChecked()) {
            applyInfoParam.setGender("2"); //性别 1、男 2、女
        } else {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_LONG).show();
            return;
        }

        // A name that Utils.isChineseWord rejects is not refused: the dialog asks for
        // confirmation, and choosing 确定 still moves on to page two.
        if (!Utils.isChineseWord(name)) {
            new AlertDialog.Builder(this)
                    .setTitle("退出")
                    .setMessage("姓名不允许包含数字、字母，请确认？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showContent(false, true, false);
                            page = 2;
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            showContent(false, true, false);
            page = 2;
        }

    }

    /**
     * 第二页修改
     */
    private void verificationTwo() {
        // For each photo the newly taken file wins. If the path still matches the placeholder from
        // initdata, from a cancelled capture or from a rejected portrait, the copy downloaded in
        // initdata is sent instead.
        if (midFile.getPath() == "") {
            applyInfoParam.setPersonPhotoImage(midFiles);
        } else {
            applyInfoParam.setPersonPhotoImage(midFile);
        }
        if (idFile.getPath() == "") {
            applyInfoParam.setIdPhotoImage(idFiles);
        } else {
            applyInfoParam.setIdPhotoImage(idFile);
        }
        if (idFile_contrary.getPath() == "") {
            applyInfoParam.setIdPhotoImageContrary(idFile_contrarys);
        } else {
            applyInfoParam.setIdPhotoImageContrary(idFile_contrary);
        }


        // A null here means the chosen photo is a downloaded copy whose download or save never
        // finished, so the user is asked to take that photo.
        if (null == applyInfoParam.getPersonPhotoImage()) {
            Toast.makeText(this, "请拍摄头像照片", Toast.LENGTH_LONG).show();
            return;
        }
        if (null == applyInfoParam.getIdPhotoImage()) {
            Toast.makeText(this, "请拍摄身份证照片正面", Toast.LENGTH_LONG).show();
            return;
        }

        if (null == applyInfoParam.getIdPhotoImageContrary()) {
            Toast.makeText(this, "请拍摄身份证照片反面", Toast.LENGTH_LONG).show();
            return;
        }
        // Submission is skipped while isLoad is false, so repeated taps during a pending request
        // send only one request.
        showContent(false, true, true);
        page = 2;
        if (isLoad) {
            isLoad = false;
            // The result arrives through onSuccessRegister or onFailedRegister, which hide the
            // progress overlay shown below.
            viewModel.perspmal(applyInfoParam);//修改
            txtTv.setText("修改中...");
            progressContainer.setVisibility(View.VISIBLE);
        }
    }
}
