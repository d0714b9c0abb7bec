/*
 * Worker thread that fetches a remote version string for a URL through BEngineHelper and stores
 * it. It then passes itself to the callback so the caller can read getResult.
 */
package net.melvivio.d3o.engine;

import net.melvivio.droidx3.engine.bengine.BEngineHelper;

public class LookupThread extends Thread {
    public String url;
    public ThreadCallback<LookupThread> callback;
    /**
     * Null until run has stored the fetch result.
     */
    private String result = null;

    public LookupThread(String url, ThreadCallback<LookupThread> callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        result = BEngineHelper.fetchRemoteVersion(url);
        // The callback runs on this worker thread, not on the thread that started it.
        callback.notifyOfThreadComplete(this);
    }

    public String getResult() {
        return result;
    }
}
