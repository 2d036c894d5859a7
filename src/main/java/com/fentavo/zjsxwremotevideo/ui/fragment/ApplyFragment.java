/*
 * Runs the screen for booking a remote meeting with a bound detainee. initData, which needs the
 * views bound in onCreateView, asks ApplyViewModel for meeting durations and bound detainees;
 * their callbacks fill two spinners, and picking a detainee asks RelationReceiveModel for that
 * detainee's companion list, shown in a RecyclerView with checkboxes. Checked companions gather in
 * mRelationLists, the start time comes from a popup or a date picker into timeTv, and verification
 * turns these into an ApplyInfoParam for applyViewModel.apply. The flags isLoad and isLoadTime
 * block repeat requests while one is pending, and several failure callbacks send the user to the
 * login screen and finish the host activity.
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.FamilyAdapter;
import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.zjsxwremotevideo.bean.RelationInfoBean;
import com.fentavo.zjsxwremotevideo.bean.TimeLongBean;
import com.fentavo.zjsxwremotevideo.model.ApplyViewModel;
import com.fentavo.zjsxwremotevideo.model.RelationReceiveModel;
import com.fentavo.zjsxwremotevideo.navigator.IApplyInterface;
import com.fentavo.zjsxwremotevideo.navigator.IRelationListInterface;
import com.fentavo.zjsxwremotevideo.navigator.IRelationReceiveInterface;
import com.fentavo.zjsxwremotevideo.navigator.TimeNavigator;
import com.fentavo.zjsxwremotevideo.network.Param.ApplyInfoParam;
import com.fentavo.zjsxwremotevideo.ui.activity.AddRelationActivity;
import com.fentavo.zjsxwremotevideo.ui.activity.BindingActivity;
import com.fentavo.zjsxwremotevideo.ui.activity.LoginActivity;
import com.fentavo.zjsxwremotevideo.utils.CustomDatePicker;
import com.fentavo.zjsxwremotevideo.utils.DialogUtils;
import com.fentavo.zjsxwremotevideo.utils.PopupWindowUtils;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约申请Fragment
 */
public class ApplyFragment extends Fragment implements IApplyInterface, IRelationReceiveInterface, TimeNavigator, IRelationListInterface {

    /**
     * Copy of the adapter's per-row checked map, keyed by row position; it is read again from the
     * adapter on every checkbox tap.
     */
    private Map<Integer, Boolean> isSelect = new HashMap<>();

