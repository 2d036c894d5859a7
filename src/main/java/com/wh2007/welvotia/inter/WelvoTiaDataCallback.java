/*
 * Passes encoded frames and commands out, and hands back a frame buffer of a requested length.
 */
package com.wh2007.welvotia.inter;

public interface WelvoTiaDataCallback {
	/**
	 * 数据与操作回调
	 **/
	void onFrameData(final byte[] byData, final int nDataLen, final int width, final int colorFormat, final int height, final boolean isKeyFrame); //数据传递
	void onCommand(short cmd);
	public byte[] getFrameData(final int nLen);
}
