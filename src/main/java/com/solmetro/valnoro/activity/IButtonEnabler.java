/*
 * Callbacks telling a listener that chips were added, removed or corrupted.
 */
package com.solmetro.valnoro.activity;

public interface IButtonEnabler {
	public void chipAdded();
	public void chipRemoved();
	public void chipsCorrupted();
}
