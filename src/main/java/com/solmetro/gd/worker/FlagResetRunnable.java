package com.solmetro.gd.worker;

// Clears the owner's pending flag, then lets it run.
class FlagResetRunnable implements Runnable {
	FlagResetRunnable (DeferredTask owner) {
		_owner=owner;
	}
	
	@Override
	public void run() {
		// Cleared before execute, so the owner reads as not pending while it runs.
		_owner.posted =false;
		_owner.execute();
	}
	
	final DeferredTask _owner;

}
