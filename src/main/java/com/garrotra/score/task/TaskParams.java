/*
 * String-keyed map of arbitrary values passed to GenericTask._doInBackground.
 */
package com.garrotra.score.task;

import java.util.HashMap;

/**
 * 异步任务的参数
 */
public class TaskParams extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
