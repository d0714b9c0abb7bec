/*
 * Handles uncaught exceptions for a BEngineHelper. It logs an error, then walks the exception's
 * stack trace and logs each frame's method name. Unless some frame has one fixed method name, it
 * builds a ScanReport with type RootingResult.TYPE_ERROR_UNKNOWN and level 9 and dispatches it
 * through the helper.
 */
package net.melvivio.d3o.engine;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;

public class EngineCrashHandler implements Thread.UncaughtExceptionHandler {
    public final BEngineHelper helper;

    public EngineCrashHandler(BEngineHelper helper) {
        this.helper = helper;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        DXLog.LOGE(RootingResult.decryptString(""), RootingResult.decryptString(""));
        StackTraceElement[] elements = e.getStackTrace();
        // Set when any frame matches. A match suppresses the report entirely, but the loop still
        // runs to the end, so every frame is logged.
        boolean check = false;
        for (StackTraceElement element : elements) {
            DXLog.LOGD(RootingResult.decryptString(""), RootingResult.decryptString("") + element.getMethodName());
            if (element.getMethodName().equals(RootingResult.decryptString(""))) {
                check = true;
            }
        }
        if (!check) {
            ScanReport report = new ScanReport(helper);
            ScanReport.setType(report, RootingResult.TYPE_ERROR_UNKNOWN);
            ScanReport.setLevel(report, 9);
            BEngineHelper.dispatchTaskFor(helper, report);
        }
    }
}
