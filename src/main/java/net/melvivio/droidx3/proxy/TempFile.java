/*
 * One temporary file: a stream to write it, its name, and closing.
 */
package net.melvivio.droidx3.proxy;

import java.io.OutputStream;

public interface TempFile {

	OutputStream openOutputStream() throws Exception;

	String getName();

	void close() throws Exception;
}
