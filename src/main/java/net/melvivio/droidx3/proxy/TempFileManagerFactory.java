/*
 * Makes temporary-file managers; each LocalHttpServer holds one such factory as its provider.
 */
package net.melvivio.droidx3.proxy;

public interface TempFileManagerFactory {
    TempFileManager create();
}
