/*
 * Callbacks GenericTask invokes with its first progress value and its result.
 */
package com.garrotra.score.task;

/**
 * GenericTask的回调
 */
public interface TaskListener {

	String getName();

	void onPostExecute(GenericTask task, TaskResult result);

	void onProgressUpdate(GenericTask task, Object param);
}
