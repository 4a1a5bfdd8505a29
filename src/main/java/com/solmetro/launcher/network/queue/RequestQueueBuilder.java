package com.solmetro.launcher.network.queue;

public class RequestQueueBuilder {
    private int capacity = Integer.MAX_VALUE;
    private ResponseFilter<?> filter;

    public static RequestQueueBuilder create() {
        return new RequestQueueBuilder();
    }

    public RequestQueueBuilder capacity(int capacity) {
        this.capacity = capacity;
        return this;
    }

    public RequestQueueBuilder filter(ResponseFilter<?> filter) {
        this.filter = filter;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> RequestQueue<T> build() {
        return new RequestQueue<>(capacity, (ResponseFilter<T>) filter);
    }
}
