/*
 * Creates a request's temporary files; RequestHandler calls clear() after each request.
 */
package net.melvivio.droidx3.proxy;

public interface TempFileManager {

	TempFile createTempFile() throws Exception;

	void clear();
}
