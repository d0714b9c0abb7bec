/*
 * Holds one client's record as public mutable fields with bean-style accessors, and ClientList
 * stores these objects keyed by the same string kept in domain. The removal mode starts as
 * UNDEFINED. RemovalDisplayMode.convertRemovalDisplayMode reads it together with useDefaultDlg:
 * UNDEFINED with useDefaultDlg true gives NOTIFICATION, and with false gives CUSTOM. The three
 * static helpers at the end only cast their argument to String.
 */
package net.melvivio.droidx3.apk;

import net.melvivio.droidx3.aidl.RemovalDisplayMode;

/** One connected client: a bound app (type 1) or a web site (type 0), keyed by its domain / package name. */
public class SiteObject {
    public String domain;
    public String appName;
    public long latestCheckTimeout;
    public boolean expired;
    public boolean useDefaultDlg;
    public int type;
    public int managerVersion;
    public boolean useNotification;
    /**
     * Starts as UNDEFINED; convertRemovalDisplayMode treats a null set here the same way as
     * UNDEFINED.
     */
    public RemovalDisplayMode removalDisplayMode = RemovalDisplayMode.UNDEFINED;

    public String getDomain() { return domain; }

    public void setDomain(String domain) { this.domain = domain; }

    public String getAppName() { return appName; }

    public void setAppName(String appName) { this.appName = appName; }

    public long getLatestCheckTimeout() { return latestCheckTimeout; }

    public void setLatestCheckTimeout(long latestCheckTimeout) { this.latestCheckTimeout = latestCheckTimeout; }

    public boolean isExpired() { return expired; }

    public void setExpired(boolean expired) { this.expired = expired; }

    public boolean isUseDefaultDlg() { return useDefaultDlg; }

    public void setUseDefaultDlg(boolean useDefaultDlg) { this.useDefaultDlg = useDefaultDlg; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getManagerVersion() { return managerVersion; }

    public void setManagerVersion(int managerVersion) { this.managerVersion = managerVersion; }

    /**
     * useNotification has a setter but no getter, so it can only be read through the public field.
     */
    public void setUseNotification(boolean useNotification) { this.useNotification = useNotification; }

    public RemovalDisplayMode getRemovalDisplayMode() { return removalDisplayMode; }

    public void setRemovalDisplayMode(RemovalDisplayMode removalDisplayMode) { this.removalDisplayMode = removalDisplayMode; }

    /** Stand where the code hid its strings: hand the given text back as it is and decode nothing. */
    public static String decode(Object text) {
        return (String) text;
    }

    /**
     * Same cast as decode: a String comes back as the same object and null as null, while any
     * other type throws ClassCastException.
     */
    public static String decodeString(Object text) {
        return (String) text;
    }

    public static String text(Object text) {
        return (String) text;
    }
}
