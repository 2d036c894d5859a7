/*
 * Contract for an H.264 decoder that is opened, fed MediaPackets and then closed, passing decoded
 * frames to an EventCallback.
 */
package com.wh2007.media.stream;

import com.wh2007.include.data.MediaPacket;
import com.wh2007.media.inter.EventCallback;

public interface IH264Decoder {

    /**
     * H264Decode returns one of these codes, and the negative ones mean failure.
     */
    int RESULT_INIT = 0;
    int RESULT_TRY_LATER = 1;
    int RESULT_ALL_SUCCESS = 2;
    int RESULT_DECODE_SUCCESS = 3;
    int RESULT_COPY_DATA_SUCCESS = 4;
    int RESULT_FAILED_HARD = -1;
    int RESULT_FAILED_SOFT = -2;

    int TYPE_H264_SOFT = 0;
    int TYPE_H264_HARD = 1;

    /**
     * open decoder
     */
    void H264Open();

    /**
     * close decoder
     */
    void H264Close();

    /**
     * decode data
     */
    int H264Decode(MediaPacket src);

    /**
     * set data sink
     */
    void setSink(EventCallback sink);

    /**
     * In H264Decoder, this is true until the first packet has been passed to the native decoder.
     */
    boolean isNew();

    boolean isSoft();

    long getSessionID();
}
