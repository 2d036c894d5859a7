/*
 * Receives packet bytes with a length, StreamInfo, frame type and timestamp, and reports a
 * position.
 */
package com.wh2007.media.inter;

import com.wh2007.include.data.StreamInfo;

public interface PacketSink {

    public long getPosition();

    public void onPacket(byte[] data, int length, StreamInfo streamInfo, byte frameType, long timestamp);

}
