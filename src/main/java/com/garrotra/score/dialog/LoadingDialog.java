/*
 * An AsyncTask that shows a modal progress dialog while it runs, toasts a failure message each
 * time the background work publishes a WSError, and hands the result to doStuffWithResult after
 * closing the dialog.
 */
package com.garrotra.score.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garrotra.score.exception.WSError;

/**
 * 带加载对话框的异步任务：运行时显示loadingMsg，publishProgress(WSError)时提示failMsg，
 * 结果（包括null）都交给doStuffWithResult；任务被取消时只关闭对话框。
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, WSError, Result> {

	protected Activity mActivity;
	private int mLoadingMsg;
	private int mFailMsg;
	private ProgressDialog mProgressDialog;

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg) {
		this.mActivity = activity;
		this.mLoadingMsg = loadingMsg;
		this.mFailMsg = failMsg;
	}

	@Override
	protected void onPreExecute() {
		// Indeterminate and not cancelable, so the user cannot back out of it while the task runs.
		mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getString(mLoadingMsg), true, false);
	}

	@Override
	public abstract Result doInBackground(Params... params);

	public abstract void doStuffWithResult(Result result);

	@Override
	protected void onProgressUpdate(WSError... values) {
		// failMsg为0时不提示
		if (mFailMsg != 0) {
			// Shown once per publishProgress call; the WSError values themselves are not read.
			Toast.makeText(mActivity, mFailMsg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		dismiss();
		doStuffWithResult(result);
	}

	@Override
	protected void onCancelled() {
		dismiss();
	}

	private void dismiss() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所在Activity已关闭
			}
		}
	}
}
