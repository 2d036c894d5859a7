package com.wh2007.open.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtil {

  private ScreenUtil() {
  }

  public static int dp2px(Context context, int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

  public static int getScreenDpi(Context context) {
    return context.getResources().getDisplayMetrics().densityDpi;
  }
}
