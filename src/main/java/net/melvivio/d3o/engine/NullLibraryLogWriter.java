package net.melvivio.d3o.engine;

import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;

public class NullLibraryLogWriter implements LogWriter
{
    public final BEngineLibraryHelper helper;

    public NullLibraryLogWriter(final BEngineLibraryHelper engineLibraryHelper) {
        helper = engineLibraryHelper;
    }

    /**
     * 로그를 기록하지 않는다.
     *
     * @param message message
     * @param id_bytes id_bytes
     * @param timestamp timestamp
     */
    @Override
    public void write(final String message, byte[] id_bytes, final long timestamp) {
    }
}
