/*
 * Hands out temporary files in a directory read from a system property when the pool is built. It
 * tracks each file it creates so that clear() can close them all at once.
 */
package net.melvivio.droidx3.proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DefaultResourcePool implements TempFileManager {
    private final List<TempFile> resources = new ArrayList();
    private final String tempDir = System.getProperty(HttpsFetcher.decodeString((Object) ""));

    @Override
    public TempFile createTempFile() throws Exception {
        TempFileSink temp = new TempFileSink(this.tempDir);
        // Every file created is kept here until clear() runs, so the pool owns closing it.
        this.resources.add(temp);
        return temp;
    }

    @Override
    public void clear() {
        for (TempFile file : this.resources) {
            try {
                // A failed close is logged and the loop goes on, so one bad file does not keep the
                // others open.
                file.close();
            } catch (Exception e) {
                LocalHttpServer.getInstance().log(Level.WARNING, HttpsFetcher.decodeString((Object) ""), e);
            }
        }
        this.resources.clear();
    }
}
