/*
 * Build-time constants for this package: the version code, build type, application id, debug flag,
 * suffix and market flavor.
 */
package net.melvivio.droidx3.proxy;

public final class AppConstants {
    public static final int VERSION_CODE = 1795;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "net.melvivio.droidx3";
    public static final boolean DEBUG = false;
    public static final String SUFFIX = "";
    public static final String MARKET_FLAVOR = "googlePlayApp";
}
