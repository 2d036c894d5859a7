// Stand-in for the MuPDF Android viewer's CancellableAsyncTask: runs a CancellableTaskDefinition
// on android.os.AsyncTask and hands the result to onPostExecute on the main thread.
package com.artifex.mupdf.viewer;

import android.os.AsyncTask;

public class CancellableAsyncTask<Params, Result> {
	private final AsyncTask<Params, Void, Result> asyncTask;
	private final CancellableTaskDefinition<Params, Result> ourTask;

	public void onPreExecute() {
	}

	public void onPostExecute(Result result) {
	}

	public CancellableAsyncTask(final CancellableTaskDefinition<Params, Result> task) {
		if (task == null)
			throw new IllegalArgumentException();
		ourTask = task;
		asyncTask = new AsyncTask<Params, Void, Result>() {
			@Override
			protected Result doInBackground(Params... params) {
				return task.doInBackground(params);
			}

			@Override
			protected void onPreExecute() {
				CancellableAsyncTask.this.onPreExecute();
			}

			@Override
			protected void onPostExecute(Result result) {
				CancellableAsyncTask.this.onPostExecute(result);
				task.doCleanup();
			}

			@Override
			protected void onCancelled(Result result) {
				task.doCleanup();
			}
		};
	}

	public void cancel() {
		ourTask.doCancel();
		asyncTask.cancel(true);
	}

	public void execute(Params... params) {
		asyncTask.execute(params);
	}
}
