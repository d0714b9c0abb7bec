/*
 * Supplies an int count on demand, the same shape as ObservableState.getCount.
 */
package net.melvivio.d3o.notification;

public interface CountProvider {
    int getCount();
}
