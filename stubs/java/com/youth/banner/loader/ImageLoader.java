// Stand-in for the image-loader base of the old Banner API (com.youth.banner 1.4.x), which is not
// served (the served 2.x has another API). The app subclasses it (GlideImageLoader) to draw one slide.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads path (URL, File, resource id ...) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view one slide is shown in. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
