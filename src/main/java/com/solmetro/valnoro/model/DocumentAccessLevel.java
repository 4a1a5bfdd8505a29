package com.solmetro.valnoro.model;

/**
 * types used to keep users of document
 *
 */
public enum DocumentAccessLevel {
	/**
	 * Separate from Consts.AccessLevel; the constant names differ, so values do not convert by
	 * name.
	 */
	FULL, 
	NONE,
	VIEWER, 
	TRACKING
}
