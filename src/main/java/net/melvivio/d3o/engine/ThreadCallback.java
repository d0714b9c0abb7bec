/*
 * Lets a finished worker thread pass itself back, as LookupThread does.
 */
package net.melvivio.d3o.engine;

public interface ThreadCallback<E extends Thread> {
    void notifyOfThreadComplete(E thread);
}
