/*
 * Shows a list of amounts, one per MoneyBean row, and reports a tap on a row to
 * OnRecyclerViewItemListener by position. The list comes from the constructor or refreshData, and
 * the row views are looked up once in each ViewHolder.
 */
package com.fentavo.zjsxwremotevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.GetMoneyBean;

import java.util.ArrayList;
import java.util.List;

public class MoneyAdapter extends RecyclerView.Adapter<MoneyAdapter.ViewHolder> {
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;

    private List<GetMoneyBean.MoneyBean> mList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inf;

    public MoneyAdapter(Context context, List<GetMoneyBean.MoneyBean> list) {
        mContext = context;
        mList = list;
        inf = LayoutInflater.from(mContext);
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener pOnRecyclerViewItemListener) {
        mOnRecyclerViewItemListener = pOnRecyclerViewItemListener;
    }
    /**
     * Only swaps the reference; the caller must notify the RecyclerView to redraw.
     */
    public void refreshData(List<GetMoneyBean.MoneyBean> list) {
        mList = list;
    }





    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.item_money, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // The click handler is attached only if a listener is set before the row is bound.
        if (mOnRecyclerViewItemListener != null) {
            itemOnClick(holder, holder.pItem);
        }
        // String.valueOf turns the amount into text, so a value of 50 shows as "50".
        holder.pInfo.setText(String.valueOf(mList.get(position).getMoney()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView pInfo;
        LinearLayout pItem;

        public ViewHolder(View view) {
            super(view);
            pInfo = (TextView) view.findViewById(R.id.money_btn);
            pItem = (LinearLayout) view.findViewById(R.id.item_money);

        }
    }

    /*item 点击回调*/
    private void itemOnClick(final RecyclerView.ViewHolder holder, LinearLayout pItem) {
        pItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is read at tap time, so it matches the row's current place.
                int position = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onBookItemClickListener(position);

            }
        });
    }

    //表格子项回调
    public interface OnRecyclerViewItemListener {
        void onBookItemClickListener(int position);
    }
}
