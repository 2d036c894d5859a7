/*
 * Lists elderly records returned by a search, showing number, name, owning area and birthday per
 * row. A tap on a row's cir_linear container is passed, with that container and the row position,
 * to the OnRecyclerViewItemListener. As in the other adapters, setData refreshes the view
 * references on every bind.
 */
package com.fentavo.zjsxwremotevideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.SearchCriInfoBean;

import java.util.List;

/**
 * 绑定搜索老人信息 列表
 * */
public class BindingSearchAdapter extends RecyclerView.Adapter {
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    private List<SearchCriInfoBean.RecordBean> mList;
    private Context context;

    public BindingSearchAdapter(Context context,List<SearchCriInfoBean.RecordBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView; the caller must trigger a
     * redraw.
     */
    public void refreshData(List<SearchCriInfoBean.RecordBean> list){
        mList=list;

    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener pOnRecyclerViewItemListener) {
        mOnRecyclerViewItemListener = pOnRecyclerViewItemListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(context).inflate(R.layout.item_binding,parent,false);
        TwoViewHolder holder=new TwoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TwoViewHolder twoViewHolder= (TwoViewHolder) holder;
        twoViewHolder.setData();
        // The click handler is attached only if a listener is already set at bind time. Rows bound
        // before setOnRecyclerViewItemListener get no handler until they are bound again.
        if (mOnRecyclerViewItemListener != null) {
            itemOnClick(holder, twoViewHolder.cir_linear);
        }

        twoViewHolder.cri_num.setText(mList.get(position).getUserno());
        twoViewHolder.cri_name.setText(mList.get(position).getUsername());
        // Without an owning area, cri_place is cleared.
        if (mList.get(position).getOwnArea2()!=null){
            twoViewHolder.cri_place.setText(mList.get(position).getOwnArea2().getParentname());
        }else {
            twoViewHolder.cri_place.setText("");
        }
        // TextUtils.isEmpty treats both null and "" as missing, and then only the label is shown.
        if (TextUtils.isEmpty(mList.get(position).getBirthday())){
            twoViewHolder.birthday.setText("出生日期：");
        }else {
            twoViewHolder.birthday.setText("出生日期："+mList.get(position).getBirthday());
        }



    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    private class TwoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cir_linear;

        TextView cri_num;
        TextView cri_name;
        TextView cri_place;
        TextView birthday;
        public TwoViewHolder(View itemView) {
            super(itemView);
        }
        public void setData() {
            cir_linear = (LinearLayout) itemView.findViewById(R.id.cir_linear);
            cri_num = (TextView) itemView.findViewById(R.id.cri_num);
            cri_name = (TextView) itemView.findViewById(R.id.cri_name);
            cri_place = (TextView) itemView.findViewById(R.id.cri_place);
            birthday = (TextView) itemView.findViewById(R.id.birthday);
        }
    }
    //表格子项回调
    public  interface OnRecyclerViewItemListener{
        void onItemClickListener(LinearLayout ll, int position);

    }
    /*item 点击回调*/
    private void itemOnClick(final RecyclerView.ViewHolder holder, final LinearLayout pBottomitem) {
        pBottomitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the layout position at tap time, which tracks the row's current place on
                // screen.
                int position=holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onItemClickListener(pBottomitem,position);

            }
        });
    }
}
