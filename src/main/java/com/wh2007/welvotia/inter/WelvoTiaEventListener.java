/*
 * Reports state changes, numbered text messages, and received packets split into header, command
 * flag, payload and stream info.
 */
package com.wh2007.welvotia.inter;

import com.wh2007.include.data.StreamInfo;

public interface WelvoTiaEventListener {
	/**状态通知**/
	void onStateChanged(final int status);
	void onMessage(final int nID, final String message);

	void onPacketReceived(final byte[] header, final byte commandFlag, final byte[] data, final int dataLen, final StreamInfo streamInfo);
}
