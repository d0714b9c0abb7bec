/*
 * Callback that receives the new on or off state as a boolean.
 */
package net.melvivio.d3o.engine;

public interface ToggleListener {
    void onToggle(boolean enabled);
}
