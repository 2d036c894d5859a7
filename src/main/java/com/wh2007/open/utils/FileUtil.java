package com.wh2007.open.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件操作工具类
 */
public class FileUtil {

  private FileUtil() {
  }

  /**
   * The app's cache dir without a trailing slash: the external one when storage is mounted,
   * else the internal one. "" when there is none.
   */
  public static String getDiskCacheDir(Context context) {
    if (context == null) {
      return "";
    }
    File dir = null;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      dir = context.getExternalCacheDir();
    }
    if (dir == null) {
      dir = context.getCacheDir();
    }
    return dir == null ? "" : dir.getPath();
  }

  public static boolean isFileExists(String path) {
    return path != null && !path.isEmpty() && new File(path).exists();
  }

  /**
   * Makes the directory and its parents; true when it exists afterwards.
   */
  public static boolean createPath(String dir) {
    if (dir == null || dir.isEmpty()) {
      return false;
    }
    File file = new File(dir);
    return file.isDirectory() || file.mkdirs();
  }

  /**
   * Makes an empty file (and its parent dirs) unless it exists; true when it exists afterwards.
   */
  public static boolean createFile(String path) {
    if (path == null || path.isEmpty()) {
      return false;
    }
    File file = new File(path);
    if (file.isFile()) {
      return true;
    }
    File parent = file.getParentFile();
    if (parent != null && !createPath(parent.getPath())) {
      return false;
    }
    try {
      return file.createNewFile() || file.isFile();
    } catch (IOException e) {
      return false;
    }
  }

  public static boolean createFilePath(String dir, String name) {
    return createPath(dir) && createFile(new File(dir, name).getPath());
  }

  /**
   * Deletes a file, or a directory with everything in it.
   */
  public static boolean deleteFile(File file) {
    if (file == null || !file.exists()) {
      return false;
    }
    File[] children = file.isDirectory() ? file.listFiles() : null;
    if (children != null) {
      for (File child : children) {
        deleteFile(child);
      }
    }
    return file.delete();
  }

  /**
   * The whole file as UTF-8 text, or null when it can't be read.
   */
  public static String readFile(String path) {
    if (!isFileExists(path)) {
      return null;
    }
    try (InputStream in = new FileInputStream(path)) {
      byte[] buf = new byte[(int) new File(path).length()];
      int off = 0;
      int n;
      while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
        off += n;
      }
      return new String(buf, 0, off, StandardCharsets.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Replaces the file's content with the UTF-8 text.
   */
  public static boolean writeFile(String path, String content) {
    if (!createFile(path)) {
      return false;
    }
    try (OutputStream out = new FileOutputStream(path, false)) {
      out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }
}
