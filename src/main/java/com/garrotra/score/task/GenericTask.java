/*
 * AsyncTask base that runs _doInBackground off the UI thread and forwards the first progress value
 * and the result to an optional TaskListener; once registered with a TaskManager, it cancels
 * itself when notified.
 */
package com.garrotra.score.task;

import android.os.AsyncTask;

import java.util.Observable;
import java.util.Observer;

/**
 * 通用异步任务：后台执行_doInBackground，结果和进度交给TaskListener；
 * 作为TaskManager的观察者，收到通知时取消自己。
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> implements Observer {

	private TaskListener mListener;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (mListener != null) {
			// Only the first published value is passed on, or null when publishProgress had no
			// arguments.
			mListener.onProgressUpdate(this, values.length > 0 ? values[0] : null);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	public void update(Observable observable, Object data) {
		cancel(true);
	}
}
