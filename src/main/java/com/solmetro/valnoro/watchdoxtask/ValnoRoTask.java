/*
 * Contract for a background unit of work: execute runs it and returns a ResultCode, cancel and the
 * pause methods control it, and getTaskStateForStorage produces a string list of the kind init
 * takes.
 */
package com.solmetro.valnoro.watchdoxtask;

import android.app.Notification;
import android.content.Context;

import com.solmetro.valnoro.common.ResultCode;

import java.util.List;

public interface ValnoRoTask {

	ResultCode execute(Context context, Notification notification);

	void init(Context context, List<String> taskState, String appName);

	List<String> getTaskStateForStorage();

	boolean cancel();

	String getNotificationTitle(Context context);

	String getNotificationLabel(Context context);

	void pause();

	void setPause(boolean isPaused);

	boolean isPaused();

	String getTaskKey();

	String getEntityKey();

	boolean isRelatedTo(String accountName, String entityKey);
}
