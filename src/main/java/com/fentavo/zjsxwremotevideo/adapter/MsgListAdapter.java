/*
 * Shows a list of strings in a RecyclerView, one string per row, written into the row's left
 * message text view. refreshData replaces the adapter's own list contents and redraws every row,
 * and getItemCount writes a log line each time RecyclerView asks for the size.
 */
package com.fentavo.zjsxwremotevideo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentavo.zjsxwremotevideo.R;

import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.ViewHolder> {
    /**
     * This list is created once in the constructor and never replaced. refreshData copies into it,
     * so later edits to the caller's list do not reach the rows.
     */
    private List<String> mMsgList;
    private Context mContext;

    private String headImg;
    private String tel;

    public MsgListAdapter(Context mContext) {
        this.mContext = mContext;
        mMsgList=new ArrayList<>();
    }

    /**
     * Clears the owned list, copies every element of data into it and redraws all rows. data must
     * be non-null, because addAll throws NullPointerException on null.
     */
    public void refreshData(List<String> data){
        mMsgList.clear();
        mMsgList.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public MsgListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_msg_list_item,
                parent, false);
        MsgListAdapter.ViewHolder holder = new MsgListAdapter.ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(MsgListAdapter.ViewHolder holder, int position) {
                // The position indexes the owned list directly, so it must lie in 0..size-1, which
                // RecyclerView keeps by using getItemCount.
                holder.leftMsg.setText(mMsgList.get(position));
    }



    @Override
    public int getItemCount() {
        // Logs at error level under the "picher_log" tag on every call, either the size or a fixed
        // marker when the list is empty. Both branches return the list size.
        if(mMsgList.size() > 0) {
            Log.e("picher_log", mMsgList.size() + "" );
            return mMsgList.size();
        }
        Log.e("picher_log", "00000" );
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView leftMsg;
        TextView rightMsg;
        ImageView rightIm;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        ImageView leftIm;

        public ViewHolder(View view) {
            super(view);
            // Only leftMsg and leftIm are looked up here; the other view fields keep their default
            // value.
            leftMsg = view.findViewById(R.id.left_msg);
            leftIm = view.findViewById(R.id.head_img);
        }
    }
}
