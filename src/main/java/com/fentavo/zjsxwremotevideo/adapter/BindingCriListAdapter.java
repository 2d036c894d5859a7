/*
 * Shows one row per bound elderly record, with name, number, balance and a review-status label,
 * and reports taps on a row's pay area to an OnRecyclerViewItemListener. The list comes from the
 * constructor or from refreshData. Row views are looked up again by TwoViewHolder.setData on every
 * bind, before any field is used.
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
import com.fentavo.zjsxwremotevideo.bean.BindingCriListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的缴费绑定的老人列表
 * */
public class BindingCriListAdapter extends RecyclerView.Adapter {

    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;

    private List<BindingCriListBean.RecordBean> mList = new ArrayList<>();

    public BindingCriListAdapter(Context context,List<BindingCriListBean.RecordBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller has to
     * trigger a redraw for the new rows to appear.
     */
    public void refreshData(List<BindingCriListBean.RecordBean> list){
        mList=list;
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener pOnRecyclerViewItemListener) {
        mOnRecyclerViewItemListener = pOnRecyclerViewItemListener;
    }

    /**
     * Used both to inflate rows and to resolve the status colors in onBindViewHolder.
     */
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_binding_cri_list,parent,false);
        TwoViewHolder holder=new TwoViewHolder(view);
        return holder;
    }
    /**
     * Holds whichever holder was bound last; it is overwritten on every bind.
     */
    private TwoViewHolder twoViewHolder;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // setData has to run before any holder field is touched, because the fields stay null
        // until the first lookup.
        twoViewHolder = (TwoViewHolder) holder;
        twoViewHolder.setData();

        // A fresh click listener replaces the old one on each bind. It reads the holder's position
        // when tapped, so it reports the row's current place even after items shift.
        twoViewHolder.ll_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=holder.getPosition();
                mOnRecyclerViewItemListener.onItemClickListener(position);
            }
        });

        twoViewHolder.cir_name.setText(mList.get(position).getUsername());

        twoViewHolder.id_num.setText(mList.get(position).getUserno());
        // Concatenates whatever getBalance returns; a balance of 100 shows as 余额：100元.
        twoViewHolder.total_money.setText("余额："+mList.get(position).getBalance()+"元");

        // Maps the review flag to a label: "0" is pending in the waite color, "2" is rejected in
        // no_pass and "1" is approved in pass. Any other value leaves the label exactly as the
        // recycled row had it.
        String passflag = mList.get(position).getFamilyinfo().getPassflag();
        if (passflag.equals("0")){
            twoViewHolder.tv_binding_audit.setVisibility(View.VISIBLE);
            twoViewHolder.tv_binding_audit.setText("待审核");
            twoViewHolder.tv_binding_audit.setTextColor(context.getResources().getColor(R.color.waite));
        }else if (passflag.equals("2")){
            twoViewHolder.tv_binding_audit.setVisibility(View.VISIBLE);
            twoViewHolder.tv_binding_audit.setTextColor(context.getResources().getColor(R.color.no_pass));
            twoViewHolder.tv_binding_audit.setText("不通过");
        }else if (passflag.equals("1")){
            twoViewHolder.tv_binding_audit.setVisibility(View.VISIBLE);
            twoViewHolder.tv_binding_audit.setTextColor(context.getResources().getColor(R.color.pass));
            twoViewHolder.tv_binding_audit.setText("通过");
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class TwoViewHolder extends RecyclerView.ViewHolder {

        TextView pay_btn;

        LinearLayout ll_pay;

        TextView cir_name;
        TextView id_num;
        TextView tv_binding_audit;
        TextView total_money;
        public TwoViewHolder(View itemView) {
            super(itemView);
        }
        /**
         * Looks up every row view by id on each call instead of caching them once in the
         * constructor.
         */
        public void setData() {
            ll_pay = (LinearLayout) itemView.findViewById(R.id.ll_pay);
            cir_name = (TextView) itemView.findViewById(R.id.cir_name);
            id_num = (TextView) itemView.findViewById(R.id.id_num);
            tv_binding_audit = (TextView) itemView.findViewById(R.id.tv_binding_audit);
            total_money = (TextView) itemView.findViewById(R.id.total_money);
            pay_btn = (TextView)itemView.findViewById(R.id.pay_btn);
        }
    }

    /*item 点击回调*/
    private void itemOnClick(RecyclerView.ViewHolder holder, TextView pay_btn) {
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    //表格子项回调
    public  interface OnRecyclerViewItemListener{
        void onItemClickListener(int position);
    }
}
