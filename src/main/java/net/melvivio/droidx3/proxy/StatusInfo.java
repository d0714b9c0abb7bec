/*
 * A status carrying a numeric code and a message.
 */
package net.melvivio.droidx3.proxy;

public interface StatusInfo {
    int getCode();

    String getMessage();
}
