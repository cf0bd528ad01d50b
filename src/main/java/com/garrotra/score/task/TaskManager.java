/*
 * Added tasks cancel themselves whenever this Observable notifies its observers after setChanged.
 */
package com.garrotra.score.task;

import java.util.Observable;

/**
 * 任务管理器：登记的任务是它的观察者
 */
public class TaskManager extends Observable {

	public void addTask(GenericTask task) {
		addObserver(task);
	}
}
