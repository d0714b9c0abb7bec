/*
 * Runs each ClientHandler on its own daemon thread and keeps the handlers in a synchronized list,
 * so cancelAll can close every connection still in it. Handlers leave the list through remove.
 */
package net.melvivio.droidx3.proxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultTaskRunner implements TaskRunner {
    private final List<ClientHandler> tasks = Collections.synchronizedList(new ArrayList<ClientHandler>());
    private long taskCounter = 0L;

    @Override
    public void cancelAll() {
        // Iterates over a copy, so removals made while handlers close do not disturb the loop.
        for (ClientHandler task : new ArrayList<>(tasks))
            task.closeResources();
    }

    @Override
    public void submit(ClientHandler task) {
        taskCounter++;
        Thread thread = new Thread(task);
        // Daemon threads do not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.setName(
                new StringBuilder().insert(0, Result.decodeText(""))
                        .append(taskCounter)
                        .append(DroidXController.decodeText(""))
                        .toString()

        );
        // The task is added before start, so cancelAll can reach a handler as soon as its thread
        // runs.
        tasks.add(task);
        thread.start();
    }

    @Override
    public void remove(ClientHandler task) {
        tasks.remove(task);
    }

    public List<ClientHandler> getTasks() {
        return tasks;
    }
}
