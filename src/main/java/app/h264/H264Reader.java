/*
 * Reads a binary frame file from the app assets or raw resources and hands its contents to a
 * ReadH264Callback on the calling thread. The stream starts with two ints read as height then
 * width, followed by records made of a boolean, an int length and that many payload bytes, each
 * wrapped in a MediaPacket. When onFrame returns false, the same packet is offered again until it
 * is accepted or the reader is stopped. stop sets a volatile flag that the read loop checks on
 * each pass.
 */
package app.h264;

import android.content.res.Resources;
import android.text.TextUtils;

import app.core.SdkContext;
import app.net.util.ProtoBuffer;

import com.wh2007.include.data.MediaPacket;
import com.wh2007.include.data.StreamInfo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * H264数字文件解析器
 *
 */
public class H264Reader {
  private ReadH264Callback callback = null;

  /**
   * Volatile so that a stop from another thread is seen by the parse loop on its next pass; once
   * it is set, both parse methods return at once.
   */
  private volatile boolean stopped;

  // 用于互斥读写Callback变量
  private ReentrantLock lock = new ReentrantLock();

  // 输出流
  private FileOutputStream outputStream = null;
  // 录制标记
  private boolean recording = false;

  public H264Reader(ReadH264Callback callback) {
    if (callback == null) throw new NullPointerException("ReadH264Callback must not be null !");

    // 设置回调
    lock.lock();
    try {
      this.callback = callback;
    } finally {
      lock.unlock();
    }

    stopped = false;
  }

  /**
   * Acts only after stop has set stopped and while recording is set; a close failure is printed,
   * not thrown.
   */
  private void closeOutput() {
    if (!stopped) return;
    if (!recording) return;

    recording = false;

    try {
      if (outputStream != null) outputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void parseFile(String filePath) {
    if (stopped) return;
    // 判断是否还存在回调
    ReadH264Callback callback = getCallback();
    if (callback == null) return;

    // 文件路径不存在
    if (TextUtils.isEmpty(filePath)) {
      callback.onError(new Exception("file path must not be null !"));
      return;
    }

    // 读取文件
    InputStream is = null;
    // Open failures are printed and leave is null, which is then reported below as a single
    // onError.
    try {
      is = SdkContext.getAssets().open(filePath);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (is == null) {
      callback.onError(new Exception("file read failed !"));
      return;
    }

    parseStream(is, callback);
  }

  /**
   * closeOutput runs only when already stopped. Otherwise this marks the reader stopped and waits
   * for the lock to be free.
   */
  public void stop() {
    // The first call only sets the flag and briefly takes the lock; a later call closes the
    // recording output.
    if (stopped) {
      // 关闭录制输出流
      closeOutput();
    } else {
      stopped = true;
      // 获取并释放互斥锁
      waitIdle(false);
    }
  }

  /**
   * 解析内置资源文件
   *
   * @param id ID
   */
  public void parseResource(int id) {
    if (stopped) return;
    // 判断是否还存在回调
    ReadH264Callback callback = getCallback();
    if (callback == null) return;

    // 读取文件
    InputStream is = null;
    try {
      is = SdkContext.getResources().openRawResource(id);
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }

    if (is == null) {
      callback.onError(new Exception("file read failed !"));
      return;
    }

    parseStream(is, callback);
  }

  /**
   * 从输入流中解析h264帧
   *
   * @param is       输入流对象
   * @param callback 回调
   */
  private void parseStream(InputStream is, ReadH264Callback callback) {
    // 读取长度变量
    byte[] buff = new byte[5];

    int key_frame_interval = 0; // 帧长度
    int width = 0; // 分辨率宽
    int height = 0; // 分辨率高
    int readed; // 已读字节数

    // 读帧变量
    MediaPacket info = null;

    // 标记
    boolean frameAccepted = true; // 上一帧是否已被回调接收
    boolean isReadSize = true; // 是否正在读取视频大小标记

    try {
      while (true) {
        if (stopped) break;
        // 读取分辨率
        if (isReadSize) {
          // The size header is read once per stream, before the first frame; an empty stream ends
          // with onEnd and no onSize.
          byte[] sizeBuff = new byte[4 * 2];
          readed = is.read(sizeBuff);
          if (readed <= 0) break;
          final ProtoBuffer pb = new ProtoBuffer(sizeBuff, sizeBuff.length, true);
          // 读取
          height = pb.readInt(); // 高
          width = pb.readInt(); // 宽
          callback.onSize(height, width);
          isReadSize = false;
        }

        // 上一帧未被接收时重新回调
        if (!frameAccepted) {
          // Re-offers the last packet without reading more; a consumer that keeps returning false
          // holds the loop here until stop is called.
          frameAccepted = callback.onFrame(info);
          continue;
        }

        // 读取下一帧
        readed = is.read(buff);
        if (readed <= 0) break;

        // Frame header: 5 bytes parsed as a boolean and then an int payload length; a length of
        // zero or less ends the stream with onEnd.
        final ProtoBuffer pb = new ProtoBuffer(buff, buff.length, true);

        final boolean enabled = pb.readBool(); // 是否启用
        key_frame_interval = pb.readInt(); // 帧长度
        if (key_frame_interval <= 0) break; // ERROR

        // 读取帧数据
        byte[] bytes = new byte[key_frame_interval];
        readed = is.read(bytes);
        if (readed <= 0) break;

        // 回调
        info = new MediaPacket();

        StreamInfo streamInfo = new StreamInfo();

        streamInfo.keyFrameInterval = key_frame_interval;
        streamInfo.height = (short) height;
        streamInfo.frameRate = (short) width;
        streamInfo.enabled = enabled;

        info.info = streamInfo;
        info.payload = bytes;
        info.length = key_frame_interval;

        frameAccepted = callback.onFrame(info);
      }

      is.close();

      callback.onEnd();
    } catch (IOException e) {
      e.printStackTrace();
      callback.onError(e);
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  // 获取回调
  ReadH264Callback getCallback() {
    lock.lock();
    try {
      return callback;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Returns once no other thread holds the lock, which only getCallback and the constructor take,
   * each briefly.
   */
  public void waitIdle(boolean recursive) {
    lock.lock();
    lock.unlock();
  }
}
