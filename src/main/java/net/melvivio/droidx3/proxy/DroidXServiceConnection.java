/*
 * Binds the DroidXWebManager to the remote scan service. On connect it wraps the binder, registers
 * the manager's callback, and sends actions 0 and 16 with settings copied from the manager. It
 * then records 32 as the last action code. On disconnect it unregisters the callback and resets
 * the manager's connection fields. All state lives in the manager and is reached through its
 * static accessors.
 */
package net.melvivio.droidx3.proxy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import net.melvivio.droidx3.aidl.DroidXActionInfoV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.manager.DroidXWebManager;

public class DroidXServiceConnection implements ServiceConnection {
    public final DroidXWebManager manager;

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        DXLog.LOGD(DroidXWebManager.getEmptyString(), new StringBuilder().insert(0, DroidXController.decodeText((Object) "")).append(name).toString());
        // The suppress-start flag is set before any remote call. The catch block clears it again
        // if setup fails.
        DroidXWebManager.setSuppressStart(this.manager, true);
        try {
            DroidXWebManager.setRemoteService(this.manager, IDroidX3RemoteV2.Stub.asInterface(iBinder));
            DroidXWebManager.getRemoteService(this.manager).registerCallback(DroidXWebManager.getRemoteCallback(this.manager));
            // The action info mirrors the manager's notification, log, intro, update-time and
            // remove-dialog settings. PUA search, detail scan and standalone mode are fixed off.
            DroidXActionInfoV2 actionInfo = new DroidXActionInfoV2();
            actionInfo.setNotification(DroidXWebManager.isNotificationUse(this.manager));
            actionInfo.setPUASearch(false);
            actionInfo.setLogView(DroidXWebManager.isLogView(this.manager));
            actionInfo.setIntroView(DroidXWebManager.isIntroView(this.manager));
            actionInfo.setUpdateMaxTime(DroidXWebManager.getUpdateMaxTime(this.manager));
            actionInfo.setDetailScanType(DroidXWebManager.DX_DETAIL_SCAN_NONE);
            actionInfo.setbDefaultRemoveDialogMode(DroidXWebManager.isDefaultRemoveDialogMode(this.manager));
            actionInfo.setStandaloneMode(false);
            actionInfo.setManagerVersion(DroidXWebManager.DROIDX_GOOGLEPLAY_MATCHING_BUILD_VERSION);

            // Both actions go out with the same action info, first code 0 and then code 16. The
            // last action code is set to 32 only after both succeed.
            DroidXWebManager.getRemoteService(this.manager).executeAction(DroidXWebManager.getPackageName(this.manager), 0, actionInfo);
            DroidXWebManager.getRemoteService(this.manager).executeAction(DroidXWebManager.getPackageName(this.manager), 16, actionInfo);

            DroidXWebManager.setLastActionCode(this.manager, 32);
            EventLogger.getInstance().log("", new Bundle());
        } catch (Exception e) {
            Log.e(new StringBuilder().insert(0, DroidXController.decodeText((Object) "")).append(DroidXWebManager.getEmptyString()).append(DroidXController.decodeText((Object) "")).toString(), new StringBuilder().insert(0,DroidXController.decodeText((Object) "")).append(e.getMessage()).toString());
            // On failure the remote reference and the suppress flag are reset, so the manager does
            // not keep a half-set-up service.
            DroidXWebManager.setRemoteService(this.manager,null);
            DroidXWebManager.setSuppressStart(this.manager,false);
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        try {
            DXLog.LOGD(DroidXWebManager.getEmptyString(), new StringBuilder().insert(0, DroidXController.decodeText((Object) "")).append(name).toString());
            EventLogger.getInstance().log(getClass().getSimpleName(), "");
            // The callback is unregistered only if a remote service is still held. It is null
            // after a failed connect.
            if (DroidXWebManager.getRemoteService(this.manager) != null) {
                DroidXWebManager.getRemoteService(this.manager).unregisterCallback(DroidXWebManager.getRemoteCallback(this.manager));
            }
        } catch (Exception e) {
            Log.d(DroidXController.decodeText((Object) ""), new StringBuilder().insert(0, "").append(DroidXWebManager.getEmptyString()).append(DroidXController.decodeText((Object) "")).append(e.getMessage()).toString());
            EventLogger.getInstance().log(getClass().getSimpleName(), new StringBuilder().insert(0, DroidXController.decodeText((Object) "")).append(e.getMessage()).toString());
        } finally {
            // The finally block resets the suppress flag, the running flag, the remote reference
            // and the last action code, even if unregistering throws.
            DroidXWebManager.setSuppressStart(this.manager,false);
            DroidXWebManager.setServiceRunning(this.manager,false);
            DroidXWebManager.setRemoteService(this.manager,null);
            DroidXWebManager.setLastActionCode(this.manager,0);
        }
    }

    /**
     * Does nothing and leaves the manager's fields as they are.
     */
    @Override // android.content.ServiceConnection
    public void onBindingDied(ComponentName name) {
    }

    /**
     * Also empty, so a null binding leaves the manager's fields unchanged.
     */
    @Override // android.content.ServiceConnection
    public void onNullBinding(ComponentName name) {
    }

    public DroidXServiceConnection(DroidXWebManager droidXWebManager) {
        this.manager = droidXWebManager;
    }
}
