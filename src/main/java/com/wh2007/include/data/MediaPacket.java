/*
 * Holds one media payload together with the stream settings describing it.
 */
package com.wh2007.include.data;

public class MediaPacket {

    // StreamInfo
    public StreamInfo info = null;

    //DataPayload
    public byte[] payload = null;
    public int length;

}
