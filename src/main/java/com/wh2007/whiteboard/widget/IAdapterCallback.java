/*
 * Callbacks a page adapter uses to report added, removed or failed drawings, fetch the drawing
 * configuration and a page's drawings at a scale, and report scale changes.
 */
package com.wh2007.whiteboard.widget;

import app.draw.DrawBoard;
import app.draw.DrawTool;

import java.util.List;

public interface IAdapterCallback {
	//移除图形
	void onRemoveMark(int page, DrawTool move);
	//添加图形
	void onDrawMark(int page, DrawTool move, float scale);
	//绘制图形发生异常
	void onDrawFailed();
	//获取绘制配置
	DrawBoard getMarkConfig();
	//根据页码获取所有绘图
	List<DrawTool> getListMarkByPage(int page, float scale);
	//缩放
	void onScale(float scale);
}
