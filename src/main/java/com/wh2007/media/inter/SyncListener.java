/*
 * Listener that receives packets with flags and StreamInfo, plus tick calls for each lSSRC.
 */
package com.wh2007.media.inter;

import com.wh2007.include.data.StreamInfo;

public interface SyncListener
{
	void onPacket(byte[] buf, int flags, StreamInfo info);
	void onTick(long lSSRC);
}
