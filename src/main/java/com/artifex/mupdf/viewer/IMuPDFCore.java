package com.artifex.mupdf.viewer;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.artifex.mupdf.fitz.Cookie;

/**
 * The page source a whiteboard shows: a document (MuPDFCore) or a blank board (BlankCore).
 * drawPage returns 0 on success; any other value makes the page view report onDrawFailed.
 */
public interface IMuPDFCore {
	int countPages();

	PointF getPageSize(int page);

	boolean isReflowAble();

	int layout(int page, int width, int height, int em);

	void onDestroy();

	float getSourceScale();

	int drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Cookie cookie);

	int updatePage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Cookie cookie);
}
