/*
 * Shows a chat history in which each message sits on the left or the right depending on who sent
 * it. refreshData copies the given messages into the adapter's own list, records the local number
 * and avatar URL, and redraws. onBindViewHolder compares each sender with that number to pick the
 * side, and loads the avatar only for messages on the right.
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
import com.fentavo.zjsxwremotevideo.bean.MessageBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 * */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder>  {
    private List<MessageBean.ChatHistoryBean> mMsgList;
    /**
     * The local number set by refreshData; messages whose sender equals it are shown on the right.
     */
    private String tel;
    private String headImg;

    class ViewHolder extends RecyclerView.ViewHolder{//内部类 用于调用缓存
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView leftMsg;
        TextView rightMsg;
        ImageView leftIm;
        ImageView rightIm;
        public ViewHolder(View view){
            super(view);
            leftLayout =(LinearLayout) view.findViewById(R.id.left_layout);
            rightLayout =(LinearLayout) view.findViewById(R.id.right_layout);
            leftMsg =(TextView) view.findViewById(R.id.left_msg);
            rightMsg =(TextView) view.findViewById(R.id.right_msg);
            leftIm =   (ImageView) view.findViewById(R.id.head_img);
            rightIm =  (ImageView) view.findViewById(R.id.head_imgs);
        }
    }
    private Context mContext;
    public MsgAdapter(Context context){

        mContext = context;
        mMsgList = new ArrayList<>();
    }

    /**
     * Copies the entries with clear and addAll, so later changes to the caller's list don't reach
     * the adapter until the next refresh.
     */
    public void refreshData(List<MessageBean.ChatHistoryBean> list,String neselfNum,String headimg ) {
        tel = neselfNum;
        mMsgList.clear();
        mMsgList.addAll(list);
        headImg = headimg;

        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item,parent,false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
       MessageBean.ChatHistoryBean msg = mMsgList.get(position);
        // A sender equal to tel means the message is outgoing and goes on the right; any other
        // sender goes on the left. Only one side's layout is visible per row.
        if (!msg.getSender().equals(tel)){//消息接受，放在左边
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.INVISIBLE);
            holder.leftMsg.setText(msg.getMsg());

        }else {//消息发送，放在右边
            // Reloads headImg into the right avatar on every bind. The left avatar is not set
            // here.
            Glide.with(mContext).load(headImg).into(holder.rightIm);
            holder.rightLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.INVISIBLE);
            holder.rightMsg.setText(msg.getMsg());
        }
    }

    @Override
    public int getItemCount() {
        // Logs the count on every call and returns the list size, which is 0 when the list is
        // empty.
        if (mMsgList.size() > 0) {
            Log.e("picher_log",mMsgList.size()+"");
            return mMsgList.size();
        }
        Log.e("picher_log",0+"0000");
        return 0;
    }
}
