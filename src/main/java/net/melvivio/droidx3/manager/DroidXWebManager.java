/*
 * Drives a bound remote scanning service from the client side. A single manager binds to the
 * service in its own package, and helper connection and callback objects reach its private state
 * through the static accessors. Once a remote interface has been stored, each action method sends
 * a numbered request with a DroidXActionInfoV2 and records a matching code in lastActionCode.
 * startService must succeed and the remote interface must be set before any action call reaches
 * the service. stopService unregisters the callback, unbinds and clears that state again.
 */
package net.melvivio.droidx3.manager;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import net.melvivio.droidx3.aidl.DroidXActionInfoV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.apk.StatusValues;
import net.melvivio.droidx3.common.IDroidXCallbackListenerV2;
import net.melvivio.droidx3.proxy.DroidXServiceConnection;
import net.melvivio.droidx3.proxy.DroidXRemoteCallback;
import net.melvivio.droidx3.proxy.Result;
import net.melvivio.droidx3.proxy.DroidXController;
import net.melvivio.droidx3.proxy.EventLogger;

public class DroidXWebManager {
    public static final int DX_DETAIL_SCAN_NONE = 1;
    public static final int DROIDX_GOOGLEPLAY_MATCHING_BUILD_VERSION = 1371;
    private static final String emptyString = "";
    private static final int actionGrantPermission = 43;
    /**
     * Static and shared by the whole process. The constructor fills it, and getInstance() treats a
     * null value as having no usable manager.
     */
    private static final AtomicReference<Context> appContext = new AtomicReference();
    private static DroidXWebManager instance = null;
    private final int actionCode0 = 0;
    private final int actionCode16 = 16;
    private final int actionCode17 = 17;
    private final int actionCode18 = 18;
    private final int actionCode26 = 26;
    private final int actionCode19 = 19;
    private final int actionCode21 = 21;
    private final int actionCode22 = 22;
    private final int actionCode23 = 23;
    private final int actionCode24 = 24;
    private final int actionCode25 = 25;
    private final int actionCode49 = 49;
    private final int actionCode32 = 32;
    private final int actionCode33 = 33;
    private final int actionCode35 = 35;
    private final int actionCode36 = 36;
    private final int actionCode37 = 37;
    private final int actionCode39 = 39;
    private final int actionCode40 = 40;
    private final int actionCode42 = 42;
    private final int actionCode38 = 38;
    private final int actionCode40Alt = 40;
    private final int actionCode41 = 41;
    private boolean suppressStart = false;
    private boolean serviceRunning = false;
    private boolean notificationUse = true;
    private boolean logView = true;
    private boolean introView = true;
    private int updateMaxTime = 5 * 1000;
    private boolean defaultRemoveDialogMode = true;
    /**
     * Starts at 0 and changes only after an action call returns without throwing, so it holds the
     * code for the last request that actually went out.
     */
    private int lastActionCode = actionCode0;
    private DroidXCallbackListenerV2 callbackListener = null;
    private String webLicense;
    private IDroidX3RemoteV2 remoteService = null;
    private String packageName;
    /**
     * Both helpers keep a reference to this manager. stopService unregisters this same callback
     * instance and unbinds this same connection, so these objects must not be replaced.
     */
    private final IDroidX3RemoteCallbackV2.Stub remoteCallback = new DroidXRemoteCallback(this);

    private final ServiceConnection serviceConnection = new DroidXServiceConnection(this);

    /**
     * webLicense starts as the package name and changes only through setWebLicense.
     */
    private DroidXWebManager(Context context) {
        appContext.set(context);
        this.packageName = context.getPackageName();
        this.webLicense = context.getPackageName();
    }

    // 서비스 연결 및 원격 콜백 클래스에서 사용하는 접근 메소드
    public static boolean isDefaultRemoveDialogMode(DroidXWebManager manager) {
        return manager.defaultRemoveDialogMode;
    }

    public static boolean isIntroView(DroidXWebManager manager) {
        return manager.introView;
    }

    public static int getUpdateMaxTime(DroidXWebManager manager) {
        return manager.updateMaxTime;
    }

    /**
     * Each static setter here returns the value it stored, so a caller can assign and use the
     * value in one expression.
     */
    public static int setLastActionCode(DroidXWebManager manager, int lastActionCode) {
        manager.lastActionCode = lastActionCode;
        return lastActionCode;
    }

    public static String getEmptyString() {
        return emptyString;
    }

