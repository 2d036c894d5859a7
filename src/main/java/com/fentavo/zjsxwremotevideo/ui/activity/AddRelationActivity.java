/*
 * Collects a companion's details for a detained person in two steps and uploads them with their
 * photos through AddRelationModel. Setup binds the views, starts loading the relation list into
 * the spinner, and reads the creator ID card and detained-person number from the launching intent.
 * The add button first runs verificationOne, which fills AddRelationParam and checks the first
 * three photos before switching to page 2. The next press runs verification, which needs the first
 * relation-proof photo and starts the upload. Photo buttons launch the camera with request codes
 * 201 to 206, which onActivityResult handles, and the model answers through the interface
 * callbacks.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.fentavo.zjsxwremotevideo.model.AddRelationModel;
import com.fentavo.zjsxwremotevideo.navigator.IAddRelationInterface;
import com.fentavo.zjsxwremotevideo.navigator.IPopupInterface;
import com.fentavo.zjsxwremotevideo.network.Param.AddRelationParam;
import com.fentavo.zjsxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.zjsxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.zjsxwremotevideo.utils.PhotoUtils;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加陪同人员
 */
public class AddRelationActivity extends BasePtActivity implements IAddRelationInterface, IPopupInterface {


    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.refresh_btn)
    TextView refreshBtn;
    @BindView(R.id.txt_tv)
    TextView txtTv;
    @BindView(R.id.meeting_btn)
    TextView meetingBtn;
    @BindView(R.id.personal_img_one)
    ImageView personalImgOne;
    @BindView(R.id.id_img)
    ImageView idImg;
    @BindView(R.id.id_edt)
    EditText idEdt;
    @BindView(R.id.cri_num_edt)
    TextView criNumEdt;
    @BindView(R.id.relation_spin)
    Spinner relationSpin;
    @BindView(R.id.family_name_edt)
    EditText familyNameEdt;
    @BindView(R.id.my_photo)
    TextView myPhoto;
    @BindView(R.id.id_photo)
    TextView idPhoto;
    @BindView(R.id.add_btn)
    TextView addBtn;
    @BindView(R.id.iv_relation_one)
    ImageView ivRelationOne;
    @BindView(R.id.iv_relation_two)
    ImageView ivRelationTwo;
    @BindView(R.id.iv_relation_there)
    ImageView ivRelationThere;
    @BindView(R.id.relation_img)
    ImageView relationImg;
    @BindView(R.id.tv_relation_one)
    TextView tvRelationOne;
    @BindView(R.id.tv_relation_two)
    TextView tvRelationTwo;
    @BindView(R.id.tv_relation_there)
    TextView tvRelationThere;
    @BindView(R.id.ll_one)
    LinearLayout llOne;
    @BindView(R.id.ll_two)
    LinearLayout llTwo;
    @BindView(R.id.ll_there)
    LinearLayout llThere;
    @BindView(R.id.ll_four)
    LinearLayout llFour;
    @BindView(R.id.ll_five)
    LinearLayout llFive;
    @BindView(R.id.ll_six)
    LinearLayout llSix;
    @BindView(R.id.progressBarLarge)
    ProgressBar progressBarLarge;
    /**
     * Overlay shown while a submission is running. verification shows it, and onSuccess, onFailed
     * and onDestroy hide it.
     */
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;

    /**
     * Each of the six photo fields holds the file returned by PhotoUtils.doTakePhoto. It is
     * replaced by angleConversion's result on RESULT_OK and set to null on RESULT_CANCELED. A null
     * field means validation treats that photo as missing.
     */
    private File midFile; //添加陪同人员照片路径
    private File idFile; //身份证正面照片
    private File relationFile; //身份证反面照片
    private File relationoneFile; //在押人员与陪同人员关系证明照片1
    private File relationtwoFile;//在押人员与陪同人员关系证明照片2
    private File relationthereFile;//在押人员与陪同人员关系证明照片3
    private AddRelationModel mViewModel;
    private AddRelationParam addRelationParam;
    private String updateTime;
    private PopupWindowUtils popupWindowUtils;
    /**
     * Cleared when verification starts an upload and set back to true in onSuccess or onFailed.
     * While it is false the add button only shows a wait toast, so the form cannot be submitted
     * again until the model answers.
     */
    private boolean isLoad = true;  //是否可以提交数据
    /**
     * Filled only by the spinner's item-selected listener. It stays null until the relation list
     * arrives and an item is selected, and while it is null page 1 validation stops at the
     * relation check.
     */
    private String relationStr;
    private ArrayAdapter<String> adapter;
    private String userNo; //在押人员编号
    private String idCard;
    private Intent intent;
    /**
     * Set to 2 only by verificationOne, and only after every page 1 check passes.
     */
    private int page = 1; //初始为第一页
    private PermissionPageUtils permissionPageUtils; //引导设置权限

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so the flag is only added on API 19 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_add_relation);
        // Views must be bound before initView and initData, because both write to bound views.
        ButterKnife.bind(this);
        // initView must run before initData, because initData writes into the addRelationParam
        // that initView creates.
        initView();
        initData();

    }

    /**
     * isBig shows the three page 1 groups and labels the button as the next step; isSmall shows
     * the three page 2 groups and labels it as add. Passing both as false hides all six groups and
     * leaves the label unchanged.
     */
    private void showContent(boolean isBig, boolean isSmall) { //进行页面的显示布局
        llOne.setVisibility(isBig ? View.VISIBLE : View.GONE);
        llTwo.setVisibility(isBig ? View.VISIBLE : View.GONE);
        llThere.setVisibility(isBig ? View.VISIBLE : View.GONE);

        llFour.setVisibility(isSmall ? View.VISIBLE : View.GONE);
        llFive.setVisibility(isSmall ? View.VISIBLE : View.GONE);
        llSix.setVisibility(isSmall ? View.VISIBLE : View.GONE);

        if(isBig){
            addBtn.setText("下一步");
        }else if(isSmall){
            addBtn.setText("添   加");
        }
    }


    private void initView() {
        //初始化
        permissionPageUtils = new PermissionPageUtils(this);//引导打开权限的工具类
        titleTv.setText("添加陪同人员");
        newBtn.setVisibility(View.GONE);
        refreshBtn.setVisibility(View.GONE);
        //获取ViewModel数据处理类
        mViewModel = new AddRelationModel();
        // The model reports results through this activity's IAddRelationInterface callbacks, so
        // the listener is set before the first request is made.
        mViewModel.setiAddRelationInterface(this);
        //获取陪同人员关系列表的数据
        mViewModel.getFamilyRelation();

        //初始化参数
        addRelationParam = new AddRelationParam();

    }

    private void initData() {
        //获取传递过来的参数
        Bundle bundle = getIntent().getExtras();
        // Expects the launching intent to carry extras. mIdCard becomes the record's creator, and
        // mUserNo becomes the detained-person number in the read-only field, which verificationOne
        // later reads back as the user number.
        idCard = bundle.getString("mIdCard");
        userNo = bundle.getString("mUserNo");

        addRelationParam.setCreateby(idCard);
        criNumEdt.setText(userNo);
    }

    /**
     * Only the first relation-proof photo is required; the second and third may still be null when
     * passed to relationListAdd. After the call, isLoad is cleared and the overlay shown, so
     * further add presses are refused until the model calls back.
     */
    private void verification() {//第二页的信息验证提交
        //获取关系证明照片1
        if (relationoneFile == null) {
            Toast.makeText(this, "请拍摄关系证明照片一", Toast.LENGTH_LONG).show();
            return;
        } else {
            mViewModel.relationListAdd(addRelationParam, midFile, idFile, relationFile, relationoneFile, relationtwoFile, relationthereFile);
            isLoad = false;
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Touches the overlay only when the view is bound, resetting the submit gate and hiding
        // it.
        if (progressContainer != null) {
            isLoad = true;
            progressContainer.setVisibility(View.GONE);
        }

    }

    @OnClick({R.id.back, R.id.personal_img_one, R.id.id_img, R.id.relation_img, R.id.iv_relation_one,
            R.id.iv_relation_two, R.id.iv_relation_there, R.id.add_btn})
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.personal_img_one:  //获取照片地址和文件
                // Runtime permissions exist only from API 23, so older devices go straight to the
                // camera with request code 201. Newer ones go through getPermission with index
                // 147, which maps back to the same request code and field.
                if (Build.VERSION.SDK_INT < 23) {
                    midFile = PhotoUtils.doTakePhoto(this, 201);
                } else {
                    //判断有没有开启权限(相机权限、读写权限)
                    int mIndex = 147;
                    getPermission(mIndex);
                }
                break;
            case R.id.id_img:
                // Same pattern: index 148 leads to request code 202 and idFile.
                if (Build.VERSION.SDK_INT < 23) {
                    idFile = PhotoUtils.doTakePhoto(this, 202);
                } else {
                    int mIndex = 148;
                    getPermission(mIndex);
                }
                break;
            case R.id.relation_img:
                if (Build.VERSION.SDK_INT < 23) {
                    relationFile = PhotoUtils.doTakePhoto(this, 203);
                } else {
                    int mIndex = 149;
                    getPermission(mIndex);
                }
                break;
            // Indexes 144, 145 and 150 lead to request codes 204, 205 and 206 for the three
            // relation-proof photos, as getPermission shows.
            case R.id.iv_relation_one:
                if (Build.VERSION.SDK_INT < 23) {
                    relationoneFile = PhotoUtils.doTakePhoto(this, 204);
                } else {
                    int mIndex = 144;
                    getPermission(mIndex);
                }
                break;
            case R.id.iv_relation_two:
                if (Build.VERSION.SDK_INT < 23) {
                    relationtwoFile = PhotoUtils.doTakePhoto(this, 205);
                } else {
                    int mIndex = 145;
                    getPermission(mIndex);
                }
                break;
            case R.id.iv_relation_there:
                if (Build.VERSION.SDK_INT < 23) {
                    relationthereFile = PhotoUtils.doTakePhoto(this, 206);
                } else {
                    int mIndex = 150;
                    getPermission(mIndex);
                }
                break;
            case R.id.add_btn: //第一页验证后进入第二页，第二页提交
                // While an upload is running isLoad is false, so both pages are blocked and only a
                // wait toast appears. Otherwise page decides whether to validate page 1 or submit
                // page 2.
                if (isLoad) {
                    if(page == 1){
                        verificationOne();
                    }else if(page == 2){
                        verification();
                    }
                } else {
                    ToastUtils.showShort("请等待照片处理！");
                }
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast, so earlier values
     * may already be in addRelationParam when a later check fails. The next attempt overwrites
     * them. Only when every check passes does it switch to page 2.
     */
    private void verificationOne() {
        //信息的验证
        String trim1 = familyNameEdt.getText().toString().trim();  //姓名
        if (!TextUtils.isEmpty(trim1)) {
            addRelationParam.setName(trim1);
        } else {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
            return;
        }
        String trim2 = idEdt.getText().toString().trim();  //身份证
        if (!TextUtils.isEmpty(trim2)) {
            String change2 = trim2;
            // Example: an 18-character entry is checked by isIDCard18 and a 15-character one by
            // isIDCard15. Any other length, such as 16, gets the length message without a regex
            // check.
            int length = trim2.length();
            if (length == 15) {
                boolean result15 = RegexUtils.isIDCard15(trim2);
                if (!result15) {
                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    addRelationParam.setIdcard(change2);
                }
            } else if (length == 18) {
                boolean result18 = RegexUtils.isIDCard18(trim2);
                if (!result18) {
                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    addRelationParam.setIdcard(change2);
                }
            } else {
                Toast.makeText(this, "身份证号码长度应该为15位或18位", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
            return;
        }
        // This value comes from the mUserNo extra set in initData. When it is empty, the toast
        // asks the user to go back and select the detained person again.
        String trim3 = criNumEdt.getText().toString().trim();  //编号是readonly
        if (!TextUtils.isEmpty(trim3)) {
            addRelationParam.setUserno(trim3);
        } else {
            Toast.makeText(this, "在押人员编号为空，请返回申请界面重新选择在押人员后重试", Toast.LENGTH_LONG).show();
            return;
        }
        if (!TextUtils.isEmpty(relationStr)) {
            addRelationParam.setRelation(relationStr);
        } else {
            Toast.makeText(this, "请选择与在押人关系", Toast.LENGTH_LONG).show();
            return;
        }
        // The three page 1 photos are only checked for a non-null file, and onActivityResult
        // clears the field when the camera is cancelled.
        if (midFile == null) { //添加陪同人员照片
            Toast.makeText(this, "请拍摄本人照片", Toast.LENGTH_LONG).show();
            return;
        }
        if (idFile == null) { //身份证正面照片
            Toast.makeText(this, "请拍摄身份证正面照片", Toast.LENGTH_LONG).show();
            return;
        }
        if (relationFile == null) {  //身份证反面照片
            Toast.makeText(this, "请拍摄身份证反面照片", Toast.LENGTH_LONG).show();
            return;
        }
        // Page 2 starts only after every check above passes.
        showContent(false, true);
        page = 2;
    }


    /**
     * mIndex selects which photo field and camera request code to use once permissions are
     * granted. A grant that covers only part of AuthorizationUtils.PicturePermissions (isAll
     * false) does nothing, and a denial shows the settings popup.
     */
    private void getPermission(int mIndex) {  //获取权限
        XXPermissions.with(this).permission(AuthorizationUtils.PicturePermissions
        ).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll) {
                    // Mapping: 147 to 201 for the personal photo, 148 to 202 for the ID front, 149
                    // to 203 for the ID back, and 144, 145 and 150 to 204, 205 and 206 for the
                    // relation proofs.
                    if (147 == mIndex) {
                        midFile = PhotoUtils.doTakePhoto(AddRelationActivity.this, 201);
                    } else if (148 == mIndex) {
                        idFile = PhotoUtils.doTakePhoto(AddRelationActivity.this, 202);
                    } else if (149 == mIndex) {
                        relationFile = PhotoUtils.doTakePhoto(AddRelationActivity.this, 203);
                    } else if (144 == mIndex) {
                        relationoneFile = PhotoUtils.doTakePhoto(AddRelationActivity.this, 204);
                    } else if (145 == mIndex) {
                        relationtwoFile = PhotoUtils.doTakePhoto(AddRelationActivity.this, 205);
                    } else if (150 == mIndex) {
                        relationthereFile = PhotoUtils.doTakePhoto(AddRelationActivity.this, 206);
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
     * A new popup is created on each call and tagged with 83. onAgreePremission reacts only to
     * that same value, and both dismissal paths drop the reference.
     */
    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_camera, 83);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh timestamp for each result becomes the Glide signature, so a new image written to
        // the same file path is loaded again instead of being served from Glide's cache.
        updateTime = String.valueOf(System.currentTimeMillis());
        // On RESULT_OK the request code picks the field, and the file is replaced by
        // angleConversion's result before Glide shows it, with the add-photo drawable as
        // placeholder. Other result codes change nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 201: //陪同人员本人照片
                    midFile = PhotoUtils.angleConversion(midFile);
                    Glide.with(AddRelationActivity.this).load(midFile).placeholder(R.drawable.tab_add_photo).signature(new StringSignature(updateTime)).into(personalImgOne);
                    break;
                case 202: //身份证正面
                    idFile = PhotoUtils.angleConversion(idFile);
                    Glide.with(AddRelationActivity.this).load(idFile).placeholder(R.drawable.tab_add_photo).signature(new StringSignature(updateTime)).into(idImg);
                    break;
                case 203: //身份证反面
                    relationFile = PhotoUtils.angleConversion(relationFile);
                    Glide.with(AddRelationActivity.this).load(relationFile).placeholder(R.drawable.tab_add_photo).signature(new StringSignature(updateTime)).into(relationImg);
                    break;
                case 204:
                    relationoneFile = PhotoUtils.angleConversion(relationoneFile);
                    Glide.with(AddRelationActivity.this).load(relationoneFile).placeholder(R.drawable.tab_add_photo).signature(new StringSignature(updateTime)).into(ivRelationOne);
                    break;
                case 205:
                    relationtwoFile = PhotoUtils.angleConversion(relationtwoFile);
                    Glide.with(AddRelationActivity.this).load(relationtwoFile).placeholder(R.drawable.tab_add_photo).signature(new StringSignature(updateTime)).into(ivRelationTwo);
                    break;
                case 206:
                    relationthereFile = PhotoUtils.angleConversion(relationthereFile);
                    Glide.with(AddRelationActivity.this).load(relationthereFile).placeholder(R.drawable.tab_add_photo).signature(new StringSignature(updateTime)).into(ivRelationThere);
                default:
                    break;
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            // On cancel the matching field is cleared, so validation treats that photo as missing
            // and asks for it again.
            switch (requestCode) {
                case 201: //陪同人员本人照片
                    midFile = null;
                    break;
                case 202: //身份证正面
                    idFile = null;
                    break;
                case 203: //身份证反面
                    relationFile = null;
                    break;
                case 204:
                    relationoneFile = null;
                    break;
                case 205:
                    relationtwoFile = null;
                    break;
                case 206:
                    relationthereFile = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reopens the submit gate, hides the overlay, and shows the model's message. It then closes
     * the screen, returning result code 2 with the launching intent as data.
     */
    @Override
    public void onSuccess(String message) {
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        ToastUtils.showShort(message);
        intent = getIntent();
        setResult(2, intent);
        finish();
    }

    /**
     * On failure the user stays on page 2 with all fields and photos kept, so the next press
     * submits the same data again.
     */
    @Override
    public void onFailed(String errorMsg) {
        isLoad = true;
        progressContainer.setVisibility(View.GONE);
        ToastUtils.showShort(errorMsg);
    }

    /**
     * Builds the spinner from each record's relation text in list order and selects position 0 as
     * the default. relationStr is set only through the item-selected listener.
     */
    @Override
    public void onSuccessGetRelation(List<FamilyRelationBean.RecordBean> list) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            values.add(list.get(i).getRelation());
        }
        if (adapter != null) {
            adapter = null;
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //第三部，设置下拉框的数据适配器
        if (relationSpin == null) {
            // Falls back to a direct lookup if the bound field is null.
            relationSpin = findViewById(R.id.relation_spin);
        }
        relationSpin.setAdapter(adapter);
        //第四步：添加监听器，为下拉列表设置事件的响应
        relationSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinner = (Spinner) parent;
                // Stores the selected text itself, not its position, and verificationOne copies it
                // into addRelationParam.
                relationStr = (String) spinner.getItemAtPosition(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //第五步，设置下拉框默认显示第一项
        relationSpin.setSelection(0, true);
    }

    /**
     * Any failure to load the relation list sends the user to LoginActivity. NEW_TASK with
     * CLEAR_TASK empties the task, so back cannot return to this screen.
     */
    @Override
    public void onFailedGetRelation(String errorMsg) {
        //返回登录页面
        Intent mIntent = new Intent(this, LoginActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        finish();
    }

    /**
     * Dismisses the permission popup and drops the reference; the index is not used here.
     */
    @Override
    public void onFinishActivity(int index) {
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    /**
     * Only the popup tagged 83 by showPopup leads here: it is dismissed, then PermissionPageUtils
     * opens the permission page.
     */
    @Override
    public void onAgreePremission(int index) {
        if (83 == index) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }
    }
}
