/*
 * Shows a list of query records for the stored person in a pull-to-refresh RecyclerView, and opens
 * or cancels a record when its item is tapped. refreshData builds a QueryParam from the cached
 * person, creates a QueryViewModel with this fragment as its navigator and starts the query.
 * Results come back through onSuccess, onFailed and onFailedText, and a cancel result comes back
 * through onCancelSuccess. isLoad is the busy flag: refreshData clears it when a query starts, and
 * the three query callbacks and onDestroyView set it again, so a second refreshData during a query
 * only shows a wait toast.
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.adapter.QueryAdapter;
import com.fentavo.zjsxwremotevideo.bean.PersonInfoBean;
import com.fentavo.zjsxwremotevideo.bean.QueryInfoBean;
import com.fentavo.zjsxwremotevideo.model.QueryViewModel;
import com.fentavo.zjsxwremotevideo.navigator.IQueryInterface;
import com.fentavo.zjsxwremotevideo.network.Param.QueryParam;
import com.fentavo.zjsxwremotevideo.ui.activity.QueryInfoActivity;
import com.fentavo.zjsxwremotevideo.utils.RecycleViewDivider;
import com.fentavo.zjsxwremotevideo.utils.SharedPreferencesUtil;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryFragment extends Fragment implements IQueryInterface {
    @BindView(R.id.recycler_query)
    RecyclerView recycler;
    Unbinder unbinder;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout srl;
    /**
     * Host activity, set in onAttach and cleared in onDetach; onSuccess treats null here as
     * detached and skips building the adapter.
     */
    private Activity mCtx;
    private QueryViewModel queryViewModel;
    private PersonInfoBean.BodyBean.AccountBean personInfo;
    private QueryParam queryParam;
    /**
     * True while no query started by refreshData is pending.
     */
    private boolean isLoad = true;
    private QueryAdapter queryAdapter;
    /**
     * Replaced wholesale by each successful query; the item click listener indexes into whatever
     * list is stored here at click time.
     */
    private List<QueryInfoBean.RecordBean> recordBeanList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCtx = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCtx = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's params are not resolved against
        // container. Binding happens before loadData because loadData uses the bound recycler and
        // srl.
        View view = inflater.inflate(R.layout.fragment_query, null);
        unbinder = ButterKnife.bind(this, view);
        initData();
        loadData();
        return view;
    }

    private void initData() {
        recordBeanList = new ArrayList<>();
    }

    public void refreshData() {
        // A query is already in flight when isLoad is false, so the call only toasts and sends
        // nothing.
        if (isLoad) {
            if (progressContainer != null) {
                progressContainer.setVisibility(View.VISIBLE);
            }
            isLoad = false;
            // The person is read from shared preferences once and then cached for later refreshes.
            if (personInfo == null) {
                personInfo = SharedPreferencesUtil.getPersonInfoBean();
            }
            queryParam = new QueryParam();
            // With no stored person, the query goes out with an empty QueryParam.
            if (personInfo != null) {
                queryParam.setIdCard(personInfo.getIdCard());
                queryParam.setFamilyname(personInfo.getFamilyName());
            }
            // A new view model is made per refresh and registered with this fragment, so its
            // results land in the callbacks below.
            queryViewModel = new QueryViewModel();
            queryViewModel.setQueryNavigator(this);
            queryViewModel.query(queryParam);
        } else {
            ToastUtils.showShort("数据加载中，请稍等");
        }
    }

    private void loadData() {
        LinearLayoutManager manager = new LinearLayoutManager(mCtx);
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(new RecycleViewDivider(mCtx, LinearLayoutManager.VERTICAL, 20, getResources().getColor(R.color.baseBgColor)));
        srl.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh reuses queryViewModel and queryParam from the last refreshData call, so
        // refreshData must have run before the user swipes.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryViewModel.query(queryParam);
                ToastUtils.showShort("刷新成功");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is why every callback null-checks them. isLoad is
        // reset so that a query which never reports back does not block the next refreshData.
        unbinder.unbind();
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        isLoad = true;
    }

    @Override
    public void onSuccess(List<QueryInfoBean.RecordBean> recordBeanList) {
        if (srl != null) {
            srl.setRefreshing(false);
        }
        if (this.recycler != null) {
            this.recycler.setVisibility(View.VISIBLE);
        }
        this.recordBeanList = recordBeanList;
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        isLoad = true;
        if (queryAdapter == null) {
            // If the fragment is detached before any adapter exists, queryAdapter is left null so
            // a later success can still build it.
            if (mCtx == null) {
                return;
            }
            queryAdapter = new QueryAdapter(mCtx, this.recordBeanList);
            queryAdapter.setOnRecyclerViewItemListener(new QueryAdapter.OnRecyclerViewItemListener() {
                @Override
                public void onItemClickListener(LinearLayout layout, int position) {
                    // Reads the field at click time, so after a refresh the position indexes the
                    // current list, the same one the adapter was given.
                    QueryInfoActivity.newInstance(mCtx, QueryFragment.this.recordBeanList.get(position).getMeetID(), QueryFragment.this.recordBeanList.get(position).getMeetFamilyID());
                }

                @Override
                public void onItemcancelClickListener(String id) {
                    // Cancel goes through the same view model; its success arrives in
                    // onCancelSuccess, which re-runs the query.
                    queryViewModel.cancelDetail(id);
                }
            });
        } else {
            queryAdapter.refreshData(this.recordBeanList);
            queryAdapter.notifyDataSetChanged();
        }
        if (recycler != null) {
            // Set on every success so that a recycler from a recreated view also gets the existing
            // adapter.
            recycler.setAdapter(queryAdapter);
        }
    }

    @Override
    public void onFailed(String message) {
        if (srl != null) {
            srl.setRefreshing(false);
        }
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        isLoad = true;
        ToastUtils.showShort(message);
    }

    @Override
    public void onFailedText(String message) {
        if (srl != null) {
            srl.setRefreshing(false);
        }
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
        if (this.recycler != null) {
            this.recycler.setVisibility(View.GONE);
        }
        isLoad = true;
        ToastUtils.showShort(message);
    }

    @Override
    public void onCancelSuccess(String info) {
        ToastUtils.showLong(info);
        queryViewModel.query(queryParam);
    }
}
