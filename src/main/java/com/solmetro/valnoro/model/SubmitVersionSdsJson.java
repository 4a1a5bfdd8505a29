/*
 * Final concrete form of SubmitVersionJson that adds no fields.
 */
package com.solmetro.valnoro.model;

public final class SubmitVersionSdsJson extends SubmitVersionJson {
}
