package com.fentavo.zjsxwremotevideo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentavo.zjsxwremotevideo.utils.PayOrderTypeEnum;

/**
 * Asks how to pay: WeChat or Alipay, then "确认支付". The listener gets the chosen PayOrderTypeEnum
 * type, or 0 when nothing is chosen.
 */
public class PayOrderDialog extends Dialog {

    public interface onOnclickListener {
        void onClick(int type);
    }

    private onOnclickListener mListener;
    private int mType = 0;

    public PayOrderDialog(Activity activity) {
        super(activity);
    }

    public void setMonOnclickListener(onOnclickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 30, 40, 30);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getContext());
        title.setText("选择支付方式");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        root.addView(title);
        RadioGroup group = new RadioGroup(getContext());
        group.addView(option("微信支付", PayOrderTypeEnum.Weixn.type));
        group.addView(option("支付宝支付", PayOrderTypeEnum.Alipay.type));
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                mType = checkedId;
            }
        });
        root.addView(group);
        Button confirm = new Button(getContext());
        confirm.setText("确认支付");
        confirm.setGravity(Gravity.CENTER);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onClick(mType);
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private RadioButton option(String text, int type) {
        RadioButton button = new RadioButton(getContext());
        button.setId(type);
        button.setText(text);
        button.setTextColor(Color.BLACK);
        return button;
    }
}
