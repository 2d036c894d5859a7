/*
 * Accepts codec settings and written data, and supplies a timestamp and frame rate.
 */
package com.wh2007.welvotia.inter;

public interface WelvoTiaInitConfig {
	int writeData(int offset, int dataLen, byte[] dat);
	int configure(char lCodecId, short nWidth, short nHeight, byte[] extend, int exLen, boolean isVBR);

	long getTimestamp();
	int getFrameRate();
}
