/*
 * Result callback for a screenshot: the saved file path on success, or an int reason code on
 * failure.
 */
package com.wh2007.whiteboard.widget;

public interface OnShotListener {
	void onShotSucceed(String savePath);
	void onShotFailed(int reason);
}
