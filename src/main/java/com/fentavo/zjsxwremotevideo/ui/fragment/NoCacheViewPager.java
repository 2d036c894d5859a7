/*
 * A ViewPager whose offscreen page limit can be set to zero, so neighbouring pages are not kept
 * alive.
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 这个类是强制把vp中的fragment缓存数量给设置为0
 */
public class NoCacheViewPager extends ViewPager {
    private final static int DEFAULT_OFFSCREEN_PAGES = 0;

    public NoCacheViewPager(Context context) {
        super(context);
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        // Positive limits go through ViewPager as usual. Zero or less is written straight into its
        // private mOffscreenPageLimit field, because ViewPager's setter raises values below 1 to
        // 1.
        if (limit > 0)
            super.setOffscreenPageLimit(limit);
        else {
            // set the field directly so that a limit of 0 is kept
            try {
                if (getOffscreenPageLimit() != DEFAULT_OFFSCREEN_PAGES)
                    setOffscreenPageLimitByReflect(DEFAULT_OFFSCREEN_PAGES);
            } catch (Exception e) {
                // If reflection fails, this call ends up with ViewPager's own minimum of 1.
                super.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
            }
        }
    }

    private void setOffscreenPageLimitByReflect(int limit) throws Exception {
        Field field = ViewPager.class.getDeclaredField("mOffscreenPageLimit");
        field.setAccessible(true);
        field.set(this, limit);
    }
}
