/*
 * Shows one sample photo full screen: the drawable resource id comes in as the int extra "sl" and
 * is loaded into the image view with Glide. Tapping the image closes the screen, and the title
 * bar's extra button is hidden.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentavo.zjsxwremotevideo.R;
import com.bumptech.glide.Glide;

public class PicturesampleActivity extends BasePtActivity {

    private ImageView iv_picturesample;
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picturesample);
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ButterKnife.bind(this);
        iv_picturesample = findViewById(R.id.iv_picturesample);
        Intent intent = getIntent();
        // If the extra is missing, the id defaults to 0 and is passed to Glide as is.
        int sl = intent.getIntExtra("sl", 0);//示例图片资源
        titleTv.setText("示例照片");
        newBtn.setVisibility(View.GONE);


        Glide.with(this).load(sl).into(iv_picturesample);
        // The whole image is the close target, so no separate back action is needed.
        iv_picturesample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
