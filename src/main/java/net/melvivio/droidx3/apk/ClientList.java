package net.melvivio.droidx3.apk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The connected clients (apps and web sites), keyed by domain / package name. Shared by the service and the web part. */
public class ClientList {
    private static final Map<String, SiteObject> sites = new LinkedHashMap<>();

    public static synchronized void addSite(String domain, SiteObject site) {
        sites.put(domain, site);
    }

    public static synchronized void replace(String domain, SiteObject site) {
        sites.put(domain, site);
    }

    public static synchronized SiteObject getSiteInfoFor(String domain) {
        return sites.get(domain);
    }

    public static synchronized boolean contain(String domain) {
        return sites.containsKey(domain);
    }

    public static synchronized void remove(String domain) {
        sites.remove(domain);
    }

    /** A copy: callers may replace or remove entries while they walk it. */
    public static synchronized List<SiteObject> getAll() {
        return new ArrayList<>(sites.values());
    }

    public static synchronized List<String> getDominAll() {
        return new ArrayList<>(sites.keySet());
    }

    /** Keeps only the given domains. */
    public static synchronized void retainAll(List<String> domains) {
        sites.keySet().retainAll(domains);
    }

    public static synchronized int sizeOfMap() {
        return sites.size();
    }

    public static synchronized void clear() {
        sites.clear();
    }
}
