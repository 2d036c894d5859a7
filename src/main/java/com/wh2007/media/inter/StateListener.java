/*
 * Callback that reports a connected or disconnected state for a given lSSRC value.
 */
package com.wh2007.media.inter;

public interface StateListener
{
	void onStateChange(long lSSRC, boolean bConnected);
}