    public static String getPackageName(DroidXWebManager manager) {
        return manager.packageName;
    }

    public static AtomicReference getAppContext() {
        return appContext;
    }

    public static IDroidX3RemoteCallbackV2.Stub getRemoteCallback(DroidXWebManager manager) {
        return manager.remoteCallback;
    }

    public static IDroidX3RemoteV2 getRemoteService(DroidXWebManager manager) {
        return manager.remoteService;
    }

    /**
     * Every action method calls through this field. Until it is set, those calls throw
     * NullPointerException, which their own catch blocks absorb.
     */
    public static IDroidX3RemoteV2 setRemoteService(DroidXWebManager manager, IDroidX3RemoteV2 remoteService) {
        manager.remoteService = remoteService;
        return remoteService;
    }

    public static DroidXCallbackListenerV2 getCallbackListener(DroidXWebManager manager) {
        return manager.callbackListener;
    }

    public static boolean isNotificationUse(DroidXWebManager manager) {
        return manager.notificationUse;
    }

    public static boolean setSuppressStart(DroidXWebManager manager, boolean suppressStart) {
        manager.suppressStart = suppressStart;
        return suppressStart;
    }

    public static int getLastActionCode(DroidXWebManager manager) {
        return manager.lastActionCode;
    }

    public static boolean isLogView(DroidXWebManager manager) {
        return manager.logView;
    }

    public static boolean setServiceRunning(DroidXWebManager manager, boolean serviceRunning) {
        manager.serviceRunning = serviceRunning;
        return serviceRunning;
    }

    /**
     * Only the first context is kept. A later call with another context returns the existing
     * manager unchanged.
     */
    public static DroidXWebManager getInstance(Context context) {
        if (instance == null) {
            instance = new DroidXWebManager(context);
        }
        return instance;
    }

    public static DroidXWebManager getInstance() {
        if (instance == null || appContext.get() == null) {
            return null;
        }
        return instance;
    }

