package com.solmetro.launcher.network.queue;

/**
 * Bounds how many requests of one sender are in flight; responses pass its filter before they are
 * delivered.
 */
public class RequestQueue<T> {
    private final int capacity;
    private final ResponseFilter<T> filter;
    private int pending;

    RequestQueue(int capacity, ResponseFilter<T> filter) {
        this.capacity = capacity;
        this.filter = filter;
    }

    /**
     * Takes a request in, or refuses it when the queue is full.
     */
    public synchronized boolean offer() {
        if (pending >= capacity) {
            return false;
        }
        pending++;
        return true;
    }

    /**
     * A request ended with this response: true when it is to be delivered.
     */
    public boolean complete(T response) {
        synchronized (this) {
            pending--;
        }
        return filter == null || filter.accept(response);
    }
}
