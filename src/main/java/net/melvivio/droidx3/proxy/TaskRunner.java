/*
 * Contract for starting, removing and closing ClientHandler tasks, implemented by
 * DefaultTaskRunner.
 */
package net.melvivio.droidx3.proxy;

public interface TaskRunner {
    void submit(ClientHandler task);

    void remove(ClientHandler task);

    void cancelAll();
}
