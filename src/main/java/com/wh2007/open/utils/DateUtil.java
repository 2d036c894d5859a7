package com.wh2007.open.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

  private DateUtil() {
  }

  /**
   * The current local time as "yyyy-MM-dd HH:mm:ss".
   */
  public static String getStringDate() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
  }
}
