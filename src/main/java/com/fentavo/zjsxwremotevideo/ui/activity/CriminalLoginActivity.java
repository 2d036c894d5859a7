/*
 * Drives the login screen for a person in custody. On creation it clears the stored login flag,
 * requests overlay and runtime permissions, binds the views, and creates a LoginViewModel that
 * reports back through this activity's ILoginInterface callbacks. A login can start from the login
 * button with the current idFile, or after a camera capture returns with request code 202. Both
 * paths build the same CriminalLoginInfoParam from the number and password fields plus the
 * app-wide cid and ip. The isLoad flag blocks a second request until onSuccess or onFailed resets
 * it; success stores the token on XwVideoApp and opens CriVideoRoomActivity.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.XwVideoApp;
import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.zjsxwremotevideo.model.LoginViewModel;
import com.fentavo.zjsxwremotevideo.navigator.ILoginInterface;
import com.fentavo.zjsxwremotevideo.navigator.IPopupInterface;
import com.fentavo.zjsxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.zjsxwremotevideo.network.Param.CriminalLoginInfoParam;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.zjsxwremotevideo.utils.PhotoUtils;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.wh2007.base.log.WHLog;

import java.io.File;
import java.util.List;

public class CriminalLoginActivity extends BasePtActivity implements ILoginInterface, IPopupInterface {
    private static final String TAG = "CriminalLoginActivity";
    private Context context = this;
    /**
     * Photo sent with each login request. It starts as a File with an empty path, is replaced by
     * the capture target from PhotoUtils, and then by the result of PhotoUtils.angleConversion
     * once the capture returns.
     */
    private File idFile;
    private String filepath;
    private PermissionPageUtils permissionPageUtils;
    private PopupWindowUtils popupWindowUtils;
    /**
     * True while no login request is in flight. It is set false before each criminalLogin call and
     * back to true in onSuccess, onFailed and onDestroy, so taps in between only show the
     * repeat-operation toast.
     */
    private boolean isLoad = true;
    private Intent intent;
    private String account=null;
    private String password=null;
    private CriminalInfoBean criminalInfoBean;
    private  CriminalLoginInfoParam criminalLoginInfoParam;

    @BindView(R.id.first)
    LinearLayout first;
    @BindView(R.id.et_ip)
    EditText etIp;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.sure_btn)
    TextView sureBtn;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.tv_login_manface)
    TextView tv_login_manface;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    private LoginViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the user as logged out each time this screen is created, before any login attempt
        // can run.
        SharedPreferencesUtil.putBoolean("loginState",false);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            // The overlay-settings page is launched before the runtime permission request; its
            // outcome comes back in onActivityResult under request code 10.
            requestSettingCanDrawOverlays();
            XXPermissions.with(this)
                    .permission(AuthorizationUtils.allpermissions)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            if (isAll) {
                                Log.d(TAG,"权限获取成功");
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied,
                                                 boolean quick) {
                        }
                    });
        }
        // initHead writes to etPhone, so it must run after ButterKnife.bind has filled the bound
        // fields.
        setContentView(R.layout.activity_criminallogin);
        ButterKnife.bind(this);
        initHead();
        idFile = new File("");
    }
    /**
     * The code 82 passed here is the one onAgreePremission checks when the user agrees in this
     * popup.
     */
    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_state_location, 82);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the log upload also happens when returning from the camera or a
        // settings screen.
        WHLog.uploadLog("https://log.example");
    }


    /**
     * Opens the overlay-permission page for this package when the app may not draw over other
     * apps. If no activity handles that intent, it falls back to the general settings screen,
     * whose result is not tracked.
     */
    private void requestSettingCanDrawOverlays() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 23) {//6.0才用动态权限
            if (!Settings.canDrawOverlays(this)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                    startActivityForResult(intent, 10);
                } catch (ActivityNotFoundException e) {
                    showToast("请去设置中打开应用悬浮窗权限");
                    //打开设置界面
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Creates the permission-page helper that onAgreePremission relies on, and the view model
     * whose results come back to this activity through setLoginNavigator.
     */
    private void initHead() {
        permissionPageUtils = new PermissionPageUtils(this);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        defaultDisplay.getWidth();
        defaultDisplay.getHeight();
        etPhone.setHint("请输入在押人员编号");
        viewModel = new LoginViewModel();
        viewModel.setLoginNavigator(this);
    }


    @OnClick({R.id.tv_login_manface, R.id.tv_login,R.id.sure_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_login_manface://拍照
                // On API 23 and above the camera starts only after the picture permissions are
                // granted. Below that it starts at once through a different PhotoUtils call; both
                // use request code 202.
                if (Build.VERSION.SDK_INT >= 23)
                    getPermission(148);
                else
                    idFile = PhotoUtils.doTakePhotoqianzhi(this, 202);
                break;
            case R.id.tv_login://登录
                if (isLoad) {
                    //判断cid是否为空
                    if (StringUtils.isEmpty(XwVideoApp.fcid)) {
                        ToastUtils.showShort("cid获取中，请稍后登录！");
                        return;
                    }
                    // The spinner is shown and isLoad cleared before the request is sent, so a
                    // second tap is rejected until a callback arrives.
                    progressContainer.setVisibility(View.VISIBLE);
                    isLoad = false;
                    account=etPhone.getText().toString().trim();
                    password=etPassword.getText().toString().trim();
                    criminalLoginInfoParam = new CriminalLoginInfoParam();
                    criminalLoginInfoParam.setUserno(account);
                    criminalLoginInfoParam.setPassword(password);
                    criminalLoginInfoParam.setCid(XwVideoApp.fcid);
                    //设置登录ip
                    criminalLoginInfoParam.setLoginIp(XwVideoApp.ip);
                    // If no photo was taken, idFile is still the empty-path File set in onCreate.
                    viewModel.criminalLogin(criminalLoginInfoParam,idFile);
                } else ToastUtils.showShort("请勿重复操作");
                break;
            case R.id.sure_btn://设置IP
                String ip = etIp.getText().toString().trim();
                if (!StringUtils.isEmpty(ip)) {
                    ToastUtils.showShort("设置IP成功！");
                    SharedPreferencesUtil.putString("ip",ip);
                    CommonNetWorkConfig.COMMON_IP="http://"+ip;
                }
                break;
        }
    }

    private void uploadFile() {
    }


    /**
     * Launches the camera with request code 202 only when every picture permission is granted and
     * type is 148. A partial grant or a denial does nothing.
     */
    private void getPermission(int type) {
        XXPermissions.with(this)
                .permission(AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            if (148 == type){
                                idFile = PhotoUtils.doTakePhoto(CriminalLoginActivity.this, 202);
                            }
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied,
                                             boolean quick) {
                    }
                });
    }

    @Override
    public void onSuccess(Object obj) {
        // The view model's result is cast to CriminalInfoBean, so any other object type would
        // throw here.
        criminalInfoBean= (CriminalInfoBean) obj;
        progressContainer.setVisibility(View.GONE);
        // The token and user type go on the application class for later requests. The input fields
        // are cleared before the video room opens.
        XwVideoApp.token = criminalInfoBean.getToken();
        XwVideoApp.userType = "zuifan";
        isLoad = true;
        etPhone.setText("");
        etPassword.setText("");
        CriVideoRoomActivity.newInstance(CriminalLoginActivity.this, criminalInfoBean);
    }

    @Override
    public void onFailed(String msg) {
        ToastUtils.showShort(msg);
        // Re-enables login after a failure so the user can retry with the same or edited input.
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onSuccessCode(String code) {

    }

    @Override
    public void onFailedCode(String code) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check guards against views that were never bound before destruction.
        if (progressContainer!=null){
            progressContainer.setVisibility(View.GONE);
            isLoad = true;
        }
    }

    @Override
    public void onFinishActivity(int code) {
        finish();
    }

    /**
     * Only code 82, the one showPopup passes, is handled: the popup is dismissed, the system
     * permission page is opened and this screen closes.
     */
    @Override
    public void onAgreePremission(int requestCode) {
        if (82 == requestCode) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(this)) {
                        ToastUtils.showShort("悬浮窗开启失败，请手动到设置界面设置！");
                    }
                }
                break;
            case 202:
                // A cancelled capture, or a login already in flight, is ignored and leaves isLoad
                // unchanged.
                if (resultCode != RESULT_OK || !isLoad) {
                    break;
                }
                progressContainer.setVisibility(View.VISIBLE);
                isLoad = false;
                // The captured file is replaced by its converted form, which is then used for this
                // upload and for any later button login.
                idFile = PhotoUtils.angleConversion(idFile);
                //开始上传照片
                account=etPhone.getText().toString().trim();
                password=etPassword.getText().toString().trim();
                criminalLoginInfoParam = new CriminalLoginInfoParam();
                criminalLoginInfoParam.setUserno(account);
                criminalLoginInfoParam.setPassword(password);
                criminalLoginInfoParam.setCid(XwVideoApp.fcid);
                //设置登录ip
                criminalLoginInfoParam.setLoginIp(XwVideoApp.ip);
                viewModel.criminalLogin(criminalLoginInfoParam,idFile);
                break;
        }

    }
}
