/*
 * Completes binding to a detained person. It shows the user number and name from the
 * BindingCriParam stored by newInstance, fills a spinner with family relations from
 * BindingCriViewModel, and collects three camera photos. Each photo tile starts a capture with
 * request code 201, 202 or 203; on Android M and later a runtime permission check comes first.
 * onActivityResult rotates and compresses each capture and replaces the matching File field. The
 * add button requires a chosen relation and all three files, copies them into the parameter, shows
 * a progress overlay and sends the bind request; either bind result shows its message and moves to
 * MainActivity.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.FamilyRelationBean;
import com.fentavo.zjsxwremotevideo.model.BindingCriViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IBindingCriInterface;
import com.fentavo.zjsxwremotevideo.navigator.IPopupInterface;
import com.fentavo.zjsxwremotevideo.network.Param.BindingCriParam;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.zjsxwremotevideo.utils.PhotoUtils;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BindingCriActivity extends BasePtActivity implements IBindingCriInterface, IPopupInterface {
    private static final String TAG = "BindingCriActivity";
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
    @BindView(R.id.cri_num_tv)
    TextView criNumTv;
    @BindView(R.id.cri_name_tv)
    TextView criNameTv;
    @BindView(R.id.relation_spin)
    Spinner relationSpin;
    @BindView(R.id.relation_img)
    ImageView relationImg;
    @BindView(R.id.id_img)
    ImageView idImg;
    @BindView(R.id.personal_img_one)
    ImageView personalImgOne;
    @BindView(R.id.add_btn)
    TextView addBtn;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.tv_picture)
    TextView tv_picture;
    /**
     * This is static and set only by newInstance, not carried in the intent; if it is null, the
     * first call in initData throws and the catch there shows the network toast instead of loading
     * relations.
     */
    private static BindingCriParam bindingCriParam;
    private BindingCriViewModel mViewModel;
    private String relationStr;
    private ArrayAdapter<String> adapter;
    private List<File> mList;//存储多张照片文件的集合
    private List<File> mLists;
    /**
     * The slots map as follows: midFile is photo one (code 201, personalImgOne), idFile is photo
     * two (code 202, idImg) and relationFile is photo three (code 203, relationImg).
     */
    private File relationFile;//要压缩照片的文件对象
    private File idFile;//要压缩照片的文件对象
    private File midFile;//要压缩照片的文件对象
    private PermissionPageUtils permissionPageUtils;
    private PopupWindowUtils popupWindowUtils;
    /**
     * This is false while a bind request is in flight, and add-button taps are ignored until a
     * bind callback sets it back.
     */
    private boolean isLoad = true;
    /**
     * A fresh timestamp is used as the Glide signature for each photo result.
     */
    private String updateTime;

    public static void newInstance(Activity mActivity, BindingCriParam param) {
        Intent intent = new Intent(mActivity, BindingCriActivity.class);
        bindingCriParam = param;
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_binding_cri);
        ButterKnife.bind(this);
        initView();
        initData();
        // Each photo slot starts as a placeholder File, and onActivityResult restores the same
        // placeholder when a capture is cancelled; verification needs exists() on all three before
        // sending.
        relationFile = new File("");
        idFile = new File("");
        midFile = new File("");
    }

    private void initView() {
        permissionPageUtils = new PermissionPageUtils(this);
        titleTv.setText("在押人员绑定");
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        meetingBtn.setVisibility(View.GONE);
    }

    private void initData() {
        try {
            if (!TextUtils.isEmpty(bindingCriParam.getUserno())) {
                criNumTv.setText(bindingCriParam.getUserno());
            }
            if (!TextUtils.isEmpty(bindingCriParam.getUsername())) {
                criNameTv.setText(bindingCriParam.getUsername());
            }
            mViewModel = new BindingCriViewModel(this);
            // The relation list comes back through onSuccessGetRelation, and a failure goes to
            // onFailedGetRelation.
            mViewModel.getFamilyRelation();
        } catch (Exception e) {
            ToastUtils.showShort("网络连接异常，请重启软件后再试！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLoad = true;
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.id_img, R.id.back, R.id.relation_img, R.id.add_btn, R.id.personal_img_one, R.id.tv_picture})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.personal_img_one:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Keys 144, 145 and 146 passed to getPermission map back to request codes 201,
                    // 202 and 203 once every permission is granted; before Android M the camera
                    // opens directly.
                    getPermission(144);
                } else {
                    midFile = PhotoUtils.doTakePhoto(BindingCriActivity.this, 201);
                }
                break;

            case R.id.id_img:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermission(145);
                } else {
                    idFile = PhotoUtils.doTakePhoto(BindingCriActivity.this, 202);
                }
                break;

            case R.id.relation_img:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermission(146);
                } else {
                    relationFile = PhotoUtils.doTakePhoto(BindingCriActivity.this, 203);
                }
                break;

            case R.id.add_btn:
                if (isLoad) {
                    verification();
                }
                break;

            case R.id.tv_picture:
                startActivity(new Intent(BindingCriActivity.this, WebViewActivity.class));
                break;
        }
    }

    /**
     * 动态获取权限
     */
    private void getPermission(int key) {
        // If only some permissions are granted, isAll is false and nothing happens; a denial
        // instead shows the popup that leads to the settings page.
        XXPermissions.with(this).permission(AuthorizationUtils.PicturePermissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    if (146 == key) {
                        relationFile = PhotoUtils.doTakePhoto(BindingCriActivity.this, 203);
                    } else if (144 == key) {
                        midFile = PhotoUtils.doTakePhoto(BindingCriActivity.this, 201);
                    } else if (145 == key) {
                        idFile = PhotoUtils.doTakePhoto(BindingCriActivity.this, 202);
                    }
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                showPopup();
            }
        });
    }

    private void showPopup() {
        //创建菜单弹出窗口
        popupWindowUtils = new PopupWindowUtils(BindingCriActivity.this);
        popupWindowUtils.setiPopupInterface(this);
        // Key 83 given here is the value onAgreePremission checks before opening the permission
        // settings page.
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_camera, 83);
    }

    private void verification() {
        // relationStr is set only by the spinner's selection listener, so it stays null until
        // relations have loaded and an item is selected.
        if (!TextUtils.isEmpty(relationStr)) {
            bindingCriParam.setRelation(relationStr);
            Log.e(TAG, "开始" + midFile.length());
            Log.e(TAG, "开始" + idFile.length());
            Log.e(TAG, "开始" + relationFile.length());
            // The photos are checked in order one, two, three; the first missing one shows a toast
            // and returns with isLoad still true, so the user can try again.
            if (!midFile.exists()) {
                Toast.makeText(BindingCriActivity.this, "请拍摄关系证明照片一", Toast.LENGTH_LONG).show();
                return;
            } else if (!idFile.exists()) {
                Toast.makeText(BindingCriActivity.this, "请拍摄关系证明照片二", Toast.LENGTH_LONG).show();
                return;
            } else if (!relationFile.exists()) {
                Toast.makeText(BindingCriActivity.this, "请拍摄关系证明照片三", Toast.LENGTH_LONG).show();
                return;
            }
            // isLoad is cleared before the request goes out, so repeated taps on add cannot send a
            // second bind.
            isLoad = false;
            Log.e(TAG, "结束" + midFile.length());
            Log.e(TAG, "结束" + idFile.length());
            Log.e(TAG, "结束" + relationFile.length());
            bindingCriParam.setRelationImage(midFile);
            bindingCriParam.setRelationImageTwo(idFile);
            bindingCriParam.setRelationImageThere(relationFile);
            progressContainer.setVisibility(View.VISIBLE);
            mViewModel.bindingCri(bindingCriParam);
        } else {
            Toast.makeText(this, "请选择与在押人关系", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The timestamp changes on every result, so Glide's cache key differs even when the
        // compressed file keeps the same path, and the new photo is shown instead of a cached one.
        updateTime = String.valueOf(System.currentTimeMillis());
        if (resultCode == RESULT_OK) {//拍照完成后压缩照片并显示
            switch (requestCode) {
                case 201://处理拍照返回的照片
                    // The captured file is rotated, decoded to a bitmap and passed to
                    // compressImage, and the File it returns replaces the slot, so that file is
                    // what gets uploaded.
                    midFile = PhotoUtils.angleConversion(midFile);
                    midFile = PhotoUtils.compressImage(BitmapFactory.decodeFile(midFile.getPath()), 0);
                    //设置加载图片
                    Glide.with(this).load(midFile)
                            .placeholder(R.drawable.tab_add_photo)
                            .signature(new StringSignature(updateTime))
                            .into(personalImgOne);
                    midFile.length();
                    break;
                case 202://处理拍照返回的照片
                    idFile = PhotoUtils.angleConversion(idFile);
                    idFile = PhotoUtils.compressImage(BitmapFactory.decodeFile(idFile.getPath()), 0);
                    //设置加载图片
                    Glide.with(this).load(idFile)
                            .placeholder(R.drawable.tab_add_photo)
                            .signature(new StringSignature(updateTime))
                            .into(idImg);
                    break;
                case 203://处理拍照返回的照片
                    relationFile = PhotoUtils.angleConversion(relationFile);
                    relationFile = PhotoUtils.compressImage(BitmapFactory.decodeFile(relationFile.getPath()), 0);
                    //设置加载图片
                    Glide.with(this).load(relationFile)
                            .placeholder(R.drawable.tab_add_photo)
                            .signature(new StringSignature(updateTime))
                            .into(relationImg);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {//取消拍照时清空对应的照片
            if (requestCode == 201) {
                midFile = new File("");
            } else if (requestCode == 202) {
                idFile = new File("");
            } else if (requestCode == 203) {
                relationFile = new File("");
            }
        }
    }

    @Override
    public void onSuccessGetRelation(List<FamilyRelationBean.RecordBean> list) {
        // Relation names are kept in server order, so a spinner position matches the list index.
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            numbers.add(list.get(i).getRelation());//添加数据一定要为String类型
        }
        if (adapter != null) {
            adapter = null;
        }
        adapter = new ArrayAdapter<>(BindingCriActivity.this, android.R.layout.simple_spinner_item, numbers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // If the view binding left the spinner null, it is looked up directly before the adapter
        // is attached.
        if (relationSpin == null) {
            relationSpin = findViewById(R.id.relation_spin);
        }
        relationSpin.setAdapter(adapter);
        relationSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;
                relationStr = (String) spinner.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        relationSpin.setSelection(0, true);  //设置默认选中项，此处为默认选中第0个值
    }

    @Override
    public void onFailedGetRelation(String model) {
        // Failing to load relations clears the task and returns to LoginActivity; the message is
        // not shown.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccessBindind(String model) {
        // Success and failure are handled the same way: both show the message and leave for
        // MainActivity.
        isLoad = true;
        resultDetail(model);
    }

    @Override
    public void onFailedBindind(String model) {
        isLoad = true;
        resultDetail(model);
    }

    /**
     * 加载完毕，提示信息。
     *
     * @param message 提示文字
     */
    private void resultDetail(String message) {
        // The overlay is hidden before MainActivity is started and this screen finishes, so the
        // user cannot retry from here.
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        ToastUtils.showShort(message);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onFinishActivity(int key) {
        // Any key just dismisses the permission popup and drops the reference, so showPopup builds
        // a new one next time.
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    @Override
    public void onAgreePremission(int key) {
        // Only key 83 leads to the system permission page, after the popup is dismissed.
        if (83 == key) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }
    }
}
