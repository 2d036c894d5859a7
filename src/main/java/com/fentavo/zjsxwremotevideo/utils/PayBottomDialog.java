package com.fentavo.zjsxwremotevideo.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog at the bottom of the screen showing the given view; a tap on one of the given ids is
 * reported to OnBottomItemClickListener.
 */
public class PayBottomDialog extends Dialog implements View.OnClickListener {

    public interface OnBottomItemClickListener {
        void onBottomItemClick(PayBottomDialog dialog, View view);
    }

    private OnBottomItemClickListener mListener;

    public PayBottomDialog(Context context, View view, int[] clickIds) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        for (int id : clickIds) {
            View v = view.findViewById(id);
            if (v != null) v.setOnClickListener(this);
        }
    }

    public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
        mListener = listener;
    }

    /** Shows the dialog full width at the bottom. */
    public void bottmShow() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) mListener.onBottomItemClick(this, v);
    }
}
