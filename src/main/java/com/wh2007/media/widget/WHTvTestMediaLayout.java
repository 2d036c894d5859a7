/*
 * Shows a status indicator inside textContainer. Status 2 or 0 with a loading layout gets a
 * centred loading view; any other case gets a centred, centre-cropped cover image of res. Each
 * child is created once and reused, and after any call that passes isCanDraw only one of the two
 * is left visible.
 */
package com.wh2007.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.wh2007.base.widget.ISurfaceViewCallback;

/**
 * TV模式下的控件
 */
public class WHTvTestMediaLayout extends WHMediaLayout implements ISurfaceViewCallback {

    public WHTvTestMediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WHTvTestMediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WHTvTestMediaLayout(Context context) {
        super(context);
    }

    /**
     * Does nothing when isCanDraw rejects res and status.
     */
    @Override
    protected void showStatus(int res, int status) {
        if (!isCanDraw(res, status)) return;

        // 状态 2 或 0 且设置了加载布局时显示加载视图
        if ((status == 2 || status == 0)
                && globalVideoLoadingLayout != 0) {
            // Inflated once without a parent at getImageSize(status) per side; later calls only
            // re-centre it and keep that first size.
            if (loadingView == null) {
                loadingView = new ProgressBar(getContext());
                loadingView = LayoutInflater.from(getContext()).inflate(globalVideoLoadingLayout, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getImageSize(status), getImageSize(status));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                loadingView.setLayoutParams(layoutParams);
                textContainer.addView(loadingView);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                loadingView.setLayoutParams(layoutParams);
            }

            loadingView.setVisibility(VISIBLE);
            if (coverImageView != null) {
                coverImageView.setVisibility(GONE);
            }
        } else {
            // Used for every other status, and for 2 or 0 when no loading layout is set; the image
            // is resized on every call to getImageSize(status).
            if (coverImageView == null) {
                coverImageView = new ImageView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getImageSize(status), getImageSize(status));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                coverImageView.setLayoutParams(layoutParams);
                textContainer.addView(coverImageView);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
                layoutParams.width = getImageSize(status);
                layoutParams.height = getImageSize(status);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                coverImageView.setLayoutParams(layoutParams);
            }

            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            coverImageView.setVisibility(VISIBLE);
            coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only this branch sets the container colour, using videoBackgroundColor as a colour
            // value; the loading branch leaves the previous colour in place.
            textContainer.setBackgroundColor(videoBackgroundColor);
            coverImageView.setImageResource(res);
        }
    }
}
