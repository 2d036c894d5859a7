// Stand-in for the project's MuPDF document core (native MuPDF renders PDF pages; it can't be had
// here). It opens the downloaded document file, counts its pages by their "/Type /Page" objects
// (at least one) and draws every page as a plain white sheet of width x height.
package com.artifex.mupdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.artifex.mupdf.fitz.Cookie;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore implements IMuPDFCore {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
	private final int pages;
	private final int width;
	private final int height;

	public MuPDFCore(String path, int width, int height) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) break;
				n += r;
			}
		}
		int found = 0;
		Matcher m = PAGE.matcher(new String(data, StandardCharsets.ISO_8859_1));
		while (m.find()) found++;
		this.pages = Math.max(1, found);
		this.width = width;
		this.height = height;
	}

	@Override
	public int countPages() {
		return pages;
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
		if (bitmap == null || bitmap.isRecycled() || page < 0 || page >= pages) return -1;
		new Canvas(bitmap).drawColor(Color.WHITE);
		return 0;
	}

	@Override
	public int updatePage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Cookie cookie) {
		return drawPage(bitmap, page, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
	}
}
