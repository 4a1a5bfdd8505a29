/*
 * Empty model type that adds nothing to BaseModel.
 */
package com.solmetro.valnoro.model;

public class StrokedPathPoints extends BaseModel {

}
