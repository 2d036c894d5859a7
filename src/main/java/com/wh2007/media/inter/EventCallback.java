/*
 * Single-method callback that hands over a MediaPacket along with a long lSSRC value.
 */
package com.wh2007.media.inter;

import com.wh2007.include.data.MediaPacket;

public interface EventCallback
{
	void onEvent(long lSSRC, MediaPacket packet);
}