    /**
     * 원격 서비스에 엔진 업데이트를 요청한다.
     */
    public void runUpdate(String userId) {
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(1371);
            // Unlike the other actions, the target string is a decoded prefix joined to userId
            // rather than the package name. Action 17 is recorded as 33.
            remoteService.executeAction(DroidXController.decodeText((Object) "") + userId, 17, actionInfo);
            lastActionCode = 33;
        } catch (Exception e) {
            // A null service means the failure came from calling before binding. That case is
            // logged at info level instead of printing a stack trace.
            if (remoteService == null) {
                Log.i(Result.decodeText(""), DroidXController.decodeText((Object) ""));
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * 악성코드 검사 실행
     */
    public void runMalwareScan() {
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(DROIDX_GOOGLEPLAY_MATCHING_BUILD_VERSION);
            // Action 19 is recorded as 35. A null service here only prints a stack trace.
            remoteService.executeAction(this.packageName, 19, actionInfo);
            lastActionCode = 35;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void runScanCancel() {
        try {
            // Sends no action info and leaves lastActionCode as it was.
            remoteService.executeAction(this.packageName, 22, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getGrantNotificationPermission() {
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            // Here the manager version field carries 43, the same value as the action code,
            // instead of the build version 1371.
            actionInfo.setManagerVersion(actionGrantPermission);
            remoteService.executeAction(this.packageName, actionGrantPermission, actionInfo);
            lastActionCode = actionGrantPermission;
        } catch (Exception e) {
            if (remoteService == null) {
                Log.i(Result.decodeText(""), DroidXController.decodeText((Object) ""));
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * 기본 안드로이드 기기 루팅 검사
     */
    @Deprecated
    public void runRootingScan() {
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(DROIDX_GOOGLEPLAY_MATCHING_BUILD_VERSION);
            // Action 26 is recorded as 42.
            remoteService.executeAction(packageName, 26, actionInfo);
            lastActionCode = 42;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 기본 안드로이드 기기 루팅 검사
     */
    public void runRootingCheck() {
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(DROIDX_GOOGLEPLAY_MATCHING_BUILD_VERSION);
            // Action 18 is recorded as 40.
            remoteService.executeAction(packageName, 18, actionInfo);
            lastActionCode = 40;
        } catch (Exception e) {
            if (remoteService == null) {
                Log.i(Result.decodeText(""), DroidXController.decodeText((Object) ""));
                // Only this action tells the listener about the unbound case, by passing -1 to
                // callbackUpdate, and only when a listener is set.
                if (callbackListener != null) callbackListener.callbackUpdate(-1);
            } else {
                e.printStackTrace();
            }
        }
    }

    @Deprecated
    public void getEngineVersion() {
        try {
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setManagerVersion(DROIDX_GOOGLEPLAY_MATCHING_BUILD_VERSION);
            // Action 21 is recorded as 41. The method returns nothing; it only sends the request.
            remoteService.executeAction(packageName, 21, actionInfo);
            lastActionCode = 41;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean chkProc() {
        // Both conditions are needed: serviceRunning reflects the bind result, while remoteService
        // is filled separately through setRemoteService.
        return serviceRunning && remoteService != null;
    }

    public boolean startService() {
        // When starting is suppressed, the call reports success without binding or logging
        // anything.
        if (suppressStart) return true;
        EventLogger.getInstance().logEvent("", new Bundle());
        // Drops an earlier binding first, so one manager never holds two bindings.
        if (serviceRunning) stopService();
        Intent intent = new Intent(IDroidX3RemoteV2.class.getName());
        Log.d(Result.decodeText(""), DroidXController.decodeText((Object) "") + webLicense);
        Log.d(Result.decodeText(""), DroidXController.decodeText((Object) "") + packageName);
        // The intent action is the remote interface's class name, and the package restriction
        // binds only to a service in the package captured at construction.
        intent.setPackage(packageName);
        boolean isBindSuccess = false;
        try {
            // Flag value 129 is 1 + 128, which is Context.BIND_AUTO_CREATE combined with
            // Context.BIND_ADJUST_WITH_ACTIVITY.
            isBindSuccess = appContext.get().bindService(intent, serviceConnection, 129);
        } catch (SecurityException ex) {
            isBindSuccess = false;
        } finally {
            // Runs whether bindService returned or threw SecurityException, so serviceRunning
            // always matches the bind outcome.
            serviceRunning = isBindSuccess;
        }
        // A failed bind still unbinds the connection, so it is not left registered with the
        // context.
        if(!isBindSuccess) {
            appContext.get().unbindService(serviceConnection);
        }
        return isBindSuccess;
    }

    public boolean stopService() {
        Log.d(Result.decodeText(""), DroidXController.decodeText((Object) "") + packageName + Result.decodeText("") + serviceRunning);
        try {
            // The callback is unregistered before unbinding, while the remote interface can still
            // be called.
            if (remoteService != null) {
                remoteService.unregisterCallback(remoteCallback);
            }
            if (appContext.get() != null) {
                appContext.get().unbindService(serviceConnection);
            }
        } catch (Exception e) {
            Log.e(DroidXController.decodeText((Object) ""), Result.decodeText("") + e.getMessage());
        } finally {
            // Runs even when unregistering or unbinding throws, so the manager always ends
            // disconnected and web mode is switched off.
            serviceRunning = false;
            StatusValues.bWebMode = false;
            remoteService = null;
        }
        // serviceRunning was just cleared in the finally block, so this always returns true.
        return !serviceRunning;
    }

    public void setDXCallbackListener(DroidXCallbackListenerV2 callbackListener) {
        // Passing null clears the listener; runRootingCheck checks for null before using it.
        this.callbackListener = callbackListener;
    }

    public void setWebLicense(boolean webMode, String webLicense) {
        // Sets a process-wide flag. stopService resets it to false, so after a stop this must be
        // called again to restore web mode.
        StatusValues.bWebMode = webMode;
        this.webLicense = webLicense;
    }

    public void setIntroView(boolean showIntroView) {
        this.introView = showIntroView;
    }

    public void setNotificationUse(boolean useNotification) {
        this.notificationUse = useNotification;
    }

    public void setLogView(boolean logView) {
        this.logView = logView;
    }

    public void setDefaultRemoveDialogMode(boolean defaultRemoveDialogMode) {
        this.defaultRemoveDialogMode = defaultRemoveDialogMode;
    }

    public void setUpdateMaxTime(int updateMaxTime) {
        // No range check is applied. The value is read by the helper classes through
        // getUpdateMaxTime.
        this.updateMaxTime = updateMaxTime;
    }

    /**
     * Extends the base listener with a callback for notification permission status; the
     * implementation is installed through setDXCallbackListener.
     */
    public interface DroidXCallbackListenerV2 extends IDroidXCallbackListenerV2 {
        /**
         * 알림 퍼미션 설정상태 알림 연동
         */
        void callbackNotificationPermissoinStatus(int status);

    }
}
