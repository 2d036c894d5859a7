/*
 * Outbound channel a whiteboard uses to send timestamped data packets and per-page mark actions.
 */
package com.wh2007.whiteboard.inter;

public interface IWhiteboardSender {
	long getTimestamp();
	int sendData(char what,short flags,short obj,byte[] data,int dlen,boolean more);
	int sendMark(int page, int action, byte[] mark);
}
