/*
 * Tells a listener whether sharing is now paused or resumed.
 */
package com.wh2007.welvotia.inter;

public interface WelvoTiaStateListener {
	void setPaused(final boolean bPaused);
}
