/*
 * Adapts Glide to the banner library's ImageLoader. path goes to Glide unchanged, so any source
 * that Glide's load accepts works.
 */
package com.fentavo.zjsxwremotevideo.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
