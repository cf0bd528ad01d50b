/*
 * Process-wide registry that maps a name to an Activity so a screen can be finished by name from
 * anywhere. pushActivity records an entry, destroyActivity removes and finishes one, and clearAll
 * finishes every recorded Activity and empties the map.
 */
package com.garrotra.score.utils;

import android.app.Activity;

import java.util.HashMap;

/**
 * 管理打开的Activity，按名字关闭
 *
 */
public class ManagerTask {

	private static ManagerTask instance;

	/**
	 * There is one entry per name. Pushing again under the same name replaces the earlier Activity
	 * without finishing it.
	 */
	private HashMap<String, Activity> activityMap = new HashMap<String, Activity>();

	private ManagerTask() {
	}

	/**
	 * Only creation of the instance is synchronized. The map methods are not.
	 */
	public static synchronized ManagerTask getInstance() {
		if (instance == null) {
			instance = new ManagerTask();
		}
		return instance;
	}

	/**
	 * 记录Activity
	 */
	public void pushActivity(String name, Activity activity) {
		activityMap.put(name, activity);
	}

	/**
	 * 关闭并移除Activity，名字不在时什么也不做
	 */
	public void destroyActivity(String name) {
		Activity activity = activityMap.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void clearAll() {
		for (Activity activity : activityMap.values()) {
			activity.finish();
		}
		// The map is cleared after the loop rather than entry by entry inside it, because removing
		// during the values() iteration would throw ConcurrentModificationException.
		activityMap.clear();
	}
}
