/*
 * Supplies a boolean flag on demand, the same shape as ObservableState.isEnabled.
 */
package net.melvivio.d3o.notification;

public interface FlagProvider {
    boolean isEnabled();
}
