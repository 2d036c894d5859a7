/*
 * Listener with a start notice and a per-frame call that passes a byte range, a timestamp and a
 * key flag.
 */
package com.wh2007.media.inter;

public interface FrameListener
{
	void onStart();
	void onFrame(byte[] buf, int offset, int length, int timestamp, boolean key);
}
