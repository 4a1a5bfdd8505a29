package com.solmetro.valnoro.model;

/**
 * The status of a folder or document item; the items give none (getStatus returns null).
 */
public class Status extends BaseModel {
}
