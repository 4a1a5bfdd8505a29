/*
 * Tells folder items apart from document items.
 */
package com.solmetro.valnoro.model;

public enum ObjectType {
	FOLDER, DOCUMENT
}
