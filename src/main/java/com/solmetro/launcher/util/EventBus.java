package com.solmetro.launcher.util;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Topic based messages inside the launcher. A value posted on a topic reaches every observer
 * registered for that topic and the value's type, on the main thread.
 */
public final class EventBus {

    private static final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    public static <T> void register(Observer<T> observer, Class<T> type, String topic) {
        subscriptions.add(new Subscription<>(observer, type, topic));
    }

    public static <T> void subscribe(Observer<T> observer, Class<T> type, String topic) {
        register(observer, type, topic);
    }

    public static void unregister(Observer<?> observer) {
        for (Subscription<?> subscription : subscriptions) {
            if (subscription.observer == observer) {
                subscriptions.remove(subscription);
            }
        }
    }

    public static void post(Event event) {
        post(event, event.getName());
    }

    public static void publish(Object value, String topic) {
        post(value, topic);
    }

    public static void post(final Object value, final String topic) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(value, topic);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(value, topic);
                }
            });
        }
    }

    private static void deliver(Object value, String topic) {
        for (Subscription<?> subscription : subscriptions) {
            if (subscription.topic.equals(topic) && subscription.type.isInstance(value)) {
                subscription.notify(value);
            }
        }
    }

    public interface Observer<T> {
        void notifyObserver(T value);
    }

    public static class Event {
        private final String name;

        public Event(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static final class Subscription<T> {
        final Observer<T> observer;
        final Class<T> type;
        final String topic;

        Subscription(Observer<T> observer, Class<T> type, String topic) {
            this.observer = observer;
            this.type = type;
            this.topic = topic;
        }

        void notify(Object value) {
            observer.notifyObserver(type.cast(value));
        }
    }
}
