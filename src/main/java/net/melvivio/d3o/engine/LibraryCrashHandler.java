/*
 * Uncaught-exception handler for a BEngineLibraryHelper. After an error log, it checks every stack
 * frame against one fixed method name. When none matches, it reports the crash as a ScanSession
 * with count -1 and progress 9 through BEngineLibraryHelper.dispatchTask, instead of as a
 * ScanReport.
 */
package net.melvivio.d3o.engine;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;
import net.melvivio.droidx3.provide.Const;

public class LibraryCrashHandler implements Thread.UncaughtExceptionHandler {
    public final BEngineLibraryHelper helper;

    public LibraryCrashHandler(BEngineLibraryHelper helper) {
        this.helper = helper;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        DXLog.LOGE(Const.decodeString(""), RootingResult.decryptString(""));
        StackTraceElement[] elements = e.getStackTrace();
        boolean check = false;
        // The loop does not stop at a match, so every method name in the trace is logged.
        for(StackTraceElement element : elements) {
            DXLog.LOGD(Const.decodeString(""), RootingResult.decryptString("") + element.getMethodName());
            if (element.getMethodName().equals(Const.decodeString(""))) {
                check = true;
            }
        }
        if (!check) {
            ScanSession session = new ScanSession(helper);
            ScanSession.setCount(session, -1);
            ScanSession.setProgress(session, 9);
            BEngineLibraryHelper.dispatchTask(helper, session);
        }
    }
}
