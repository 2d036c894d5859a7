/*
 * Stand-in for the UVC camera library's IFrameCallback (com.serenegiant.usb, not served as a Maven package).
 */
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
