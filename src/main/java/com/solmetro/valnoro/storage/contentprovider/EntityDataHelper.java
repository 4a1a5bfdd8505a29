/*
 * Declares an empty helper class that defines no fields or methods.
 */
package com.solmetro.valnoro.storage.contentprovider;

public class EntityDataHelper {
}
