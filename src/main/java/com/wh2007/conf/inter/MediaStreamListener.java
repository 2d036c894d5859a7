/*
 * Declares the hooks a media stream owner supplies: it looks up and closes NetChannel streams by
 * short id, sends framed bytes, takes in received data and reports a long timestamp.
 */
package com.wh2007.conf.inter;

import app.net.channel.NetChannel;

/**
 * 媒体流监听
 */
public interface MediaStreamListener {

    NetChannel getStream(short streamId);
    void closeStream(short streamId);
    int sendFrame(char command, short len, short channel, byte[] data, int offset, boolean compress);
    int handleData(int streamId, int channel, byte[] data);
    int handleDataWithLength(int length, int streamId, byte[] recvBuffer, int recvLen);
    long getTimestamp();
}