    @BindView(R.id.register_btn)
    TextView registerBtn;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout srl;
    @BindView(R.id.line_one)
    View lineOne;
    @BindView(R.id.time_long_spin)
    Spinner timeLongSpin;
    @BindView(R.id.binding_cri_spin)
    Spinner bindingCriSpin;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.txt_tv)
    TextView txtTv;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.load_tv)
    TextView loadTv;
    @BindView(R.id.first)
    LinearLayout first;
    @BindView(R.id.time_tv)
    TextView timeTv;
    @BindView(R.id.relation_recycler)
    RecyclerView relationRecycler;
    @BindView(R.id.person_linear)
    LinearLayout personLinear;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * 会见开始时间选择器
     */
    private CustomDatePicker customDatePicker2;
    /**
     * Shown when the user submits with no companion checked; hideQuitDialog dismisses it and
     * clears this reference.
     */
    private AlertDialog mQuitDialog;
    /**
     * Root of the inflated layout, kept so the spinners can be found again with findViewById when
     * their bound fields are null.
     */
    private View baseView;

    /**
     * userno values in the same order as the names in criAdapter, so a spinner position picks the
     * matching userno; only approved bindings are added.
     */
    private List<String> cirInfo;
    /**
     * Built once in onSuccessLoads; newVisible and onDestroyView set it to null so the next load
     * builds a new adapter with its listener.
     */
    private FamilyAdapter mAdapter;
    private FamilyAdapter mPassAdapter;

    private String person;
    private String type;
    /**
     * Text of the selected duration item, sent as timeLong; verification stops when it is empty.
     */
    private String timeLong;
    private String updateTime;
    /**
     * userno of the selected detainee, used for the companion list, AddRelationActivity and the
     * application.
     */
    private String userNo;
    private String userName;
    private ArrayAdapter<String> criAdapter;
    private ArrayAdapter<String> adapter;
    private RelationReceiveModel mViewModel;

    private boolean isInit;
    private ApplyViewModel applyViewModel;
    /**
     * Host activity, set in onAttach and cleared in onDetach; used for dialogs, the date picker,
     * the popup and finish().
     */
    private Activity mCtx;
    /**
     * Copy of mCtx taken in onCreateView; onDetach does not clear it.
     */
    private Context context;
    private ApplyInfoParam applyInfoParam;
    /**
     * True from the meeting-time request until onSuccessGetTime or onFailedGetTime resets it.
     */
    private boolean isLoadTime = false;
    private PopupWindowUtils popupWindowUtils;
    /**
     * True when no application request is pending; it is set false just before
     * applyViewModel.apply and set back in onSuccess, onFailed and onDestroyView.
     */
    private boolean isLoad = true;
    private OnButtonClick onButtonClick;
    /**
     * 登录的人
     */
    private PersonInfoBean.BodyBean.AccountBean personInfo;
    /**
     * Companions currently shown, in row order, so a row position from the adapter indexes this
     * list.
     */
    private List<RelationInfoBean> mRelationList = new ArrayList<>();
    /**
     * Companions the user has checked; verification accepts at most two, and it is reset to empty
     * on resume, on refresh, on a detainee change and on each reload of the list.
     */
    private List<RelationInfoBean> mRelationLists = new ArrayList<>();

    public OnButtonClick getOnButtonClick() {
        return onButtonClick;
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    /**
     * Keeps the activity so later callbacks can build dialogs and finish it.
     */
    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        if (isAdded()) {
            Toast.makeText(getActivity(), "当前无网络", Toast.LENGTH_LONG).show();
        }
        this.mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_apply, null);

        unbinder = ButterKnife.bind(this, view);
        baseView = view;

        // onAttach runs before onCreateView, so mCtx is already set here.
        context = mCtx;
        isInit = true;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume empties the checked-companion list; the adapter's own check marks are not
        // changed here.
        mRelationLists = new ArrayList<>();
    }

    /**
     * Must be called after onCreateView, because it uses the bound RecyclerView and
     * SwipeRefreshLayout. Both view models are created only on the first call and reused after
     * that; the call starts the duration load, and it starts the detainee load only when saved
     * person info exists.
     */
    public void initData() {
        popupWindowUtils = new PopupWindowUtils(mCtx, this);

        relationRecycler.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        relationRecycler.setLayoutManager(new LinearLayoutManager(context));

        personInfo = SharedPreferencesUtil.getPersonInfoBean();

        if (applyViewModel == null) {
            applyViewModel = new ApplyViewModel();
            applyViewModel.setApplyNavigator(this);
        }
        if (mViewModel == null) {
            mViewModel = new RelationReceiveModel();
            mViewModel.setiRelationListInterface(this);
        }

        applyViewModel.getTimeLong();

        if (personInfo != null) {
            applyViewModel.getBindingCriList(personInfo.getIdCard());
        }

        srl.setColorSchemeResources(R.color.colorPrimary);
        // A pull reloads the detainee list, whose callbacks stop the spinner, and it drops any
        // checked companions.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                applyViewModel.getBindingCriList(personInfo.getIdCard());
                mRelationLists = new ArrayList<>();
                ToastUtils.showShort("刷新成功");
            }
        });
    }

    /**
     * Resets the form for a new application: it shows the form and button again, selects the first
     * entry of both spinners and clears the password. It also empties the companion rows and drops
     * mAdapter, so the next onSuccessLoads builds a fresh adapter. Changing a spinner's selection
     * can fire its listener, which refreshes timeLong or userNo and the companion list.
     */
    public void newVisible() {
        first.setVisibility(View.VISIBLE);
        registerBtn.setVisibility(View.VISIBLE);
        timeLongSpin.setSelection(0,true);
        bindingCriSpin.setSelection(0,true);
        passwordEt.setText("");
        updateTime = String.valueOf(System.currentTimeMillis());
        loadTv.setVisibility(View.GONE);
        mRelationList = new ArrayList<>();
        if (mAdapter != null) {
            mAdapter.refreshData(mRelationList);
            mAdapter.notifyDataSetChanged();
            mAdapter = null;
        }
    }

    /**
     * Done state after a successful booking: it hides the form and button and shows loadTv.
     */
    private void registerVisible() {
        first.setVisibility(View.GONE);
        registerBtn.setVisibility(View.GONE);
        loadTv.setVisibility(View.VISIBLE);
        passwordEt.setText("");
    }

    /**
     * Resets the in-flight flag and drops the spinner and companion adapters, so a newly created
     * view gets new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        isLoad = true;

        if (adapter != null) {
            adapter = null;
        }


        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    /**
     * person_linear opens AddRelationActivity with the id card and current userNo, using request
     * code 1. The other two buttons send their request only when no request of their own kind is
     * pending.
     */
    @OnClick({R.id.receive_time_btn, R.id.register_btn, R.id.person_linear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.person_linear:
                Intent intent = new Intent(context, AddRelationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mIdCard", personInfo.getIdCard());
                bundle.putString("mUserNo", userNo);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.register_btn:
                if (isLoad) {
                    verification();
                } else {
                    ToastUtils.showShort("预约申请中，请稍候！");
                }
                break;
            case R.id.receive_time_btn:

                if (!isLoadTime) {
                    isLoadTime = true;
                    applyViewModel.getMeetTime();
                } else {
                    ToastUtils.showShort("时间加载中，请稍等！");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Any result, whatever the request or result code, reloads the companions of the current
     * detainee.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mViewModel.getRelationList(personInfo.getIdCard(), userNo);

    }

    /**
     * 申请所有的验证
     */
    private void verification() {
        applyInfoParam = new ApplyInfoParam();
        applyInfoParam.setFamilyname(personInfo.getFamilyName());
        applyInfoParam.setUserno(userNo);
        applyInfoParam.setPhone(personInfo.getTel());
        applyInfoParam.setCertno(personInfo.getIdCard());
        applyInfoParam.setStarttime(timeTv.getText().toString());

        if (!TextUtils.isEmpty(userName)) {
            applyInfoParam.setUsername(userName);
        } else {
            Toast.makeText(context, "请选择在押人员", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(timeLong)) {
            applyInfoParam.setTimeLong(timeLong);
        } else {
            Toast.makeText(context, "请选择会见时长", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mRelationLists.size() != 0) {
            if (mRelationLists != null) {

                if (mRelationLists.size() == 1) {
                    applyInfoParam.setId1(mRelationLists.get(0).getId());
                } else if (mRelationLists.size() == 2) {
                    applyInfoParam.setId1(mRelationLists.get(0).getId());
                    applyInfoParam.setId2(mRelationLists.get(1).getId());
                } else if (mRelationLists.size() >= 3) {
                    ToastUtils.showLong("陪同人员只能选择两个，请重新选择！");
                    return;
                }
                // Shows the progress overlay and blocks further taps until onSuccess or onFailed
                // sets isLoad back.
                txtTv.setText("预约申请中...");
                isLoad = false;
                if (progressContainer != null) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
                applyViewModel.apply(applyInfoParam);
                return;
            }
        }

        // With no companion checked, asks for confirmation. "Continue" submits without ids and
        // "Cancel" only closes the dialog so the user can check companions.
        mQuitDialog = DialogUtils.getAlertDialog(mCtx, "提醒", "您当前未勾选陪同人员，是否继续提交？",
                "继续", "取消（去勾选）", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mRelationLists = new ArrayList<>();
                        txtTv.setText("预约申请中...");
                        isLoad = false;
                        if (progressContainer != null) {
                            progressContainer.setVisibility(View.VISIBLE);
                        }
                        applyViewModel.apply(applyInfoParam);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        hideQuitDialog();
                    }
                });
        mQuitDialog.setCancelable(true);
        mQuitDialog.show();
    }

    /**
     * 隐藏提醒对话框
     */
    private void hideQuitDialog() {
        if (mQuitDialog != null && mQuitDialog.isShowing()) {
            mQuitDialog.dismiss();
        }
        mQuitDialog = null;
    }


    /**
     * Hides the progress overlay for any success message, but switches to the done state only when
     * the message is exactly "预约成功".
     */
    @Override
    public void onSuccess(String msg) {
        ToastUtils.showShort(msg);
        isLoad = true;
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        if (msg.equals("预约成功")) {
            registerVisible();
        }
    }

    /**
     * Error code "2" clears the password, opens the login screen and finishes the host activity;
     * any other code shows the message. Both paths allow a new submission.
     */
    @Override
    public void onFailed(String msg, String errCode) {
        if (errCode.equals("2")) {
            isLoad = true;
            if (progressContainer != null) {
                progressContainer.setVisibility(View.GONE);
            }
            passwordEt.setText("");
            LoginActivity.newInstance(mCtx);
            mCtx.finish();
        } else {
            isLoad = true;
            if (progressContainer != null) {
                progressContainer.setVisibility(View.GONE);
            }
            ToastUtils.showLong(msg);
        }
    }

    /**
     * Builds the duration spinner from the record times in server order. Selecting an item stores
     * its text in timeLong, and selecting position 0 at the end can set a default without a tap.
     */
    @Override
    public void onSuccessTime(List<TimeLongBean.RecordBean> list) {
        List<String> spinner_item = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            spinner_item.add(list.get(i).getTime());
        }

        if (adapter != null) {
            adapter = null;
        }

        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 如果被回收了，从xml里找
        if (timeLongSpin == null) {
            timeLongSpin = baseView.findViewById(R.id.time_long_spin);
        }
        timeLongSpin.setAdapter(adapter);
        timeLongSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinnerTemp = (Spinner) parent;  //得到选项对应内容
                timeLong = (String) spinnerTemp.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        timeLongSpin.setSelection(0, true);
    }

    @Override
    public void onFailedTime(String msg) {
        ToastUtils.showShort(msg);

    }

    /**
     * Stops the refresh spinner, then keeps only bindings whose passflag is "1", adding each name
     * and userno at the same index. Example: records X(passflag 1), Y(0), Z(1) give names [X, Z]
     * and cirInfo [X.userno, Z.userno], so position 1 gives Z's userno.
     */
    @Override
    public void onSuccessLoad(List<BindingCriListBean.RecordBean> bindingCriListBean) {
        if (srl != null) {
            srl.setRefreshing(false);
        }

        cirInfo = new ArrayList<>();
        List<String> spinner_item = new ArrayList<>();
        for (int i = 0; i < bindingCriListBean.size(); i++) {
            // 通过审核
            if (bindingCriListBean.get(i).getFamilyinfo().getPassflag().equals("1")) {
                cirInfo.add(bindingCriListBean.get(i).getUserno());
                spinner_item.add(bindingCriListBean.get(i).getUsername());
            }
        }

        if (criAdapter != null) {
            criAdapter = null;
        }

        criAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinner_item);
        criAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 如果被回收了，从xml里找
        if (bindingCriSpin == null) {
            bindingCriSpin = baseView.findViewById(R.id.binding_cri_spin);
        }
        bindingCriSpin.setAdapter(criAdapter);
        bindingCriSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinnerTemp = (Spinner) parent;  //得到选项对应内容
                userName = (String) spinnerTemp.getItemAtPosition(position);
                // A new detainee empties the checked companions and reloads that detainee's
                // companion list.
                userNo = cirInfo.get(position);
                mRelationLists = new ArrayList<>();
                mViewModel.getRelationList(personInfo.getIdCard(), userNo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bindingCriSpin.setSelection(0, true);

        // Presets userNo to the first approved detainee, so the load at the end of this method
        // asks for that detainee's companions even if the listener has not fired. With none
        // approved, userNo keeps its earlier value and a notice dialog is shown.
        if (cirInfo.size() > 0) {
            userNo = cirInfo.get(0);
            // 默认第一人加载，优先加载
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("温馨提示");
            builder.setMessage("您申请的在押人员绑定暂未审核通过，审核通过后方可预约会见。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            //利用Dialog创建一个AlertDialog
            AlertDialog dialog1 = builder.create();
            //启动对话框
            dialog1.show();
        }
        mViewModel.getRelationList(personInfo.getIdCard(), userNo);
    }

    @Override
    public void onSuccessLoads(List<RelationInfoBean> RelationInfoBeans) {
        // The new list replaces the field; the listener below reads the field, so row positions
        // index the latest list.
        mRelationList = RelationInfoBeans;

        // The adapter is built once and its listener is attached only then. Later loads only swap
        // the data, which unchecks every row, so the checked ones are forgotten too.
        if (mAdapter == null) {
            mAdapter = new FamilyAdapter(context, mRelationList, 1);
            mAdapter.setOnRecyclerViewItemListener(new FamilyAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onEditClickListener(int position) {
                    dialogDelete(context, "警告", "确定删除此条陪同人员信息？", position);
                }

                @Override
                public void onDeleteClickListener(int position) {

                }

                @Override
                public void onReceiveClickListener(int position) {

                    isSelect = mAdapter.getIsSelect();

                    if (!isSelect.get(position)) {
                        mRelationLists.remove(mRelationList.get(position));
                    } else {
                        mRelationLists.add(mRelationList.get(position));
                    }
                }
            });
        } else {
            mRelationLists = new ArrayList<>();
            mAdapter.refreshData(mRelationList);
            mAdapter.notifyDataSetChanged();
        }
        if (relationRecycler != null) {
            // Attaches the adapter on every load; a null view is skipped.
            relationRecycler.setAdapter(mAdapter);
        }
    }


    /**
     * The position is captured when the dialog is built and used when it is confirmed. Confirming
     * drops the companion from the checked list and asks the server to delete it by id, and
     * onSuccessDelete then reloads the list.
     */
    private void dialogDelete(Context context, String title, String message, int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mRelationLists.remove(mRelationList.get(position));
                mViewModel.relationListDelete(mRelationList.get(position).getId());

            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        //利用Dialog创建一个AlertDialog
        AlertDialog dialog1 = builder.create();
        //启动对话框
        dialog1.show();
    }

    @Override
    public void onSuccessReceive(List<RelationInfoBean> RelationInfoBeans) {
        // Replaces the checked list with a new ArrayList holding the received companions, so later
        // edits to mRelationLists do not change the caller's list.
        mRelationLists = new ArrayList<>(RelationInfoBeans);

    }

    /**
     * A failed companion-list load stops the refresh spinner, opens the login screen and finishes
     * the host activity.
     */
    @Override
    public void onFailedLoad(String msg) {
        if (srl != null) {
            srl.setRefreshing(false);
        }
        LoginActivity.newInstance(mCtx);
        mCtx.finish();
    }

    @Override
    public void onSuccessDelete(String msg) {
        // Reloads the list after a delete; the existing-adapter branch of onSuccessLoads then
        // empties the checked companions.
        ToastUtils.showShort(msg);
        mViewModel.getRelationList(personInfo.getIdCard(), userNo);
    }

    @Override
    public void onFailedDelete(String msg) {

    }

    /**
     * The detainee list failed, so the spinner and cirInfo are both emptied and nothing can be
     * selected. The dialog offers BindingActivity to bind a detainee.
     */
    @Override
    public void onFailedLoads(String msg) {
        if (srl != null) {
            srl.setRefreshing(false);
        }

        if (criAdapter != null) {
            criAdapter = null;
        }

        List<String> spinner_item = new ArrayList<>();

        criAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinner_item);
        criAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cirInfo = new ArrayList<>();

        // 如果被回收了，从xml里找
        if (bindingCriSpin == null) {
            bindingCriSpin = baseView.findViewById(R.id.binding_cri_spin);
        }
        bindingCriSpin.setAdapter(criAdapter);
        bindingCriSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner spinnerTemp = (Spinner) parent;  //得到选项对应内容
                userName = (String) spinnerTemp.getItemAtPosition(position);
                userNo = cirInfo.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bindingCriSpin.setSelection(0, true);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("您还未绑定在押人员，是否去绑定？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BindingActivity.newInstance(getActivity(), personInfo.getIdCard(), 0);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        //利用Dialog创建一个AlertDialog
        AlertDialog dialog = builder.create();
        //启动对话框
        dialog.show();
    }

    /**
     * Clears the pending flag. With no offered times, the date picker opens at the current minute;
     * otherwise the popup lists the offered times, and since PopupWindowUtils was given this
     * fragment, getReceiverTime writes the chosen one into timeTv.
     */
    @Override
    public void onSuccessGetTime(ReceiverTimeBean.BodyBean bodyBean) {
        isLoadTime = false;

        if (bodyBean.getTimeWheel() == null || bodyBean.getTimeWheel().size() == 0) {
            ToastUtils.showShort("请自行选择会见开始时间！");
            initDatePicker();
            customDatePicker2.show(getTodayDate());
            return;
        }

        popupWindowUtils.showMenus(bodyBean.getTimeWheel());
    }

    /**
     * Clears the pending flag and opens the date picker, then opens the login screen and finishes
     * the host activity.
     */
    @Override
    public void onFailedGetTime(String msg) {
        isLoadTime = false;
        initDatePicker();
        customDatePicker2.show(getTodayDate());

        LoginActivity.newInstance(mCtx);
        mCtx.finish();
    }

    /**
     * Rebuilt on each use so the earliest selectable time is the current minute; the latest is the
     * fixed end string. The picked string goes straight into timeTv and is later sent as
     * starttime.
     */
    private void initDatePicker() {

        customDatePicker2 = new CustomDatePicker(mCtx, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                timeTv.setText(time);
            }
        }, getTodayDate(), "2099-12-29 23:59");

        customDatePicker2.showSpecificTime(true); // 显示时和分
        customDatePicker2.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Current time as year-month-day hour:minute on a 24-hour clock, in the default time zone; a
     * new formatter is made on each call because SimpleDateFormat keeps mutable state.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Receives a time picked in the popup and shows it; verification later reads it from timeTv.
     */
    @Override
    public void getReceiverTime(String time) {
        timeTv.setText(time);
    }

    /**
     * Callback type stored through setOnButtonClick, taking an int type code.
     */
    public interface OnButtonClick {
        void onClick(int type);
    }
}
