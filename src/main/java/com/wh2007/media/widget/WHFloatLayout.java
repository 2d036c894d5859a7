/*
 * Builds the child views of a floating media layout: a video surface and a text overlay that both
 * fill the parent, plus an audio area of height getGlobalAudioHeight(). When audioProgressDrawable
 * is set, the audio area is a horizontal progress bar. It is added last with no placement rule, so
 * it draws over the top strip of the video and text. Otherwise the audio area is a second surface
 * at the top, and the video and text are laid out below it. The layout registers itself as
 * callback on every surface it creates.
 */
package com.wh2007.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.wh2007.base.widget.WHSurfaceView;

/**
 * PIP模式下的控件
 * 浮动窗口模式
 */
public class WHFloatLayout extends WHMediaLayout {
    public WHFloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WHFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WHFloatLayout(Context context) {
        super(context);
    }

    /**
     * Creates and adds the children; the order of addView calls decides which child draws on top.
     */
    @Override
    protected void initViews(Context context) {
        videoSurfaceView = new WHSurfaceView(context, true);
        textContainer = new RelativeLayout(context);

        videoSurfaceView.setId(videoViewId);

        RelativeLayout.LayoutParams videoLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams textContainerLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoSurfaceView.addCallback(this);
        // A zero drawable id selects the surface-based audio area instead of the progress bar.
        if (audioProgressDrawable != 0) {
            audioProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            audioProgressBar.setId(audioViewId);
            audioProgressBar.setMax(32767);
            audioProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            audioProgressBar.setProgressDrawable(getResources().getDrawable(audioProgressDrawable));
            RelativeLayout.LayoutParams progressLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getGlobalAudioHeight());
            audioProgressBar.setLayoutParams(progressLayoutLp);
            videoSurfaceView.setLayoutParams(videoLayoutLp);
            textContainer.setLayoutParams(textContainerLayoutLp);
            addView(videoSurfaceView);
            addView(textContainer);

            addView(audioProgressBar);
        } else {
            audioSurfaceView = new WHSurfaceView(context, true);
            audioSurfaceView.setId(audioViewId);
            audioSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getGlobalAudioHeight()));
            audioSurfaceView.addCallback(this);
            // BELOW is resolved through the sibling id, so the audio surface must carry
            // audioViewId (set above) or video and text would start at the top and overlap it.
            videoLayoutLp.addRule(RelativeLayout.BELOW, audioViewId);
            videoSurfaceView.setLayoutParams(videoLayoutLp);
            textContainerLayoutLp.addRule(RelativeLayout.BELOW, audioViewId);
            textContainer.setLayoutParams(textContainerLayoutLp);
            addView(audioSurfaceView);
            addView(videoSurfaceView);
            addView(textContainer);
        }
    }
}
