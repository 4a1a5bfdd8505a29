package com.solmetro.valnoro.pdf.model;

/**
 * Native PDF actions.
 */
public interface NativeAction {
}
