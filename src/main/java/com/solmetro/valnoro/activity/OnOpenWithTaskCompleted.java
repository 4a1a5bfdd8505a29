package com.solmetro.valnoro.activity;

/**
 * Told by OpenWithHelper when a document has been handed to another app.
 */
public interface OnOpenWithTaskCompleted {
    void onOpenWithTaskCompleted();
}
