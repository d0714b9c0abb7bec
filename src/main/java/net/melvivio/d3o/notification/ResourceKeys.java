/*
 * Final holder of string keys, decoded once when the class loads, plus a debug flag fixed at
 * false.
 */
package net.melvivio.d3o.notification;

import net.melvivio.droidx3.apk.SiteObject;

public final class ResourceKeys {
    public static final boolean debugFlag = false;
    public static final String nameKey = StringDecoder.decodeString("");
    public static final String typeKey = SiteObject.decodeString("");
    public static final String suffixKey = StringDecoder.decodeString("");
}
