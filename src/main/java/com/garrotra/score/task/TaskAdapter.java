/*
 * No-op TaskListener; subclasses override only the callbacks they need and must still implement
 * getName.
 */
package com.garrotra.score.task;

/**
 * TaskListener的空实现，子类只覆盖需要的方法
 */
public abstract class TaskAdapter implements TaskListener {

	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	public void onProgressUpdate(GenericTask task, Object param) {
	}
}
