/*
 * Same flow as EngineCrashHandler, without the opening error log. Each stack frame's method name
 * is logged at debug level. If no frame carries the fixed method name, an unknown-error ScanReport
 * is dispatched through the helper.
 */
package net.melvivio.d3o.engine;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.provide.Const;

public class HelperCrashHandler implements Thread.UncaughtExceptionHandler {
    public final BEngineHelper helper;

    public HelperCrashHandler(BEngineHelper helper) {
        this.helper = helper;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StackTraceElement[] elements = e.getStackTrace();
        boolean check = false;
        for(StackTraceElement element : elements) {
            DXLog.LOGD(Const.decodeString(""), ScanResult.decryptString("") + element.getMethodName());
            if (element.getMethodName().equals(Const.decodeString(""))) {
                check = true;
            }
        }
        if (!check) {
            ScanReport report = new ScanReport(helper);
            ScanReport.setType(report, RootingResult.TYPE_ERROR_UNKNOWN);
            // Level 11 here, against 9 in EngineCrashHandler, marks which handler produced the
            // report.
            ScanReport.setLevel(report, 11);
            BEngineHelper.dispatchTaskFor(helper, report);
        }
    }
}
