/*
 * Measures how many bytes a string takes once encoded.
 */
package com.wh2007.open.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 字符串操作工具类
 */
public class StringUtil {

  private StringUtil() {
  }

  /**
   * Null or empty strings give 0, as does an unsupported charset name. For example, "é" gives 2 in
   * UTF-8 but 1 in ISO-8859-1.
   */
  public static int getLength(String string, String charset) {
    if (TextUtils.isEmpty(string)) {
      return 0;
    }

    try {
      return string.getBytes(charset).length;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public static int getUtf8Length(String string) {
    if (TextUtils.isEmpty(string)) {
      return 0;
    }

    try {
      return string.getBytes("UTF-8").length;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return 0;
  }
}
