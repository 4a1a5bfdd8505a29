package com.solmetro.launcher.network.queue;

/**
 * Decides whether a response is handed to its callback.
 */
public interface ResponseFilter<T> {
    boolean accept(T response);
}
