// Stand-in for the MuPDF Android viewer's CancellableTaskDefinition (a cancellable background job).
package com.artifex.mupdf.viewer;

public interface CancellableTaskDefinition<Params, Result> {
	Result doInBackground(Params... params);

	void doCancel();

	void doCleanup();
}
