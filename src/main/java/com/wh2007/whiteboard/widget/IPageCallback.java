/*
 * Callbacks through which a page view reports added or removed drawings and drawing failures.
 */
package com.wh2007.whiteboard.widget;

import app.draw.DrawTool;

public interface IPageCallback {
	void onRemoveMark(int page, DrawTool move);
	void onDrawMark(int page, DrawTool move, float scale);
	void onDrawFailed();
}
