// Stand-in for RRelativeLayout of RWidgetHelper (com.ruffian.library.widget), which is not served.
// The library's extra drawing attributes (corners, borders, state colours) are not read: it is a
// plain RelativeLayout, which is all the app's code uses (click listeners).
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RRelativeLayout extends RelativeLayout {

    public RRelativeLayout(Context context) {
        super(context);
    }

    public RRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
