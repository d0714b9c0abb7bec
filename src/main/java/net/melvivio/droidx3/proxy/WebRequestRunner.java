/*
 * Runs Result-producing tasks on a fixed pool of four threads and delivers each result through a
 * Handler. The main looper is used unless a handler is given. fetch builds such a task around
 * HttpsFetcher, prefixing the URL before the request.
 */
package net.melvivio.droidx3.proxy;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebRequestRunner {
    private static final String TAG = "WEB_SERVER+";
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebRequestRunner(NullMarker marker) {
        this();
    }

    private WebRequestRunner() {
    }

    public static WebRequestRunner getInstance() {
        // The shared instance comes from InstanceHolder. The public constructor only delegates to
        // the private one.
        return InstanceHolder.getInstance();
    }

    public void fetch(String url, ResultCallback<Boolean> callback) {
        fetch(url, callback, null);
    }

    public void fetch(String url) {
        fetch(url, null);
    }

    public void fetch(String url, ResultCallback<Boolean> callback, Handler runOn) {
        execute(() -> {
            HttpsFetcher httpsFetcher = new HttpsFetcher();
            StringBuilder sb = new StringBuilder();
            // A fresh HttpsFetcher is built for each call, and the decoded prefix is placed before
            // the caller's URL.
            return httpsFetcher.fetchUrl(sb.append(DroidXController.decodeText((Object) "")).append(url).toString());
        }, callback, runOn);
    }

    public <T> void execute(Callable<Result<T>> task, ResultCallback<T> callback, Handler runOn) {
        this.executor.execute(() -> {
            try {
                Result result = task.call();
                // With a null callback the task still runs and its result is dropped.
                if (callback != null) {
                    Handler handler = this.mainHandler;
                    if (runOn != null) {
                        handler = runOn;
                    }
                    // The callback runs on runOn if given, otherwise on the main thread, never on
                    // the pool thread.
                    handler.post(() -> {
                        callback.onResult(result);
                    });
                }
            } catch (Exception e) {
                // If the task throws, the callback is never called.
                e.printStackTrace();
            }
        });
    }
}
