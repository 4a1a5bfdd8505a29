/*
 * Marker type with no methods; AbsBaseAnnotation implements it, so every subclass does too.
 */
package com.solmetro.valnoro.model.annotations;

public interface Annotation {
}
