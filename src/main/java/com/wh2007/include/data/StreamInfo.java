/*
 * Plain mutable record of one stream's flags, codec, size, rates and intervals.
 */
package com.wh2007.include.data;

public class StreamInfo {

    public boolean enabled;
    public byte codec;
    public short width;
    public short height;
    public short frameRate;
    public int bitrate;
    public int keyFrameInterval;
}
