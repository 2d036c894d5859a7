/*
 * Interface keyed by ssrc and stream id, offering a frame notice, a size query, mode setting, and
 * sending a frame with FrameInfo and a timestamp.
 */
package com.wh2007.media.inter;

import app.audio.capture.FrameInfo;

public interface MediaSession {
    int onFrame(long ssrc, int sessionId);

    int getSize(long ssrc, int streamId);

    void setMode(int streamId, int streamSize);

    int sendFrame(byte[] sendData, int streamId, FrameInfo frameInfo, long dwTimeStamep);
}
