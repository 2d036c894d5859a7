/*
 * Interface with three calls that take a byte payload: two with a key flag, one of those also
 * taking a StreamInfo, and one taking a start code and layer info. It also has queries for status,
 * a timestamp, and locked or expired flags per ssrc.
 */
package com.wh2007.media.inter;

import com.wh2007.include.data.StreamInfo;

public interface MediaEncoder {
    int getStatus();
    int encode(char ch, short par1, short par2, byte[] data, int par3, boolean key);
    int encodeWithInfo(char ch, short par1, short par2, byte[] data, int par3, boolean key, StreamInfo streamInfo);
    int encodeFrame(int startCode, int tempLayerInfo, byte[] frameData);
    long getTimestamp();
    boolean isLocked(long ssrc);
    boolean isExpired(long ssrc);
}
