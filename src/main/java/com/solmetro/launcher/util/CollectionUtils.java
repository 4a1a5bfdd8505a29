package com.solmetro.launcher.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <A, B> List<B> map(Collection<? extends A> source, Mapper<A, B> mapper) {
        List<B> result = new ArrayList<>(source.size());
        for (A item : source) {
            result.add(mapper.map(item));
        }
        return result;
    }

    /**
     * Appends every list of the collection, in its order, to target and returns target.
     */
    public static <T> List<T> flatten(Collection<List<T>> lists, List<T> target) {
        for (List<T> list : lists) {
            target.addAll(list);
        }
        return target;
    }

    /**
     * Removes from target what allowed does not hold; target keeps its order.
     */
    public static <T> void retainAll(List<T> target, List<T> allowed) {
        target.retainAll(allowed);
    }

    /**
     * Appends to target, in source order, the items of source that target lacks.
     */
    public static <T> void appendMissing(List<T> target, List<T> source) {
        for (T item : source) {
            if (!target.contains(item)) {
                target.add(item);
            }
        }
    }

    public static <K, V> Map<K, V> toMap(Collection<V> values, KeySelector<K, V> selector) {
        Map<K, V> result = new LinkedHashMap<>();
        for (V value : values) {
            result.put(selector.keyOf(value), value);
        }
        return result;
    }

    /**
     * Runs the action on every referent still alive and drops the cleared references.
     */
    public static <T> void forEachReference(List<WeakReference<T>> references, Action<T> action) {
        for (Iterator<WeakReference<T>> it = references.iterator(); it.hasNext(); ) {
            T item = it.next().get();
            if (item == null) {
                it.remove();
            } else {
                action.accept(item);
            }
        }
    }

    public interface Mapper<A, B> {
        B map(A item);
    }

    public interface KeySelector<K, V> {
        K keyOf(V value);
    }

    public interface Action<T> {
        void accept(T item);
    }
}
