package com.artifex.mupdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.artifex.mupdf.fitz.Cookie;

/**
 * A blank board: count white pages of width x height, in the board's own coordinates
 * (source scale 1). The path is the board's placeholder file; nothing is read from it.
 */
public class BlankCore implements IMuPDFCore {
	private final String path;
	private final int count;
	private final int width;
	private final int height;
	private final Paint paint = new Paint();

	public BlankCore(String path, int count, int width, int height) {
		if (count <= 0 || width <= 0 || height <= 0) {
			throw new IllegalArgumentException("blank board " + path + ": " + count + " x " + width + "x" + height);
		}
		this.path = path;
		this.count = count;
		this.width = width;
		this.height = height;
		paint.setColor(Color.WHITE);
	}

	@Override
	public int countPages() {
		return count;
	}

	@Override
	public PointF getPageSize(int page) {
		return new PointF(width, height);
	}

	@Override
	public boolean isReflowAble() {
		return false;
	}

	@Override
	public int layout(int page, int width, int height, int em) {
		return page;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public float getSourceScale() {
		return 1.0f;
	}

	@Override
	public int drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
		if (bitmap == null || bitmap.isRecycled() || page < 0 || page >= count) {
			return -1;
		}
		if (cookie != null && cookie.isAborted()) {
			return 0;
		}
		new Canvas(bitmap).drawRect(0, 0, Math.min(patchW, bitmap.getWidth()), Math.min(patchH, bitmap.getHeight()), paint);
		return 0;
	}

	@Override
	public int updatePage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
		return drawPage(bitmap, page, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
	}
}
