/*
 * Lists notices in a RecyclerView, each row showing a notice title and its publish time after a
 * fixed label. The caller's list is used by reference, both in the constructor and in refreshData.
 * No notify call is made when the list is swapped, so the caller must trigger a redraw. Each bind
 * looks the row views up again through setData. When a listener is set, each bind also attaches a
 * click handler to the row layout that reports the row's current position.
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
import com.fentavo.zjsxwremotevideo.bean.NoticeListBean;

import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so changes the caller makes to this list appear on the next bind.
     */
    private List<NoticeListBean.BodyBean.ListBean> mList;
    private Context context;
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;

    public NoticeListAdapter(Context context, List<NoticeListBean.BodyBean.ListBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    /**
     * Only swaps the reference. Rows keep showing old data until the caller notifies the adapter.
     */
    public void refreshData(List<NoticeListBean.BodyBean.ListBean> list) {
        this.mList = list;
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener listener) {
        mOnRecyclerViewItemListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notice_list, parent, false);
        NoticeListAdapter.TwoViewHolder holder = new NoticeListAdapter.TwoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TwoViewHolder holder1 = (TwoViewHolder) holder;
        // Must run before any view field is read, because the holder constructor leaves those
        // fields unset. It repeats findViewById on every bind.
        holder1.setData();
        // The listener must be set before rows bind. Rows bound earlier get no click handler until
        // they are bound again.
        if (mOnRecyclerViewItemListener != null) {
            itemOnClick(holder1, holder1.notice_linear);
        }
        holder1.title_tv.setText(mList.get(position).getTitle());
        // The Chinese label is joined directly to the publish time value with no separator.
        holder1.publish_time_tv.setText("发布时间：" + mList.get(position).getPublishtime());

    }

    @Override
    public int getItemCount() {
        // mList comes from the constructor or refreshData and must be non-null here.
        return mList.size();
    }

    private class TwoViewHolder extends RecyclerView.ViewHolder {

        TextView title_tv;
        TextView publish_time_tv;
        LinearLayout notice_linear;

        public TwoViewHolder(View view) {
            super(view);
        }

        public void setData() {
            title_tv = itemView.findViewById(R.id.title_tv);
            publish_time_tv = itemView.findViewById(R.id.publish_time_tv);
            notice_linear = itemView.findViewById(R.id.notice_linear);
        }
    }

    /**
     * 设置事件监听
     */
    private void itemOnClick(final RecyclerView.ViewHolder holder, final LinearLayout pBottomitem) {
        pBottomitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The position is read when the click happens, not captured at bind time, so it
                // stays correct after rows move.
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
    }

}
