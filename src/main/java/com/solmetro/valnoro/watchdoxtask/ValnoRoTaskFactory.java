/*
 * Defines integer codes for kinds of background task, and static methods that take either a task
 * or a type code together with stored string state.
 */
package com.solmetro.valnoro.watchdoxtask;

import android.accounts.Account;
import android.content.Context;

import java.util.List;

public class ValnoRoTaskFactory {
	/**
	 * Codes run from NONE at 0 to CACHE_WORKSPACE_STRUCTURE at 5.
	 */
	public interface ValnoRoTaskTypes {
		int NONE = 0;
		int CACHE_DOCUMENT = 1;
		int CACHE_FOLDER = 2;
		int OFFLINE_REQUEST = 3;
		int CACHE_FOLDER_STRUCTURE = 4;
		int CACHE_WORKSPACE_STRUCTURE = 5;
	}

	public static int getTypeForTask(ValnoRoTask task) {
		return -1;
	}

	public static ValnoRoTask createTask(Context context, Account account, int taskType, List<String> taskState,
			String appName) {
		return null;
	}
}
