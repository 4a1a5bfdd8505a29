/*
 * Empty abstract base that the model and JSON classes extend.
 */
package com.solmetro.valnoro.model;

public abstract class BaseModel {

}
