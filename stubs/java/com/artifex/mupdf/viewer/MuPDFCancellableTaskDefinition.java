// Stand-in for the MuPDF Android viewer's MuPDFCancellableTaskDefinition: a task given a Cookie
// that cancel() aborts.
package com.artifex.mupdf.viewer;

import com.artifex.mupdf.fitz.Cookie;

public abstract class MuPDFCancellableTaskDefinition<Params, Result> implements CancellableTaskDefinition<Params, Result> {
	private final Cookie cookie = new Cookie();

	@Override
	public void doCancel() {
		cookie.abort();
	}

	@Override
	public void doCleanup() {
		cookie.destroy();
	}

	@Override
	public final Result doInBackground(Params... params) {
		return doInBackground(cookie, params);
	}

	public abstract Result doInBackground(Cookie cookie, Params... params);
}
