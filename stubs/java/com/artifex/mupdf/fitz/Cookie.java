// Stand-in for the MuPDF Java binding's fitz.Cookie (native progress/abort token of a render).
// There is no native MuPDF here: this only carries the abort flag a render checks.
package com.artifex.mupdf.fitz;

public class Cookie {
	private volatile boolean aborted;

	public void abort() {
		aborted = true;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void destroy() {
	}
}
