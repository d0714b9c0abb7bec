/*
 * Supplies a text string on demand.
 */
package net.melvivio.d3o.notification;

public interface TextProvider {
    String getText();
}
