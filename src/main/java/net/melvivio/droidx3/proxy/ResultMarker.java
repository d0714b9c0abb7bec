/*
 * Declares an empty class with no fields or methods.
 */
package net.melvivio.droidx3.proxy;

public class ResultMarker {
}
