/*
 * Receives a list of items to put into order.
 */
package com.solmetro.launcher.ordering;

import java.util.List;

public interface OrderingConsumer<T> {
     void accept(List<T> ordered);
}
