/*
 * Receives what H264Reader parses: the size once, each frame until onFrame returns true, then end
 * or error.
 */
package app.h264;

import com.wh2007.include.data.MediaPacket;

/**
 * 读取H264视频库回调
 */
public interface ReadH264Callback {
    abstract void onSize(int height, int width);

    abstract boolean onFrame(MediaPacket data);

    // 流播放完毕
    abstract void onEnd();

    abstract void onError(Throwable cause);
}
