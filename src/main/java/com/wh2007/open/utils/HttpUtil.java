package com.wh2007.open.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP 工具类: form POST and multipart/form-data upload.
 */
public class HttpUtil {

  private static final int TIMEOUT_MS = 15000;

  private HttpUtil() {
  }

  /**
   * POSTs the map as application/x-www-form-urlencoded. An HTTP error status throws IOException.
   */
  public static HttpResponse sendPost(String url, Map<String, String> form) throws IOException {
    StringBuilder body = new StringBuilder();
    if (form != null) {
      for (Map.Entry<String, String> e : form.entrySet()) {
        if (body.length() > 0) {
          body.append('&');
        }
        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
      }
    }
    HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
    try {
      try (OutputStream out = conn.getOutputStream()) {
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      }
      return read(conn);
    } finally {
      conn.disconnect();
    }
  }

  /**
   * POSTs the params and the file as multipart/form-data. An HTTP error status throws IOException.
   */
  public static HttpResponse uploadFile(String url, Map<String, String> params, FormFile file) throws IOException {
    String boundary = "----whsdk" + System.currentTimeMillis();
    HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
    try {
      try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
        if (params != null) {
          for (Map.Entry<String, String> e : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
          }
        }
        if (file != null) {
          out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.fieldName
              + "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: " + file.contentType
              + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
          try (InputStream in = new FileInputStream(file.file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
              out.write(buf, 0, n);
            }
          }
          out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
      }
      return read(conn);
    } finally {
      conn.disconnect();
    }
  }

  private static HttpURLConnection open(String url, String contentType) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setConnectTimeout(TIMEOUT_MS);
    conn.setReadTimeout(TIMEOUT_MS);
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.setUseCaches(false);
    conn.setRequestProperty("Content-Type", contentType);
    return conn;
  }

  private static HttpResponse read(HttpURLConnection conn) throws IOException {
    int code = conn.getResponseCode();
    if (code < 200 || code >= 300) {
      throw new IOException("HTTP " + code + " from " + conn.getURL());
    }
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try (InputStream in = conn.getInputStream()) {
      byte[] b = new byte[4096];
      int n;
      while ((n = in.read(b)) > 0) {
        buf.write(b, 0, n);
      }
    }
    return new HttpResponse(new String(buf.toByteArray(), StandardCharsets.UTF_8));
  }

  public static class HttpResponse {
    private final String content;

    HttpResponse(String content) {
      this.content = content;
    }

    public String getContent() {
      return content;
    }
  }

  /**
   * One file part of a multipart upload.
   */
  public static class FormFile {
    private final String fileName;
    private final File file;
    private final String fieldName;
    private final String contentType;

    public FormFile(String fileName, File file, String fieldName, String contentType) {
      this.fileName = fileName;
      this.file = file;
      this.fieldName = fieldName;
      this.contentType = contentType;
    }
  }
}
