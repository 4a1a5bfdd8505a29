/*
 * Concrete TopLevelItem with no state of its own.
 */
package com.solmetro.valnoro.model;

public class SentItems extends TopLevelItem {

	public SentItems() {
		super();
	}

}
