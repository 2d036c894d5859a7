/*
 * Binds CriminalInfoBean family entries to rows inflated from a single item layout, and finds each
 * row's views only once, in the ViewHolder constructor. The list is held by reference, and
 * refreshData swaps it without notifying the adapter. When a listener is set, each bind attaches
 * both a click handler and a long-click handler to the row layout. Both handlers read the holder's
 * layout position at the moment of the event.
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
import com.fentavo.zjsxwremotevideo.bean.CriminalInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists family members as "name / relation" rows; a tap (book) or a long press (call) reports the row position.
 */
public class ReceivePersonAdapter extends RecyclerView.Adapter<ReceivePersonAdapter.ViewHolder> {
    private Context mContext;

    /**
     * Created once from the constructor's context and reused to inflate every row.
     */
    private LayoutInflater inf;

    /**
     * The constructor replaces this empty list with its argument, which must therefore be
     * non-null.
     */
    private List<CriminalInfoBean.FamiliesBean> mList = new ArrayList<>();
    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;

    public ReceivePersonAdapter(Context context, List<CriminalInfoBean.FamiliesBean> mList) {
        this.mContext = context;
        this.mList = mList;
        inf = LayoutInflater.from(context);
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener listener) {
        mOnRecyclerViewItemListener = listener;
    }

    public void refreshData(List<CriminalInfoBean.FamiliesBean> data) {
        // Swaps the reference only. The caller must notify the adapter to redraw.
        mList = data;
    }

    @Override
    public ReceivePersonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.item_receive, parent, false);
        ReceivePersonAdapter.ViewHolder holder = new ReceivePersonAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ReceivePersonAdapter.ViewHolder holder, int position) {
        // Returns before any view is touched when no holder is given.
        if (holder == null) {
            return;
        }
        // If the listener is set after rows are bound, those rows get no handlers until they are
        // bound again.
        if (mOnRecyclerViewItemListener != null) {
            itemOnClick(holder, holder.pItem);
        }
        // Joins the name and the relation with " / ". For example, name "A" and relation "B"
        // produce "A / B".
        holder.pInfo.setText(mList.get(position).getFamilyname() + " / " + mList.get(position).getRelation());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 设置事件监听
     */
    private void itemOnClick(final RecyclerView.ViewHolder holder, final LinearLayout pBottomitem) {
        pBottomitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int pPosition = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onBookItemClickListener(pPosition);
            }

        });
        pBottomitem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnRecyclerViewItemListener.onCallItemClickListener(holder.getLayoutPosition());
                // Returning true consumes the long press, so the row's normal click handler does
                // not also fire after it.
                return true;
            }
        });
    }


    /**
     * 定义接口,外部调用
     */
    public interface OnRecyclerViewItemListener {


        void onBookItemClickListener(int position);

        void onCallItemClickListener(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView pInfo;
        LinearLayout pItem;

        public ViewHolder(View view) {
            super(view);
            pInfo = view.findViewById(R.id.receive_btn);
            pItem = view.findViewById(R.id.item_receive_base);
        }
    }
}
