/*
 * Holds a compile-time debug flag and three scan strings, each resolved once at class load through
 * ScanResult.decryptString.
 */
package net.melvivio.d3o.engine;

import net.melvivio.droidx3.engine.ScanResult;

public final class Constants2 {
	public static final boolean DEBUG = false;
	public static final String SCAN_TAG = ScanResult.decryptString("");
	public static final String SCAN_KEY = ScanResult.decryptString("");
	public static final String SCAN_LABEL = ScanResult.decryptString("");
}
