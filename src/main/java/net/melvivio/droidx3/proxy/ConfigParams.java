/*
 * Holds key/value pairs parsed from one request header and a list of LicenseKey entries to send
 * back. The constructor splits the header into segments, then splits each trimmed segment into a
 * pair. Iteration yields only the parsed keys, while writeTo emits only the added entries.
 */
package net.melvivio.droidx3.proxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigParams implements Iterable<String> {
    private final ArrayList<LicenseKey> entries = new ArrayList<>();
    public final LocalHttpServer server;
    private final HashMap<String, String> values;

    public void addEntry(String key) {
        // The default kind is used and validDays is -30, which goes to LicenseKey.computeExpiry.
        addEntry(key, HttpsFetcher.decodeString((Object) ""), -30);
    }

    public void addEntry(String key, String kind, int validDays) {
        this.entries.add(new LicenseKey(key, kind, LicenseKey.computeExpiry(validDays)));
    }

    public void addEntry(LicenseKey key) {
        this.entries.add(key);
    }

    public String getValue(String key) {
        return this.values.get(key);
    }

    public ConfigParams(LocalHttpServer server, Map<String, String> headers) {
        String config;
        this.server = server;
        this.values = new HashMap<>();
        if ((config = headers.get(Result.decodeText(""))) != null) {
            // Each segment is trimmed before it is split. Only segments that yield exactly two
            // pieces are stored, and a repeated key keeps its last value.
            for (String kv : config.split(HttpsFetcher.decodeString((Object) ""))) {
                String[] pair = kv.trim().split(Result.decodeText(""));
                if (pair.length == 2) {
                    this.values.put(pair[0], pair[1]);
                }
            }
        }
    }

    @Override
    public Iterator<String> iterator() {
        return this.values.keySet().iterator();
    }

    public void writeTo(HttpResponse w) {
        for (LicenseKey key : this.entries) {
            // Writes one line per added entry under the same name, in the order the entries were
            // added.
            w.write(Result.decodeText(""), key.toKeyString());
        }
    }
}
