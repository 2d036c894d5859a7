/*
 * Shows a list of companion entries for one person and lets the user tick the ones who will come
 * along, then hands the ticked entries back to the screen that opened it. newInstance stores the
 * id card, user number and result callback in static fields before starting the activity, and
 * every later load, add and delete reads them from there. RelationReceiveModel reports back
 * through the IRelationListInterface methods: a successful load builds or refreshes the adapter, a
 * failed load sends the user to LoginActivity, and a successful delete reloads the list. Returning
 * from AddRelationActivity also reloads, so the list always reflects the server after any change.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.FamilyAdapter;
import com.fentavo.zjsxwremotevideo.bean.RelationInfoBean;
import com.fentavo.zjsxwremotevideo.model.RelationReceiveModel;
import com.fentavo.zjsxwremotevideo.navigator.IRelationListInterface;
import com.fentavo.zjsxwremotevideo.navigator.IRelationReceiveInterface;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 监护人列表
 */

public class RelationReceiveActivity extends BasePtActivity implements IRelationListInterface {

    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.relation_recycler)
    RecyclerView relationRecycler;
    @BindView(R.id.add_family_linear)
    LinearLayout addFamilyLinear;

    @BindView(R.id.refresh_btn)
    TextView refreshBtn;

    /**
     * Held statically rather than in the Intent, so they feed every getRelationList call and the
     * AddRelationActivity extras for any instance of this screen.
     */
    private static String mIdCard;
    private static String mUserNo;
    /**
     * Set by newInstance and called once from the "确定" button with receiveList.
     */
    private static IRelationReceiveInterface iRelationReceiveInterface;
    /**
     * passList is the most recently loaded list and adapter positions index into it; receiveList
     * holds the entries the user has ticked from it.
     */
    private List<RelationInfoBean> receiveList,passList ;
    private RelationReceiveModel mViewModel;
    private FamilyAdapter mPassAdapter;
    private Map<Integer, Boolean> isSelect = new HashMap<>();

    /**
     * The statics must be assigned before startActivity, because onCreate's initData reads them to
     * request the list.
     */
    public static void newInstance(Activity activity, IRelationReceiveInterface iRelationInterface, String idCard, String userNo) {
        Intent intent = new Intent(activity, RelationReceiveActivity.class);
        iRelationReceiveInterface=iRelationInterface;
        mIdCard=idCard;
        mUserNo=userNo;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag exists only from API 19 on.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_relation);
        ButterKnife.bind(this);

        // initView runs first so the layout manager and receiveList exist before the model is
        // asked for data.
        initView();
        initData();
    }

    private void initView() {
        titleTv.setText("请选择陪同人员");
        newBtn.setText("确定");
        receiveList =new ArrayList<>();
        // Clears the button's icons so it shows only the "确定" text.
        newBtn.setCompoundDrawables(null,null,null,null);

        refreshBtn.setVisibility(View.GONE);

        relationRecycler.setLayoutManager(new LinearLayoutManager(this));
        relationRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    }

    private void initData() {
        // A new model per screen, with this activity as its listener, so results arrive through
        // onSuccessLoads, onFailedLoad and onSuccessDelete.
        mViewModel = new RelationReceiveModel();
        mViewModel.setiRelationListInterface(this);
        mViewModel.getRelationList(mIdCard, mUserNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPassAdapter=null;
        mViewModel=null;
        passList=null;
        receiveList=null;
        // a screen recreated (e.g. turned) asks for the list again with these
        if (isFinishing()) {
            mIdCard=null;
            mUserNo=null;
        }
    }


    @OnClick({R.id.back, R.id.add_family_linear,R.id.new_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_family_linear:
                // Request code 1 is sent, but onActivityResult reloads for any code or result,
                // including a cancelled add.
                Intent intent = new Intent(this, AddRelationActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("mIdCard",mIdCard);
                bundle.putString("mUserNo",mUserNo);
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
                break;
            case R.id.new_btn:
                // "确定" hands the chosen companions to the screen that opened this one
                iRelationReceiveInterface.onSuccessReceive(receiveList);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //监护人添加返回
        mViewModel.getRelationList(mIdCard, mUserNo);
    }

    @Override
    public void onSuccessLoads(List<RelationInfoBean> relationInfoBeanList) {
        passList = relationInfoBeanList;
        // The first load creates the adapter in mode 1 and attaches the row listeners; later loads
        // reuse it.
        if (mPassAdapter == null) {
            mPassAdapter = new FamilyAdapter(this, passList, 1);
            mPassAdapter.setOnRecyclerViewItemListener(new FamilyAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onReceiveClickListener(int position) {
                    // Re-reads the adapter's selection map after each tap. Example: tapping row 2
                    // once leaves it true, so passList[2] is added; a second tap makes it false,
                    // so it is removed by equals match.
                    isSelect = mPassAdapter.getIsSelect();
                    if (!isSelect.get(position)) {
                        receiveList.remove(passList.get(position));
                    } else {
                        receiveList.add(passList.get(position));
                    }
                }

                @Override
                public void onEditClickListener(int position) {
                    // The edit action on a row opens the delete confirmation for that position.
                    dialogDelete(RelationReceiveActivity.this, "警告", "确定删除此条陪同人员信息？", position);
                }

                @Override
                public void onDeleteClickListener(int position) {

                }
            });
        } else {
            // refreshData unchecks every row, so nothing stays chosen
            receiveList.clear();
            mPassAdapter.refreshData(passList);
            mPassAdapter.notifyDataSetChanged();
        }
        // The adapter is set again after a refresh as well as on the first load.
        relationRecycler.setAdapter(mPassAdapter);

    }

    @Override
    public void onFailedLoad(String error) {
        // Any load failure opens the login screen in a cleared task, so Back cannot return here.
        Intent intent=new Intent(this,LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccessDelete(String messageOkBean) {
        ToastUtils.showShort(messageOkBean);
        // Reloads so the deleted row disappears. That reload goes through the refresh branch of
        // onSuccessLoads and empties receiveList.
        mViewModel.getRelationList(mIdCard, mUserNo);
    }

    private void dialogDelete(Context context, final String title, String message, final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The position was captured when the dialog opened, and the row's id is read from
                // passList only when the user confirms.
                mViewModel.relationListDelete(passList.get(position).getId());

            }

        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface button, int which) {
            }
        });
        dialog.create().show();

    }

    /**
     * A failed delete leaves the list as it was, and nothing is shown to the user.
     */
    @Override
    public void onFailedDelete(String error) {

    }

}
