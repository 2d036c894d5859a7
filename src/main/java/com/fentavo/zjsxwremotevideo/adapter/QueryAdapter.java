/*
 * Shows appointment query records, each row holding a family name, a user name, a state label, an
 * origin and an apply time after a label. States 1, 3 and 0 each map to their own label text and
 * colour. The cancel button is shown only for state 1, and its click passes that record's meet ID
 * to the listener. When a listener is set, tapping the row layout reports the row's current
 * position. refreshData only swaps the list reference and does not notify the adapter.
 */
package com.fentavo.zjsxwremotevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.QueryInfoBean;

import java.util.ArrayList;
import java.util.List;

public class QueryAdapter extends RecyclerView.Adapter {
    /**
     * The constructor overwrites this empty list with its argument, so that argument must be
     * non-null for getItemCount to work.
     */
    private List<QueryInfoBean.RecordBean> mList = new ArrayList<>();
    private Context context;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;

    public QueryAdapter(Context context, List<QueryInfoBean.RecordBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    /**
     * Only replaces the reference. The caller must notify the adapter for the rows to change.
     */
    public void refreshData(List<QueryInfoBean.RecordBean> list) {
        this.mList = list;
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener listener) {
        mOnRecyclerViewItemListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_query_content, parent, false);
        QueryAdapter.TwoViewHolder holder = new QueryAdapter.TwoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        QueryAdapter.TwoViewHolder holder1 = (QueryAdapter.TwoViewHolder) holder;
        // Looks up the row views on every bind. It must come before any field of holder1 is used.
        holder1.setData();
        if (mOnRecyclerViewItemListener != null) {
            itemOnClick(holder1, holder1.queryItem);
        }
        holder1.name.setText(mList.get(position).getFamilyName());
        holder1.custodyName.setText(mList.get(position).getUserName());
        int state = mList.get(position).getState();
        // Hiding the button first means a recycled row that last showed state 1 does not keep a
        // visible cancel button.
        holder1.bt_cancel.setVisibility(View.GONE);
        if (state == 1) {//待审批
            holder1.state.setText("待审批");
            holder1.state.setTextColor(context.getResources().getColor(R.color.waite));
            // Only state 1 shows the cancel button; every other state hides it.
            holder1.bt_cancel.setVisibility(View.VISIBLE);
        } else if (state == 3) {//已审批
            holder1.state.setText("已审批");
            holder1.state.setTextColor(context.getResources().getColor(R.color.pass));
        } else if (state == 0) {//未通过
            holder1.state.setText("未通过");
            holder1.state.setTextColor(context.getResources().getColor(R.color.no_pass));
        }
        holder1.tv_form.setText(mList.get(position).getFromWhere());
        holder1.content.setText("预约时间：" + mList.get(position).getApplyTime());
        // A new listener replaces the old one on each bind. It captures the position from bind
        // time and reads mList at that index when the button is clicked.
        holder1.bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel callback receives the record's meet ID rather than a position. For
                // example, a click on the row at index 2 passes mList.get(2).getMeetID().
                mOnRecyclerViewItemListener.onItemcancelClickListener(mList.get(position).getMeetID());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class TwoViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView custodyName;
        TextView content;
        TextView state;
        TextView tv_form;
        LinearLayout queryItem;
        Button bt_cancel;

        public TwoViewHolder(View view) {
            super(view);
        }

        public void setData() {
            queryItem = itemView.findViewById(R.id.query_item);
            name = itemView.findViewById(R.id.name_tv);
            custodyName = itemView.findViewById(R.id.custodyName_tv);
            state = itemView.findViewById(R.id.state_tv);
            content = itemView.findViewById(R.id.info_tv);
            tv_form = itemView.findViewById(R.id.tv_form);
            bt_cancel = itemView.findViewById(R.id.bt_cancel);
        }
    }

    /**
     * 设置事件监听
     */
    private void itemOnClick(final RecyclerView.ViewHolder holder, final LinearLayout pBottomitem) {
        pBottomitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the cancel button, the row tap reads the layout position at click time.
                int pPosition = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onItemClickListener(pBottomitem, pPosition);
            }

        });
    }

    /**
     * 定义接口,外部调用
     */
    public interface OnRecyclerViewItemListener {
        void onItemClickListener(LinearLayout pBottomitem, int position);
        /**
         * Called from a row's cancel button with that record's meet ID.
         */
        void onItemcancelClickListener(String meetId);
    }

}
