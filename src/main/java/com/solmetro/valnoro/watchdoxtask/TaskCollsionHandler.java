package com.solmetro.valnoro.watchdoxtask;

import android.os.Binder;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is used to avoid the collision between Tasks.
 * <p>
 * One task will wait for another with the same task key to complete.
 */
public class TaskCollsionHandler {
	/**
	 * Single shared instance. The map holds one monitor per running task key.
	 */
	private static final TaskCollsionHandler mTaskCollisonHandler = new TaskCollsionHandler();

	private final HashMap<String, Object> mObjectMonitorHash = new HashMap<String, Object>();

	public static TaskCollsionHandler getInstance() {
		return mTaskCollisonHandler;
	}

	/**
	 * Wakes every waiting task and forgets all keys.
	 */
	public void reset() {
		synchronized (this) {
			Iterator<Object> iter = mObjectMonitorHash.values().iterator();
			Object obj;
			while (iter.hasNext()) {
				obj = iter.next();
				synchronized (obj) {
					obj.notifyAll();
				}
			}
			mObjectMonitorHash.clear();
			notifyAll();
		}
	}

	/**
	 * If a task with the same key is running, this blocks until that task completes or a reset
	 * occurs, then registers a fresh monitor for this task. An interrupt returns without
	 * registering.
	 */
	public synchronized void waitForCollidingTaskCompletion(ValnoRoTask task) {
		if (mObjectMonitorHash.containsKey(task.getTaskKey())) {
			try {
				while (mObjectMonitorHash.containsKey(task.getTaskKey())) {
					wait();
				}
				synchronized (this) {
					mObjectMonitorHash.put(task.getTaskKey(), new Binder());
				}
			} catch (InterruptedException e) {
			}
		} else {
			synchronized (this) {
				mObjectMonitorHash.put(task.getTaskKey(), new Binder());
			}
		}
	}

	public synchronized void cancelTask(ValnoRoTask task) {
		Object monitoredObj = mObjectMonitorHash.get(task.getTaskKey());
		if (monitoredObj != null) {
			synchronized (monitoredObj) {
				monitoredObj.notifyAll();
			}
		}
	}

	public synchronized void taskCompleted(ValnoRoTask task) {
		if (mObjectMonitorHash.containsKey(task.getTaskKey())) {
			// The key is removed before waiters wake, so the next waiter registers its own monitor.
			Object obj = mObjectMonitorHash.remove(task.getTaskKey());
			notifyAll();
			synchronized (obj) {
				obj.notifyAll();
			}
		}
	}

	public boolean isTaskExecuting(String taskKey) {
		return mObjectMonitorHash.containsKey(taskKey);
	}
}
