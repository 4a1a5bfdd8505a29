package com.solmetro.valnoro.watchdoxtask;

import android.accounts.Account;

import com.solmetro.valnoro.executor.ValnoRoAPIManager;

/**
 * Common task state: the account, a cancel flag and a pause flag. The flags are volatile fields, set
 * from outside and polled by the task.
 */
public abstract class BaseValnoRoTask implements ValnoRoTask {

	private Account mAccount;
	protected final ValnoRoAPIManager mAPIManager;
	private volatile boolean isCancelled = false;
	private volatile boolean mPauseState = false;

	public BaseValnoRoTask(ValnoRoAPIManager APIManager, Account account) {
		mAPIManager = APIManager;
		mAccount = account;
	}

	/**
	 * The flag is set first so the task's own checks see it, then the API manager is asked to stop
	 * the request. Returns the manager's result.
	 */
	@Override
	public boolean cancel() {
		setCancelled(true);
		return mAPIManager.cancelRequestExecution();
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	protected Account getAccount() {
		return mAccount;
	}

	@Override
	public void pause() {
		mPauseState = true;

	}

	@Override
	public boolean isPaused() {
		return mPauseState;
	}

	@Override
	public void setPause(boolean isPaused) {
		mPauseState = isPaused;

	}

	@Override
	public String getEntityKey() {
		return null;
	}

	@Override
	public boolean isRelatedTo(String accountName, String entityKey) {
		return false;
	}

}
