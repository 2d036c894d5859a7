package com.wh2007.open.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtil {

  private ZipUtil() {
  }

  /**
   * Zips everything under srcDir into zipFile, entry names relative to srcDir. False when srcDir
   * is not a directory.
   */
  public static boolean zip(String srcDir, String zipFile) throws IOException {
    File src = new File(srcDir);
    if (!src.isDirectory()) {
      return false;
    }
    File parent = new File(zipFile).getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      return false;
    }
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
      addDir(out, src, "");
    }
    return true;
  }

  private static void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    byte[] buf = new byte[8192];
    for (File file : files) {
      String name = prefix + file.getName();
      if (file.isDirectory()) {
        out.putNextEntry(new ZipEntry(name + "/"));
        out.closeEntry();
        addDir(out, file, name + "/");
        continue;
      }
      out.putNextEntry(new ZipEntry(name));
      try (InputStream in = new FileInputStream(file)) {
        int n;
        while ((n = in.read(buf)) > 0) {
          out.write(buf, 0, n);
        }
      }
      out.closeEntry();
    }
  }
}
