/*
 * Contract for whiteboard control: initial binds an IWhiteboardSender and unInitial undoes it,
 * isNotInit reports that state, and the other methods pass on incoming commands and sends, and
 * manage per-file page caches keyed by a long file id.
 */
package com.wh2007.whiteboard.inter;

import app.pages.PageCache;
import app.pages.PreOpenPage;

import java.util.ArrayList;

public interface IWhiteboardManager {
	boolean isNotInit();
	//白板初始化
	int initial(IWhiteboardSender sender);
	//反初始化
	void unInitial();
	//数据通知
	int onNotification(int wcmd, byte[] pcmd, int len);
	//数据发送
	int onSend(short wcmd);
	//缓存白板
	int preloadWhiteboard(long file);
	//缓存并打开白板
	void preOpenWhiteboard(long file, int page);
	//获取一个白板适配器
	PageCache getWhiteboardAdapter(long file);
	//移除一个打开的白板
	ArrayList<PreOpenPage> removePreOpenWhiteboard(long file);
}
