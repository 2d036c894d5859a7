/*
 * Backs a popup menu list of time-wheel entries, with each row showing the entry's time text. When
 * a listener is set, tapping a row reports the row view and its position. The tapped position is
 * then stored as selected and every row is redrawn, so only that row is marked selected and drawn
 * in fake bold. The list is held by reference, and refresh swaps it without a redraw.
 */
package com.fentavo.zjsxwremotevideo.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.ReceiverTimeBean;

import java.util.List;

public class WhitePopupMenuAdapter extends RecyclerView.Adapter<WhitePopupMenuAdapter.ViewHolder> {
    private Context mContext;

    private LayoutInflater inf;

    private List<ReceiverTimeBean.BodyBean.TimeWheelBean> mList;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    /**
     * -5 matches no position, so no row starts selected. The value is not reset by refresh, so the
     * same index stays marked after a list swap.
     */
    private int selectedPosition = -5;


    public WhitePopupMenuAdapter(Context context, List<ReceiverTimeBean.BodyBean.TimeWheelBean> list) {
        mContext = context;
        mList = list;
        inf = LayoutInflater.from(mContext);
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener listener) {
        mOnRecyclerViewItemListener = listener;
    }

    public void refresh(List<ReceiverTimeBean.BodyBean.TimeWheelBean> list) {
        // Only replaces the reference. The caller must notify the adapter for the rows to change.
        mList = list;
    }

    @Override
    public WhitePopupMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.item_popup_menu, parent, false);
        WhitePopupMenuAdapter.ViewHolder holder = new WhitePopupMenuAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WhitePopupMenuAdapter.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // Without a listener, rows get no click handler, so selectedPosition can never change.
        if (mOnRecyclerViewItemListener != null) {
            itemOnClick(holder);
        }

        // The paint belongs to this row's TextView. Both branches set fake bold, so a recycled row
        // does not keep the bold from the row it showed before.
        TextPaint paint = holder.pTitle.getPaint();
        if (selectedPosition == position) {
            holder.pTitle.setSelected(true);
            paint.setFakeBoldText(true);
        } else {
            holder.pTitle.setSelected(false);
            paint.setFakeBoldText(false);
        }


        holder.pTitle.setText(mList.get(position).getTimewheel());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * 定义接口,外部调用
     */
    public interface OnRecyclerViewItemListener {

        void onNameItemClickListener(View view, int position);

    }

    /**
     * 设置事件监听
     */
    private void itemOnClick(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int pPosition = holder.getLayoutPosition();
                // The listener runs before selectedPosition is updated, so during the callback the
                // previous selection is still stored.
                mOnRecyclerViewItemListener.onNameItemClickListener(holder.itemView, pPosition);
                selectedPosition = pPosition;
                // Rebinding every row clears the bold from the old selection and applies it to the
                // new one.
                notifyDataSetChanged();
            }

        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView pTitle;

        public ViewHolder(View view) {
            super(view);
            pTitle = view.findViewById(R.id.common_item_title);

        }
    }
}
