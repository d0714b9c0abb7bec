package net.melvivio.droidx3.web;

/** The pages the local server answers with; each names its page file in the app's assets. */
public enum ObjectName {
    ROOTING, MALWARE, ROOTED, CLEAN, DEFAULT, SCAN, ERROR
}
