package net.melvivio.d3o.engine;

import net.melvivio.droidx3.engine.bengine.BEngineHelper;

public class LookupThread extends Thread {
    public String input;
    public ThreadCallback<LookupThread> callback;
    private String result = null;

    public LookupThread(String url, ThreadCallback<LookupThread> callback) {
        this.input = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        result = BEngineHelper.fetchRemoteVersion(input);
        callback.notifyOfThreadComplete(this);
    }

    public String getResult() {
        return result;
    }
}
