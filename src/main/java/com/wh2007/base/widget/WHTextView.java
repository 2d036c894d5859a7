/*
 * A transparent drawing layer built on WHSurfaceView. It always sits as a media overlay and can
 * optionally sit above the whole window. Its transparent pixel format lets only what is drawn show
 * over the content beneath.
 */
package com.wh2007.base.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class WHTextView extends WHSurfaceView {

    /**
     * Replaces the base setup: the flag here means "on top of the window" rather than "media
     * overlay", and the holder's format is set to TRANSPARENT before any listener is registered.
     */
    @Override
    protected void initSurface(boolean isOnTop) {
        // The media overlay is always set; setZOrderOnTop below places the surface above the
        // window itself as well.
        setZOrderMediaOverlay(true);
        if (isOnTop) {
            setZOrderOnTop(true);
        }

        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        callbacks = new ArrayList<>();
    }

    public WHTextView(Context context) {
        super(context);
        initSurface(false);
    }

    public WHTextView(Context context, boolean isOnTop) {
        super(context);
        initSurface(isOnTop);
    }

    public WHTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface(false);
    }

    public WHTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurface(false);
    }
}
