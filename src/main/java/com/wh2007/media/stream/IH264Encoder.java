package com.wh2007.media.stream;

import com.wh2007.media.inter.FrameListener;

/**
 * Encoded output is delivered through the sink, not returned from X264Encode.
 */
public interface IH264Encoder {
    int TYPE_H264_SOFT = 0;
    int TYPE_H264_HARD = 1;

    /**
     * open encoder
     */
    boolean X264Open(int width, int height, int bitrate);

    /**
     * close encoder
     */
    void X264Close();

    /**
     * encode data
     * @param i420 i420 data
     * @param length length
     * @param width width
     * @param height height
     */
    void X264Encode(byte[] i420, int length, int width, int height);

    /**
     * set data sink
     * @param sink sink
     */
    void setSink(FrameListener sink);

    /**
     * True for software implementations.
     */
    boolean isSoft();
}
