/*
 * Handles a thread's uncaught exception by telling the library helper to stop the action with code
 * 0, but only while the engine state is scanning. In any other state, this handler does nothing.
 */
package net.melvivio.d3o.engine;

import net.melvivio.droidx3.common.DroidXState;
import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;
import net.melvivio.droidx3.provide.Const;

public class UncaughtScanHandler implements Thread.UncaughtExceptionHandler {
    public final BEngineLibraryHelper libraryHelper;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (DroidXState.getEngineState().equals(DroidXState.EngineState.ENGINE_STATE_SCAN)) {
            libraryHelper.setActionStop(0, Const.decodeString(""));
        }
    }

    public UncaughtScanHandler(BEngineLibraryHelper engineHelper) {
        this.libraryHelper = engineHelper;
    }
}
