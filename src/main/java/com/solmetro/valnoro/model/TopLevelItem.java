/*
 * Abstract type with no members; SentItems extends it.
 */
package com.solmetro.valnoro.model;

public abstract class TopLevelItem {

}
