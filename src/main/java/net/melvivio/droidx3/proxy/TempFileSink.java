/*
 * A temp file created in a given directory, whose output stream is opened at construction.
 * openOutputStream returns that same stream on each call, and close shuts it and deletes the file,
 * throwing if deletion fails.
 */
package net.melvivio.droidx3.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TempFileSink implements TempFile {
    private final File tempFile;
    private final OutputStream stream;

    public TempFileSink(String tempDir) throws IOException {
        // createTempFile throws IllegalArgumentException for a prefix shorter than three
        // characters; the empty suffix adds no extension.
        tempFile = File.createTempFile(
                ApiEndpoints.xorDecode("")
                , "", new File(tempDir));
        stream = new FileOutputStream(tempFile);
    }

    @Override
    public void close() throws Exception {
        LocalHttpServer.closeQuietly(stream);

        if (!tempFile.delete()) {
            throw new Exception(Result.decodeText(""));
        }
    }

    @Override
    public String getName() {
        return tempFile.getAbsolutePath();
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        return stream;
    }
}
