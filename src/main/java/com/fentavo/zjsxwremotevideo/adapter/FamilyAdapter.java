/*
 * Shows relatives with name and a masked ID number, in one of two modes chosen at construction:
 * mType 0 shows only a delete button, and mType 1 shows edit and receive buttons. isSelect keeps a
 * true/false receive selection per position; the receive button toggles it and redraws the list,
 * and callers can read it through getIsSelect. Delete, edit and receive taps are each passed by
 * position to OnRecyclerViewItemListener.
 */
package com.fentavo.zjsxwremotevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;
import com.fentavo.zjsxwremotevideo.bean.RelationInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 亲属列表
 * */
public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.ViewHolder> {

    private OnRecyclerViewItemListener mOnRecyclerViewItemListener;
    private List<RelationInfoBean> mList = new ArrayList<>();
    private Context mContext;
    /**
     * Read by each ViewHolder as it is built. Any value other than 0 or 1 leaves all three buttons
     * as the layout defines them.
     */
    private int mType=0;//区别编辑选择删除
    private LayoutInflater inf;

    public FamilyAdapter(Context context, List<RelationInfoBean> list,int type) {
        mContext = context;
        mList = list;
        mType=type;
        inf = LayoutInflater.from(mContext);
        initData();
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener pOnRecyclerViewItemListener) {
        mOnRecyclerViewItemListener = pOnRecyclerViewItemListener;
    }

    /**
     * Keyed by row position, and rebuilt with every entry false whenever initData runs.
     */
    public Map<Integer, Boolean> isSelect;

    /**
     * Needs mList to be set first; an empty list gives an empty map.
     */
    private void initData() {
        isSelect = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mList.size(); i++) {
            isSelect.put(i, false);
        }
    }

    /**
     * Rebuilds isSelect, so any receive selections made before are cleared. Like the other
     * adapters, it does not notify the RecyclerView.
     */
    public void refreshData(List<RelationInfoBean> list) {
        mList = list;
        initData();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inf.inflate(R.layout.item_relation_receive, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        // The three click handlers are attached only if a listener is already set at bind time.
        if (mOnRecyclerViewItemListener != null) {
            deleteOnClick(holder, holder.pDelete);
            receiveOnClick(holder, holder.pReceive);
            editOnClick(holder, holder.pEdit);
        }

        // A position missing from the map leaves the receive icon with whatever selected state the
        // recycled view had.
        if (isSelect.get(position) != null) {
            if (isSelect.get(position)) {
                holder.pReceive.setSelected(true);
            } else {
                holder.pReceive.setSelected(false);
            }
        }

        holder.pName.setText(mList.get(position).getName());
        String idCard = hideId(mList.get(position).getIdcard());
        holder.pIdCard.setText(idCard);

    }

    /**
     * Replaces the middle 10 digits of an 18-digit run with four asterisks: "123456789012345678"
     * becomes "1234****5678". A value with fewer than 18 consecutive digits, such as one ending in
     * X, is returned unchanged.
     */
    public static String hideId(String idcard){
        idcard = idcard.replaceAll("(\\d{4})\\d{10}(\\d{4})", "$1****$2");
        return idcard;
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView pDelete;
        TextView pName;
        TextView pIdCard;
        ImageView pEdit;
        ImageView pReceive;

        public ViewHolder(View view) {
            super(view);
            pDelete = (ImageView) view.findViewById(R.id.delete_img);
            pName = (TextView) view.findViewById(R.id.family_name);
            pIdCard = (TextView) view.findViewById(R.id.id_card);
            pEdit = (ImageView) view.findViewById(R.id.edit_img);
            pReceive = (ImageView) view.findViewById(R.id.receive_img);

            // mType is read from the enclosing adapter, so button visibility is fixed once, when
            // the holder is built.
            if (mType == 0) {
                pDelete.setVisibility(View.VISIBLE);
                pEdit.setVisibility(View.GONE);
                pReceive.setVisibility(View.GONE);
            }else if (mType == 1){
                pDelete.setVisibility(View.GONE);
                pEdit.setVisibility(View.VISIBLE);
                pReceive.setVisibility(View.VISIBLE);
            }

        }
    }


    /*item 删除回调*/
    private void deleteOnClick(final RecyclerView.ViewHolder holder, ImageView pDelete) {
        pDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onDeleteClickListener(position);
            }
        });
    }

    /*item 领取回调*/
    private void receiveOnClick(final RecyclerView.ViewHolder holder, ImageView pReceive) {
        pReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                // Flips this position's flag and redraws every row, so the icon's selected state
                // follows the map. The listener is called even when the position has no entry in
                // the map.
                if (isSelect.get(position) != null) {
                    if (isSelect.get(position)) {
                        isSelect.put(position, false);
                        notifyDataSetChanged();
                    } else {
                        isSelect.put(position, true);
                        notifyDataSetChanged();
                    }
                }
                mOnRecyclerViewItemListener.onReceiveClickListener(position);
            }
        });
    }

    /*item 编辑回调*/
    private void editOnClick(final RecyclerView.ViewHolder holder, ImageView pEdit) {
        pEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                mOnRecyclerViewItemListener.onEditClickListener(position);
            }
        });
    }


    /**
     * Returns the live map, not a copy, so callers see later toggles and resets.
     */
    public Map<Integer, Boolean> getIsSelect() {
        return isSelect;
    }

    //表格子项回调
    public interface OnRecyclerViewItemListener {

        void onDeleteClickListener(int position);

        void onEditClickListener(int position);

        void onReceiveClickListener(int position);
    }
}
