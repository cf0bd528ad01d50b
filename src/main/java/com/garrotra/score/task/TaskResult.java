/*
 * Outcome a GenericTask reports to its listener: success or an I/O failure.
 */
package com.garrotra.score.task;

/**
 * 异步任务的结果
 */
public enum TaskResult {
	OK, IO_ERROR
}
