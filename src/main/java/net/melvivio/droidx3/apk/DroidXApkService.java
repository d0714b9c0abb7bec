/*
 * Runs as an Android service that client apps bind to through the IDroidX3RemoteV2 binder: each
 * client registers a callback, is recorded as a SiteObject in ClientList, and sends numbered
 * action requests. The binder thread only turns each request into a Bundle carrying an internal
 * action code and posts it to ServiceHandler, which runs every request in order on one background
 * thread and drives the BEngineHelper engine for initialisation, pattern update, rooting checks
 * and malware scans. Engine results come back through EngineResultHelperObserver, which keeps
 * active-state flags, fills the GlobalValues malware stores, shows notifications and broadcasts
 * result codes or result maps to the matching registered callbacks. Requests that reach the engine
 * while it is busy with other work are put in a queue and posted again after a completion.
 * onCreate must finish before any request arrives, since it builds the handler threads, engine and
 * policy that every later path uses.
 */
package net.melvivio.droidx3.apk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;

import net.melvivio.d3o.ap.ArgumentKeyLookupA;
import net.melvivio.d3o.ap.ApiScanKeyLookup;
import net.melvivio.d3o.notification.NotificationInfo;
import net.melvivio.d3o.notification.ChannelInfo;
import net.melvivio.d3o.ap.ObfuscatedStrings;
import net.melvivio.d3o.ap.LogStrings;
import net.melvivio.d3o.ap.PermissionCheck;
import net.melvivio.droidx3.PENDING_DEST_TYPE;
import net.melvivio.droidx3.activity.CheckPermissionActivity;
import net.melvivio.droidx3.activity.NewScanResultNotificationActivity;
import net.melvivio.droidx3.aidl.DroidXActionInfoV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.aidl.RemovalDisplayMode;
import net.melvivio.droidx3.apk.moduleinterface.ApkServiceCallbackController;
import net.melvivio.droidx3.common.CommonPolicy;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.common.ResourceConstants;
import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.IEngineHelper;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.extension.FirebaseBundleExtensionKt;
import net.melvivio.droidx3.firebase.FirebaseHelper;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.notification.NotificationUtil;
import net.melvivio.droidx3.receiver.PackageInstallReceiver;
import net.melvivio.droidx3.receiver.SDCardMountedReceiver;
import net.melvivio.droidx3.activity.NotificationServiceInfoActivity;
import net.melvivio.droidx3.ui.dialog.RemoveFileDialog;

/**
 * Lifecycle order matters here: onCreate builds the threads, engine, policy and (outside
 * standalone mode) the foreground notification, and onDestroy tears all of them down and then ends
 * the process, so every static field below is lost with it.
 */
public class DroidXApkService extends Service {
    private final String TAG = "";
    /**
     * Manager-version threshold that picks the update path: a client reporting 1617 gets internal
     * action 2 (policy load), while 1618 or higher gets action 9 (license policy, then straight
     * into the policy-result step).
     */
    private static final int mSplitVersion = 1618;

    public final static int SDK_INT_33 = 33;
    public static final int SDK_INT_31 = 31;

    //sPackageName
    private static final String DROIDX_PACKAGENAME = ObfuscatedStrings.decode("");
    private static final String DROIDX_3_B2B_APP_PACKAGENAME = ObfuscatedStrings.decode("");

    //Set Action DX_ACTION_* : switch
    private final int DX_ACTION_SET_INFOS = 0;
    /**
     * Request codes that clients pass to executeAction; most are translated into a different
     * internal handler code before posting, for example 0x10 becomes 1, 0x13 becomes 17 and 0x14
     * becomes 18, so the two numbering schemes must not be mixed when adding cases.
     */
    private final int DX_ACTION_RUN_INIT = 0x10;
    private final int DX_ACTION_RUN_UPDATE = 0x11;
    private final int DX_ACTION_RUN_ROOTING_CHECK = 0x12;
    private final int DX_ACTION_RUN_ROOTING_SCAN = 0x1a;
    private final int DX_ACTION_RUN_MALWARE_SCAN = 0x13;
    private final int DX_ACTION_RUN_SDCARD_FULL_SCAN = 0x14;
    private final int DX_ACTION_RUN_CURRENT_ENGINE_VERSION = 0x15;
    private final int DX_ACTION_RUN_SCAN_CANCEL = 0x16;
    private final int DX_ACTION_RUN_REGISTER_RECEIVER = 0x17;
    private final int DX_ACTION_RUN_UNREGISTER_RECEIVER = 0x18;
    private final int DX_ACTION_RUN_SET_PUA_SEARCH = 0x19;

    /**
     * Public request codes; 43 and 44 are also posted unchanged as internal handler codes, so
     * ServiceHandler has cases with these same values.
     */
    public static final int DX_ACTION_GET_PERMISSION = 43;   //입력한 패키지에 connected process가 관련 권한을 가지고 있는지 확인 후 결과값을 callback event로 전송한다.
    public static final int DX_ACTION_RUN_PERMISSION = 44;
    /**
     * 48 and 49 open the scan-result activity directly from the binder thread, with remove type
     * true for 48 and false for 49, without going through ServiceHandler.
     */
    public static final int DX_ACTION_MOVE_TO_MALWARE_DELETE = 48;
    public static final int DX_ACTION_MOVE_TO_MALWARE_DELETE_REAL_TIME = 49;

    //Callback event for client
    private final int DX_ACTION_GET_INIT = 0x20;
    /**
     * Event codes sent back to clients through callbackAction, callbackActionMap or
     * callbackActionStr; the client decides what each means by this number together with the
     * return code or payload.
     */
    private final int DX_ACTION_GET_UPDATE = 0x21;
    private final int DX_ACTION_GET_MALWARE = 0x23;
    private final int DX_ACTION_GET_DETAIL_MALWARE = 0x24;
    private final int DX_ACTION_GET_REALTIME_MALWARE = 0x25;
    private final int DX_ACTION_GET_BREVENT_SCAN_MALWARE = 0x27;
    private final int DX_ACTION_GET_ROOT_EXTEND = 0x28;
    private final int DX_ACTION_GET_ROOT_SCAN = 0x2a;
    private final int DX_ACTION_REMAIN_SCAN_THREAT = 0x2c;
    private final int DX_ACTION_REMAIN_REALTIME_THREAT = 0x2d;
    private final int DX_ACTION_GET_UPDATE_PROGRESS = 0x26;
    private final int DX_ACTION_GET_MEASURE_UPDATE_ENGINE = 0x28;
    private final int DX_ACTION_GET_CURRENT_ENGINE_VERSION = 0x29;

    /**
     * Created in onCreate; getPolicyExpired(packageName) is consulted before most scan, rooting
     * and update work, and an expired package gets an immediate reply instead of engine work.
     */
    private CommonPolicy mPolicy = null;
    /**
     * Gate for the update flow: the policy-result case only reports or starts an engine update
     * while this is true, and it is cleared whenever a final update result is sent or the request
     * is queued.
     */
    private boolean mUpdateCheck = false;
    /**
     * Requests deferred while the engine is busy, as (internal action, package) pairs;
     * setQueueAction skips a pair already present and runQueueAction drains the queue by posting
     * each pair again.
     */
    private final LinkedBlockingQueue<Pair<Integer, String>> mScanQueueMap = new LinkedBlockingQueue<>();

    /**
     * Created in onCreate on mWaitHandlerThread; it holds back storage-dependent scans until the
     * static permission-check flag turns true, polling every 500 ms.
     */
    private Handler mWaitCheckStoragePermissionHandler;
    private Handler mWaitCheckNotiPermissionHandler;
    private HandlerThread mWaitHandlerThread;

    /**
     * Looper thread behind mServiceHandler; because every request goes through this one thread,
     * the ServiceHandler cases never run at the same time as each other.
     */
    private HandlerThread mServiceHandlerThread;
    private ServiceHandler mServiceHandler = null;
    private IEngineHelper mEngine = null;
    private boolean mNotificationUse = false;
    private FirebaseCrashlytics mFirebaseCrashlytics;

    /**
     * Static so setPermissionCheckComplete and isPermissionCheckComplete can be used without a
     * service reference; the SD-card scan request clears it before launching the permission
     * activity and the wait handler keeps polling until it is true.
     */
    private static boolean mPermissionCheckComplete = false;
    /**
     * Static receivers created once by receiverInit and set back to null by receiverClose, so a
     * second receiverClose call does nothing.
     */
    private static BroadcastReceiver mPackageReceiver = null;
    private static BroadcastReceiver mSdcardMountedReceiver = null;
    /**
     * Holds the result of the most recent register or unregister call, not the number of bound
     * clients; unregisterCallback always sets it to false.
     */
    private static boolean mBoundService = false;

    /**
     * Every registered client callback; each broadcast in this class wraps getBroadcastItem calls
     * between beginBroadcast and finishBroadcast.
     */
    private final RemoteCallbackListWithDiedCB<IDroidX3RemoteCallbackV2> mCallbacksV2 = new RemoteCallbackListWithDiedCB<>();
    /**
     * The last realtime scan action (64, 65 or 68) passed to malwareScan; onSingleScanComplete
     * reads it alongside the observer's own iScanType to pick the realtime branch.
     */
    private int mRealtimeScanType;

    /**
     * Keeps ClientList in step with the callback list: unregistering a callback removes that
     * client's site entry, and a dead callback triggers pruning of ClientList to the sites that
     * still have a live callback behind them.
     */
    private final class RemoteCallbackListWithDiedCB<E extends IInterface> extends RemoteCallbackList<E>{
        @Override
        public boolean unregister(E callback) {
            // getPackageName is a binder call into the client and can throw when the client
            // process is gone; those failures are only logged and the call still reaches
            // super.unregister, so the callback entry is always removed.
            if(callback != null && callback instanceof IDroidX3RemoteCallbackV2){
                try{
                    String wPackageName = ((IDroidX3RemoteCallbackV2)callback).getPackageName();
                    DXLog.LOGT(TAG, LogStrings.decode("") + wPackageName);
                    // The site is removed only if one was recorded, since registerCallback skips
                    // the site entry for some clients and in standalone mode.
                    if(ClientList.getSiteInfoFor(wPackageName) != null)
                        ClientList.remove(wPackageName);
                }catch (RemoteException wRemote){
                    DXLog.LOGT(TAG, SiteObject.decode("") + wRemote.getMessage());
                }catch (NullPointerException wNULL){
                    DXLog.LOGI(TAG, LogStrings.decode("") + wNULL.getMessage());
                }
            }
            return super.unregister(callback);
        }

        /**
         * Collects the domains of all sites that are still backed by a registered callback and
         * then hands that list to ClientList.retainAll; a site with no live callback is not in the
         * list.
         */
        private void removeRegisteredSiteList(){
            List<String> wPackageList = new ArrayList<String>();
            // beginBroadcast throws IllegalStateException if another broadcast is already open on
            // this list; onCallbackDied catches that case.
            beginBroadcast();
            int mCallbackCount = getRegisteredCallbackCount();
            DXLog.LOGT(SiteObject.decode(""), LogStrings.decode("") + mCallbackCount);
            for(int i = 0 ; i < mCallbackCount ; i++){
                try {
                    String wPackageName = ((IDroidX3RemoteCallbackV2)getBroadcastItem(i)).getPackageName();

                    // The API 24+ branch uses a forEach lambda and the older branch a plain loop,
                    // with the same matching rule in both.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ClientList.getAll().forEach(r -> {
                            try {
                                // When the callback's package equals the decoded special name,
                                // every site of type 0 is kept; otherwise only the site whose
                                // domain equals the callback's package is kept. Sites created by
                                // registerCallback have type 1, so they survive only through their
                                // own callback.
                                if (wPackageName.equals(LogStrings.decode(""))) {
                                    if (r.getType() == 0)
                                        wPackageList.add(r.getDomain());
                                } else {
                                    if (wPackageName.equals(r.getDomain()))
                                        wPackageList.add(r.getDomain());
                                }
                            } catch (Exception wE) {
                                DXLog.LOGE(TAG, SiteObject.decode("") + wE.getLocalizedMessage());
                            }
                        });
                    }else {
                        List<SiteObject> siteObjects = ClientList.getAll();
                        for (SiteObject siteObject : siteObjects) {
                            try {
                                if (wPackageName.equals(SiteObject.decode(""))) {
                                    if (siteObject.getType() == 0)
                                        wPackageList.add(siteObject.getDomain());
                                } else {
                                    if (wPackageName.equals(siteObject.getDomain()))
                                        wPackageList.add(siteObject.getDomain());
                                }

                            } catch (Exception wE) {
                                DXLog.LOGE(TAG, LogStrings.decode("")  + wE.getLocalizedMessage());
                            }
                        }
                    }
                } catch (RemoteException wRemote){
                    DXLog.LOGE(TAG, SiteObject.decode(""));
                }
            }
            // retainAll runs while the broadcast is still open; finishBroadcast follows so the
            // next beginBroadcast does not throw.
            ClientList.retainAll(wPackageList);
            finishBroadcast();
        }

        /**
         * Called by RemoteCallbackList when a client's binder dies; the pruning runs before super
         * so the ClientList is trimmed even if the inner broadcast fails partway, and an already
         * open broadcast shows up as the caught IllegalStateException.
         */
        @Override
        public void onCallbackDied(E callback) {
            try{
                DXLog.LOGT(LogStrings.decode(""), SiteObject.decode(""));
                removeRegisteredSiteList();
            } catch (NullPointerException wNULL) {
                DXLog.LOGT(TAG, LogStrings.decode(""));
            }
            catch (IllegalStateException wState){
                DXLog.LOGT(TAG, SiteObject.decode(""));
            }
            super.onCallbackDied(callback);
        }
    }

    private final IDroidX3RemoteV2.Stub mBinderV2 = new IDroidX3RemoteV2.Stub() {
        @Override
        public boolean registerCallback(IDroidX3RemoteCallbackV2 cb) throws RemoteException {

            int wCount = mCallbacksV2.beginBroadcast();
            for(int i = 0 ; i < wCount ; i++){
                try {
                    if ( cb.getPackageName().equals(mCallbacksV2.getBroadcastItem(i).getPackageName())){
                        // finishBroadcast must run before the early return, or the next
                        // beginBroadcast on this list would throw IllegalStateException.
                        mCallbacksV2.finishBroadcast();
                        return false;
                    }
                }catch (RemoteException wRemote){
                    DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + wRemote);
                }
            }
            mCallbacksV2.finishBroadcast();

            if(cb != null){
                // RemoteCallbackList.register returns false when the same binder is already
                // registered or the list has been killed, so no site entry is created in those
                // cases.
                mBoundService = mCallbacksV2.register(cb);
                if(mBoundService){
                    // Outside standalone mode and for any package other than the decoded special
                    // name, a site of type 1 is recorded with timeout 0 and not expired, using the
                    // app label from PackageManager, or null when the package cannot be found.
                    if(!cb.getPackageName().equals(SiteObject.decode("")) && !GlobalValues.getStandaloneMode()) {
                        DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + cb.getPackageName());
                        SiteObject site = new SiteObject();
                        site.setDomain(cb.getPackageName());
                        site.setLatestCheckTimeout(0L);
                        site.setExpired(false);
                        site.setType(1);
                        PackageManager pm = getPackageManager();
                        try {
                            site.setAppName(pm.getApplicationInfo(cb.getPackageName(), PackageManager.GET_META_DATA).loadLabel(pm).toString());
                        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                            site.setAppName(null);
                        }

                        // Keyed by the callback's package name, the same key that
                        // executeActionParserV2 and the observers use with getSiteInfoFor.
                        ClientList.addSite(site.getDomain(), site);
                    }
                } else {
                    DXLog.LOGD(TAG, SiteObject.decode(""));
                }
            }
            return mBoundService;
        }

        @Override
        public boolean unregisterCallback(IDroidX3RemoteCallbackV2 cb) throws RemoteException {
            if(cb != null){
                try{
                    String wPackageName = cb.getPackageName();
                    mCallbacksV2.unregister(cb);
                    if(mEngine != null)
                        mEngine.removeObserver(wPackageName);
                } catch (DeadObjectException wDead){
                    DXLog.LOGI(SiteObject.decode(""), ObfuscatedStrings.decode(""));
                    removeRegisteredSiteList();
                }
            }
            mBoundService = false;
            DXLog.LOGT(TAG, SiteObject.decode(""));
            return mBoundService;
        }

        @Override
        public void executeAction(String packageName, int action, DroidXActionInfoV2 actionInfo) throws RemoteException {
            DXLog.LOGT(TAG,
                    ObfuscatedStrings.decode("") + ObfuscatedStrings.ApkActionConst.fromCode(action).name());
            executeActionParserV2(packageName, action, actionInfo);
        }

        @Override
        public boolean isUninstalledPackage(String packageName) {
            return getPackageInfo(packageName) == null;
        }
    };

    /**
     * Reassigned with a fresh Bundle before each analytics event, both here and in ServiceHandler
     * and the observer.
     */
    private Bundle analyticsBundle;
    /**
     * Each case either changes settings directly or packs DX_INVOKE (the requesting package) and
     * an internal DX_ACTION code into a Bundle for ServiceHandler. A null actionInfo leaves the
     * manager version at 0, which sends update requests down the older path.
     */
    private void executeActionParserV2(String packageName, int action, DroidXActionInfoV2 actionInfo){
        int wMangerVersion = 0;
        if (actionInfo != null)
            wMangerVersion = actionInfo.getManagerVersion();
        DXLog.LOGD(TAG, ObfuscatedStrings.decode("") + wMangerVersion);

        DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + ObfuscatedStrings.ApkActionConst.fromCode(action).toString() + ObfuscatedStrings.decode("") + packageName);

        analyticsBundle = new Bundle();
        FirebaseBundleExtensionKt.putPackageAndManagerVersion(analyticsBundle, packageName, wMangerVersion);

        switch(action) {
            // Client settings are copied into GlobalValues, which all clients share, so the last
            // client to send them wins; the log-view flag is only ever turned on here, never off.
            case DX_ACTION_SET_INFOS:
                if(actionInfo != null) {
                    mNotificationUse = actionInfo.isNotification();
                    GlobalValues.setPUASearch(actionInfo.isPUASearch());
                    if(!GlobalValues.getDXLogView())
                        GlobalValues.setDXLogView(actionInfo.isLogView());
                    GlobalValues.setIntroView(actionInfo.isIntroView());
                    GlobalValues.setUpdateMaxTime(actionInfo.getUpdateMaxTime());
                    GlobalValues.setbDefaultRemoveDialogMode(actionInfo.isbDefaultRemoveDialogMode());
                    GlobalValues.setStandaloneMode(actionInfo.isStandaloneMode());
                    // Per-client copies of the settings go into the client's site record, which
                    // later decides the removal display mode for that client's results.
                    SiteObject wSite = ClientList.getSiteInfoFor(packageName);
                    if(wSite != null) {
                        wSite.setUseDefaultDlg(actionInfo.isbDefaultRemoveDialogMode());
                        wSite.setManagerVersion(wMangerVersion);
                        wSite.setUseNotification(actionInfo.isNotification());
                        // Managers at version 1741 or below only send a boolean, mapped to
                        // NOTIFICATION when true and CUSTOM when false; newer managers send the
                        // mode value, converted with RemovalDisplayMode.fromValue.
                        if(wMangerVersion <= 1741){
                            if(actionInfo.isbDefaultRemoveDialogMode())
                                wSite.setRemovalDisplayMode(RemovalDisplayMode.NOTIFICATION);
                            else
                                wSite.setRemovalDisplayMode(RemovalDisplayMode.CUSTOM);
                        } else {
                            int wRemovalMode = actionInfo.getRemovalDisplayMode();
                            wSite.setRemovalDisplayMode(RemovalDisplayMode.fromValue(wRemovalMode));
                        }
                        // The updated site replaces the stored entry under the same package key.
                        ClientList.replace(packageName, wSite);
                    }

                    // The value sent with the analytics event is true when the app is not exempt
                    // from battery optimizations; below API 23 it stays false.
                    boolean wIgnoringBatteryOptimizations = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PowerManager powerManager = (PowerManager) getSystemService(ObfuscatedStrings.decode(""));
                        wIgnoringBatteryOptimizations = !powerManager.isIgnoringBatteryOptimizations(getPackageName());
                    }

                    FirebaseBundleExtensionKt.putDroidXActionInfoV2(analyticsBundle, actionInfo, wIgnoringBatteryOptimizations);
                    FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);
                }
                break;
            // Maps to internal action 66, which only starts the notification and receivers in
            // standalone mode.
            case DX_ACTION_RUN_REGISTER_RECEIVER:
            {
                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, 66);
                ServiceSendMessage(msgData);
            }

                break;
            // Maps to internal action 67, which only stops the notification and receivers in
            // standalone mode.
            case DX_ACTION_RUN_UNREGISTER_RECEIVER:
            {
                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, 67);
                ServiceSendMessage(msgData);
            }

                break;
            // Only updates the shared PUA flag; it changes which detections onSingleScanComplete
            // and setMalwareStore keep from later scans.
            case DX_ACTION_RUN_SET_PUA_SEARCH:
            {
                if(actionInfo != null)
                    GlobalValues.setPUASearch(actionInfo.isPUASearch());
                DXLog.LOGD(TAG, ObfuscatedStrings.decode("") + GlobalValues.getPUASearch());
            }

                break;
            // Internal action 1 registers an engine observer for this package; the init result
            // later comes back as internal action 8.
            case DX_ACTION_RUN_INIT:
            {
                DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, 1);
                ServiceSendMessage(msgData);
            }

                break;
            case DX_ACTION_RUN_UPDATE:
            {
                DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                // Example: a manager version of 0 (null actionInfo) or 1617 posts action 2; 1618
                // and above posts action 9.
                if (wMangerVersion < mSplitVersion)
                    msgData.putInt(Constants.DX_ACTION, 2);
                else {
                    DXLog.LOGT(TAG, ObfuscatedStrings.decode(""));
                    msgData.putInt(Constants.DX_ACTION, 9);
                }

                FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                ServiceSendMessage(msgData);
            }

                break;
            // Internal action 16 runs the rooting check unless the policy for the package is
            // expired.
            case DX_ACTION_RUN_ROOTING_CHECK:
            {
                DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, 16);

                FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                ServiceSendMessage(msgData);
            }

                break;
            // The client's remove-dialog choice is copied into the shared GlobalValues flag before
            // the scan, because the expired-policy reply and the storage wait handler read that
            // global flag; for the service's own package without a site it is forced to false.
            case DX_ACTION_RUN_MALWARE_SCAN:
            {
                DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                SiteObject wSite = ClientList.getSiteInfoFor(packageName);
                if(wSite != null){
                    GlobalValues.setbDefaultRemoveDialogMode(wSite.isUseDefaultDlg());
                } else {
                    if (packageName.equals(getPackageName()))
                        GlobalValues.setbDefaultRemoveDialogMode(false);
                }

                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, 17);
                FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                ServiceSendMessage(msgData);
            }

                break;
            // Internal action 26 runs the rooting scan unless the policy for the package is
            // expired.
            case DX_ACTION_RUN_ROOTING_SCAN:
            {
                DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, 26);

                FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                ServiceSendMessage(msgData);
            }
                break;
            // On API 23+ storage access is checked first; without it the permission flag is
            // cleared and CheckPermissionActivity is started. Action 18 is posted in every case,
            // and its path waits on the permission flag before scanning.
            case DX_ACTION_RUN_SDCARD_FULL_SCAN:
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode(""));

                    Bundle msgData = new Bundle();
                    msgData.putString(Constants.DX_INVOKE, packageName);
                    // This bundle only travels to the permission activity as extras and names
                    // action 17, not the 18 posted below.
                    msgData.putInt(Constants.DX_ACTION, 17);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // On API 30+ all-files access (isExternalStorageManager) is the test; API
                        // 23 to 29 checks a runtime permission, skipped in standalone mode; below
                        // API 23 the flag is set at once.
                        int ret = Environment.isExternalStorageManager() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                        if (ret != PackageManager.PERMISSION_GRANTED) {
                            setPermissionCheckComplete(false);

                            Intent intent = new Intent(DroidXApkService.this, CheckPermissionActivity.class);
                            // NEW_TASK is required to start an activity from a service context;
                            // CLEAR_TASK and EXCLUDE_FROM_RECENTS keep the permission screen out
                            // of an existing task and the recents list.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setAction(ObfuscatedStrings.decode(""));
                            intent.putExtras(msgData);
                            startActivity(intent);
                        } else {
                            setPermissionCheckComplete(true);
                        }
                    } else {
                        if (GlobalValues.getStandaloneMode() || checkSelfPermission(ObfuscatedStrings.decode("")) == PackageManager.PERMISSION_GRANTED) {
                            setPermissionCheckComplete(true);
                        } else {
                            setPermissionCheckComplete(false);
                            Intent intent = new Intent(DroidXApkService.this, CheckPermissionActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setAction(ObfuscatedStrings.decode(""));
                            intent.putExtras(msgData);
                            startActivity(intent);
                        }
                    }
                } else {
                    setPermissionCheckComplete(true);
                }

                FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, 18);
                ServiceSendMessage(msgData);
            }
                break;
            // Internal action 6 replies with the engine's local and server pattern versions as one
            // string.
            case DX_ACTION_RUN_CURRENT_ENGINE_VERSION:
            {
                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, 6);
                ServiceSendMessage(msgData);
            }

                break;
            // Internal action 20 stops whatever the engine is running through actionStop.
            case DX_ACTION_RUN_SCAN_CANCEL:
            {
                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, 20);
                ServiceSendMessage(msgData);
            }

                break;
            // Declared without braces, so this msgData variable is also in scope for the next
            // case, which assigns a fresh Bundle to it.
            case DX_ACTION_GET_PERMISSION:
                DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                Bundle msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, DX_ACTION_GET_PERMISSION);
                ServiceSendMessage(msgData);
                break;
            // Reports the current notification permission state without showing any screen.
            case DX_ACTION_RUN_PERMISSION:
                DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                msgData = new Bundle();
                msgData.putString(Constants.DX_INVOKE, packageName);
                msgData.putInt(Constants.DX_ACTION, DX_ACTION_RUN_PERMISSION);
                ServiceSendMessage(msgData);
                break;
            // No Bundle is posted; the activity is opened directly from the binder thread.
            case DX_ACTION_MOVE_TO_MALWARE_DELETE:
                moveToScanResultNotificationActivity(true);
                break;
            case DX_ACTION_MOVE_TO_MALWARE_DELETE_REAL_TIME:
                moveToScanResultNotificationActivity(false);
                break;
            default:
                break;
        }
    }

    /**
     * Delivers an event with an int return code. A null package or DX_INVOKE_ALL reaches every
     * callback; otherwise only callbacks whose getPackageName matches. Synchronized on the
     * service, like the other overloads and removeRegisteredSiteList, so these broadcasts never
     * overlap each other.
     */
    public synchronized void callbackActionParserV2(String packageName, int callbackAction, int returnCode) {
        int mCallbackCount = 0;
        try {
            mCallbackCount = mCallbacksV2.getRegisteredCallbackCount();
            // If beginBroadcast throws IllegalStateException, the count read above is kept and the
            // loop still runs; a NullPointerException ends the call with nothing sent.
            mCallbacksV2.beginBroadcast();
        } catch (IllegalStateException wState) {
            DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + wState.getMessage());
        } catch (NullPointerException wNULL) {
            return;
        }
        DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + ObfuscatedStrings.ApkActionConst.fromCode(callbackAction) + ObfuscatedStrings.decode("") + packageName + ObfuscatedStrings.decode("") + mCallbackCount);
        for (int i = 0; mCallbackCount > i; i++) {
            IDroidX3RemoteCallbackV2 mCallback = null;
            // Each client's failure is caught on its own, so one dead or failing callback does not
            // stop delivery to the rest.
            try {
                mCallback = mCallbacksV2.getBroadcastItem(i);
                if (packageName == null || packageName.equals(Constants.DX_INVOKE_ALL))
                    mCallback.callbackAction(callbackAction, returnCode);
                else if (mCallback.getPackageName().equals(packageName))
                    mCallback.callbackAction(callbackAction, returnCode);
            } catch (RemoteException wRemote) {
                DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + packageName + ObfuscatedStrings.decode("") + wRemote.getMessage());
                wRemote.printStackTrace();
            } catch (Exception wException) {
                DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + packageName + ObfuscatedStrings.decode("") + wException.getMessage());
            }
        }
        // Failures from finishBroadcast are ignored so the caller never sees an exception from a
        // broadcast.
        try {
            mCallbacksV2.finishBroadcast();
        } catch (IllegalStateException wState) {

        } catch (NullPointerException wNULL) {

        }
    }

    /**
     * Builds the list of domains still backed by a callback and trims ClientList to it; unlike the
     * inner version, it also unregisters callbacks whose package lookup fails and closes the
     * broadcast before retainAll.
     */
    private synchronized void removeRegisteredSiteList() {
        DXLog.LOGT(TAG, ObfuscatedStrings.decode(""));
        ArrayList<String> wPackageList = new ArrayList<>();
        int wCount = mCallbacksV2.beginBroadcast();
        for (int i = 0; i < wCount; i++) {
            try {
                String wPackageName = mCallbacksV2.getBroadcastItem(i).getPackageName();
                // A callback that reports no package name is only logged and contributes no
                // domain.
                if (wPackageName == null) {
                    DXLog.LOGT(TAG, ObfuscatedStrings.decode(""));
                } else {
                    for (SiteObject siteObject : ClientList.getAll()) {
                        // For the decoded special name every type-0 site is kept, and continue
                        // skips the domain comparison for that site.
                        if (wPackageName.equals(ObfuscatedStrings.decode("")) && siteObject.getType() == 0) {
                            wPackageList.add(siteObject.getDomain());
                            continue;
                        }
                        if (wPackageName.equals(siteObject.getDomain()))
                            wPackageList.add(wPackageName);
                    }
                }
            } catch (RemoteException wRemote) {
                DXLog.LOGE(TAG, ObfuscatedStrings.decode(""));
                // This goes through the overridden unregister, which tries the package lookup
                // again and logs if it fails; the broadcast snapshot stays usable while the list
                // changes.
                mCallbacksV2.unregister(mCallbacksV2.getBroadcastItem(i));
            } catch (Exception wException) {
                DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + wException.getMessage());
            }
        }
        mCallbacksV2.finishBroadcast();
        ClientList.retainAll(wPackageList);
    }

    /**
     * SINGLE_TOP with CLEAR_TOP brings an existing instance of the result activity to the front
     * instead of stacking another one; the Boolean is passed as the remove-type extra.
     */
    private void moveToScanResultNotificationActivity(Boolean removeType) {
        Intent intent = new Intent(DroidXApkService.this, NewScanResultNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(Constants.DX_MALWARE_REMOVE_TYPE, removeType);
        startActivity(intent);
    }

    /**
     * Delivers an event with a result map. Apart from the exact package match, a callback whose
     * package equals the decoded special name also receives every targeted map; an empty HashMap
     * with a code is how the "nothing to show" replies are sent in custom display mode.
     */
    private synchronized void callbackActionParserV2(String packageName, int callbackAction, HashMap<String, ScanResult> resultMap, int returnCode) {
        int mCallbackCount = 0;
        try {
            mCallbackCount = mCallbacksV2.getRegisteredCallbackCount();
            mCallbacksV2.beginBroadcast();
        } catch (IllegalStateException wState) {
        } catch (NullPointerException wNULL) {
            return;
        }
        DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + packageName + ObfuscatedStrings.decode("") + callbackAction);
        for (int i = 0; mCallbackCount > i; i++) {
            IDroidX3RemoteCallbackV2 mCallback;
            try {
                mCallback = mCallbacksV2.getBroadcastItem(i);
                if (packageName == null || packageName.equals(Constants.DX_INVOKE_ALL))
                    mCallback.callbackActionMap(callbackAction, returnCode, resultMap);
                else {
                    String wClientPackageName = mCallback.getPackageName();
                    // Same special-name rule as the map overload's broadcast: that client sees
                    // results addressed to any package.
                    if (wClientPackageName.equals(packageName) || wClientPackageName.equals(ObfuscatedStrings.decode(""))) {
                        mCallback.callbackActionMap(callbackAction, returnCode, resultMap);
                    }
                }
            } catch (RemoteException wRemote) {
                DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + wRemote.getMessage());
            } catch (NullPointerException wNULL) {
                DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + wNULL.getMessage());
            } catch (Exception wException) {
            }
        }
        try {
            mCallbacksV2.finishBroadcast();
        } catch (IllegalStateException wState) {
        } catch (NullPointerException wNULL) {
        }
    }

    /**
     * Delivers an event with a string payload, used for scan progress, engine versions and update
     * sizes, where the sender joins two values with a decoded separator.
     */
    private synchronized void callbackActionParserV2(String packageName, int callbackAction, String filePath) {
        int mCallbackCount = 0;
        try {
            mCallbackCount = mCallbacksV2.getRegisteredCallbackCount();
            mCallbacksV2.beginBroadcast();
        } catch (IllegalStateException wState) {
        } catch (NullPointerException wNULL) {
            return;
        }
        DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + packageName);
        for (int i = 0; mCallbackCount > i; i++) {
            IDroidX3RemoteCallbackV2 mCallback;
            try {
                mCallback = mCallbacksV2.getBroadcastItem(i);
                if (packageName == null || packageName.equals(Constants.DX_INVOKE_ALL))
                    mCallback.callbackActionStr(callbackAction, filePath);
                else {
                    String wClientPackageName = mCallback.getPackageName();
                    if (wClientPackageName.equals(packageName) || wClientPackageName.equals(ObfuscatedStrings.decode(""))) {
                        mCallback.callbackActionStr(callbackAction, filePath);
                    }
                }
            } catch (RemoteException wRemote) {
                DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + wRemote.getMessage());
            } catch (Exception wException) {
                DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + wException.getMessage());
            }
        }
        try {
            mCallbacksV2.finishBroadcast();
        } catch (IllegalStateException wState) {
        } catch (NullPointerException wNULL) {
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));

        NotificationManager notificationManager = (NotificationManager) getSystemService(ObfuscatedStrings.decode(""));
        if (notificationManager != null) {
            notificationManager.cancel(-60876);
        }
        receiverClose();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));

        if (ApkServiceCallbackController.getServiceCallback() != null) {
            ApkServiceCallbackController.getServiceCallback().onCustomServiceDestroyed();
        }

        if (mEngine != null) {
            mEngine.actionStop();
            mEngine.removeObserver(getPackageName());
        }

        ClientList.clear();
        // kill() unregisters every callback and makes any later register call return false.
        mCallbacksV2.kill();
        stopNotification();
        receiverClose();
        mScanQueueMap.clear();
        // quit() drops messages still pending on these loopers, so queued requests and permission
        // polls are discarded.
        mWaitHandlerThread.quit();
        mServiceHandlerThread.quit();
        // Ends the whole process immediately after the threads are told to quit.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DXLog.LOGD(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + intent.getPackage());
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DXLog.LOGT(ObfuscatedStrings.decode(""),
                ObfuscatedStrings.decode("") + intent.getAction());
        return mBinderV2;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + intent.getPackage());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DXLog.LOGT(TAG,
                ObfuscatedStrings.decode(""));

        if (!GlobalValues.getStandaloneMode())
            GlobalValues.setFastscanMode(1);

        try {
            // start followed by join runs the version thread to completion on the main thread
            // before anything else is built; any Throwable, including interruption, is only
            // printed.
            VersionControlThread wVERSION = new VersionControlThread(getApplicationContext());
            wVERSION.start();
            wVERSION.join();
        } catch (Throwable wE) {
            wE.printStackTrace();
        }

        mServiceHandlerThread = new HandlerThread(ObfuscatedStrings.decode(""),
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (!mServiceHandlerThread.isAlive()) {
            mServiceHandlerThread.start();
        }
        // getLooper blocks until the thread has prepared its looper, so the handler is valid as
        // soon as this returns.
        mServiceHandler = new ServiceHandler(mServiceHandlerThread.getLooper());
        // The engine, policy and module callback exist before onCreate returns, so any request
        // posted after onCreate can use them.
        mEngine = new BEngineHelper();
        mPolicy = new CommonPolicy(DroidXApkService.this);

        if (!GlobalValues.getStandaloneMode()) {
            mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
            FirebaseApp.initializeApp(this);
            mFirebaseCrashlytics.setCrashlyticsCollectionEnabled(true);
        }
        registerInsideModuleCallback();

        if (!GlobalValues.getStandaloneMode())
            startNotification(getPackageName());

        mWaitHandlerThread = new HandlerThread(ObfuscatedStrings.decode(""),
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (!mWaitHandlerThread.isAlive()) {
            mWaitHandlerThread.start();
        }
        // msg.what carries the permission bit code computed when the scan was requested, obj the
        // package and arg1 the internal action; the same values are carried unchanged through
        // every retry.
        mWaitCheckStoragePermissionHandler = new Handler(mWaitHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int wRequirementPermsCode = msg.what;
                String wPackageName = (String) msg.obj;
                int wAction = msg.arg1;
                String wLogMessage = LogStrings.decode("");

                DXLog.LOGT(ObfuscatedStrings.decode(""), wLogMessage + wRequirementPermsCode + ObfuscatedStrings.decode("") + wPackageName + LogStrings.decode("") + mPermissionCheckComplete);

                // Until the flag is true the same request is posted again after 500 ms, with no
                // limit on retries.
                if (isPermissionCheckComplete()) {
                    // Code 4 is treated like 0, so the scan runs; for example code 5 is sent to
                    // the client as a GET_MALWARE failure, in the shape chosen by the shared
                    // remove-dialog flag (plain code or empty map plus code).
                    if (msg.what == 4)
                        wRequirementPermsCode = 0;

                    if (wRequirementPermsCode != 0) {
                        if (GlobalValues.isbDefaultRemoveDialogMode())
                            callbackActionParserV2(wPackageName, DX_ACTION_GET_MALWARE, wRequirementPermsCode);
                        else
                            callbackActionParserV2(wPackageName, DX_ACTION_GET_MALWARE, new HashMap<String, ScanResult>(), wRequirementPermsCode);
                    } else
                        malwareScan(wAction, null, wPackageName);
                } else {
                    Message newMsg = obtainMessage(wRequirementPermsCode, wPackageName);
                    newMsg.arg1 = wAction;

                    sendMessageDelayed(newMsg, 500);
                }
            }
        };
    }

    /**
     * Executes every internal action code on mServiceHandlerThread; the binder thread, the wait
     * handler and the engine observer all reach the engine only through these cases.
     */
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle msgData = msg.getData();
            // DX_ACTION holds the internal code chosen by executeActionParserV2 or the observer,
            // not the client's request code.
            int action = msgData.getInt(Constants.DX_ACTION);
            String packageName = msgData.getString(Constants.DX_INVOKE);
            DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + packageName + ObfuscatedStrings.decode("") + ObfuscatedStrings.ActionConst.describe(action) + ObfuscatedStrings.decode("") + mPolicy.getPolicyExpired(packageName));
            switch (action) {
                // Init: notifies the module callback, optionally shows the intro toast, registers
                // receivers outside standalone mode and registers an observer for the package; the
                // engine's init result comes back as internal action 8.
                case 1:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    if (ApkServiceCallbackController.getServiceCallback() != null)
                        ApkServiceCallbackController.getServiceCallback().onCustomServiceCreated(getApplicationContext());

                    if (GlobalValues.getIntroView())
                        startIntro();
                    if (!GlobalValues.getStandaloneMode())
                        receiverInit();
                    initEngine(packageName);
                    break;
                // Arms mUpdateCheck and asks the policy to load for the package; the policy-result
                // step in case 3 only acts while mUpdateCheck is true.
                case 2:
                case 7:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    mUpdateCheck = true;
                    GlobalValues.initUpdateCheck();
                    mPolicy.load(packageName);
                    break;
                case 9:
                    mUpdateCheck = true;
                    mPolicy.setLicensePolicySP(packageName);
                    // The action is rewritten to 3 so that, if updateEngine has to queue the
                    // request, it is stored as 3, and runQueueAction re-arms mUpdateCheck for
                    // queued 3 entries.
                    action = 3;
                    // continues with the policy result handling below
                case 3: {
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    // A positive policy result is also stored as the global update result. With an
                    // expired policy the result is reported as is; otherwise 0 starts the engine
                    // update and any other value is reported and ends the update check.
                    int wPolicyResult = mPolicy.getPolicyResult();
                    DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + wPolicyResult);
                    if (wPolicyResult > 0)
                        GlobalValues.setUpdateResult(wPolicyResult);
                    mPolicy.setPolicyResultFromUpdate(wPolicyResult);

                    analyticsBundle = new Bundle();
                    FirebaseBundleExtensionKt.putPackageAndResultCode(analyticsBundle, packageName, wPolicyResult);
                    FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                    if (mUpdateCheck) {
                        if (mPolicy.getPolicyExpired(packageName)) {
                            callbackActionParserV2(packageName, DX_ACTION_GET_UPDATE, wPolicyResult);
                            mUpdateCheck = false;
                        } else {
                            if (wPolicyResult == 0)
                                updateEngine(action, packageName);
                            else {
                                callbackActionParserV2(packageName, DX_ACTION_GET_UPDATE, wPolicyResult);
                                mUpdateCheck = false;
                            }
                        }
                    }
                    break;
                }
                // Posted by onUpdateComplete. When no earlier error is stored and the engine
                // reported result 2 (flag 1), the update result becomes 7; for example a stored 3
                // stays 3, a stored 0 with flag 1 becomes 7, and a stored 0 with flag 0 stays 0.
                case 4: {
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode("") + packageName);

                    int wEngineUpdate = msgData.getInt(Constants.DX_ENGINE_UPDATE);
                    if (GlobalValues.getUpdateResult() == 0 && wEngineUpdate != 0)
                        GlobalValues.setUpdateResult(7);

                    callbackActionParserV2(packageName, DX_ACTION_GET_UPDATE, GlobalValues.getUpdateResult());
                    mUpdateCheck = false;
                    break;
                }
                // The reply string is the local pattern version, a decoded separator and the
                // server pattern version.
                case 6: {
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    String engineVersion = getEngineVersion();
                    DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + engineVersion);

                    callbackActionParserV2(packageName, DX_ACTION_GET_CURRENT_ENGINE_VERSION, engineVersion);
                    break;
                }
                // Init result: engine code 0 is replaced by the permission bit code, then 4
                // becomes 0 and 1 to 99 become 1, while 100 and up or negative codes pass through.
                // For example bits 4 give 0, bits 5 give 1, engine code 150 stays 150.
                case 8: {
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));

                    int wResultCode = msgData.getInt(Constants.DX_INIT_COMPLETE_RESULT_CODE);
                    if (wResultCode == 0)
                        wResultCode = checkRequirementPermissions();

                    if (wResultCode == 4)
                        wResultCode = 0;
                    else if (wResultCode > 0 && wResultCode < 100)
                        wResultCode = 1;

                    // The decoded known client and any client in NOTIFICATION mode, including a
                    // package with no site, need the notification permission before a successful
                    // init is reported.
                    boolean wIsKnownClient = ObfuscatedStrings.decode("").equals(packageName);

                    SiteObject wSite = ClientList.getSiteInfoFor(packageName);
                    RemovalDisplayMode wRemovalDisplayMode = (wSite == null) ? RemovalDisplayMode.NOTIFICATION :
                            RemovalDisplayMode.convertRemovalDisplayMode(
                                    wSite.isUseDefaultDlg(), wSite.getRemovalDisplayMode());
                    boolean wIsNeedCheckPermission = wIsKnownClient || wRemovalDisplayMode == RemovalDisplayMode.NOTIFICATION;

                    // CallbackActionParserV2 : DX_ACTION_GET_INIT
                    if (wResultCode != 0 || !wIsNeedCheckPermission) {
                        callbackActionParserV2(packageName, DX_ACTION_GET_INIT, wResultCode);
                    } else if (PermissionCheck.isGranted(getApplicationContext())) {
                        callbackActionParserV2(packageName, DX_ACTION_GET_INIT, wResultCode);
                    } else {
                        checkNotificationPermission(getApplicationContext(), msgData);
                    }
                    break;
                }
                // With an expired policy the client gets GET_ROOT_EXTEND with 0 and no rooting
                // check runs.
                case 16:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    if (mPolicy.getPolicyExpired(packageName)) {
                        callbackActionParserV2(packageName, DX_ACTION_GET_ROOT_EXTEND, 0);
                    } else {
                        checkRooting(action, packageName);
                    }
                    break;
                // With an expired policy the client gets progress 100 and an immediate result: an
                // empty map with code 1 when the shared remove-dialog flag is off, or a plain 0
                // when it is on.
                case 17:
                case 21:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode("") + ObfuscatedStrings.ActionConst.describe(action));
                    if (mPolicy.getPolicyExpired(packageName)) {
                        callbackActionParserV2(packageName, DX_ACTION_GET_UPDATE_PROGRESS, 100);
                        if (!GlobalValues.isbDefaultRemoveDialogMode())
                            callbackActionParserV2(packageName, DX_ACTION_GET_MALWARE, new HashMap<String, ScanResult>(), 1);
                        else
                            callbackActionParserV2(packageName, DX_ACTION_GET_MALWARE, 0);
                    } else {
                        malwareScan(action, null, packageName);
                    }
                    break;
                // Same expired-policy reply as above; otherwise the permission bit code is
                // computed now and handed to the wait handler, which runs the scan only after the
                // permission-check flag turns true.
                case 18:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    if (mPolicy.getPolicyExpired(packageName)) {
                        callbackActionParserV2(packageName, DX_ACTION_GET_UPDATE_PROGRESS, 100);
                        if (!GlobalValues.isbDefaultRemoveDialogMode())
                            callbackActionParserV2(packageName, DX_ACTION_GET_MALWARE, new HashMap<String, ScanResult>(), 1);
                        else
                            callbackActionParserV2(packageName, DX_ACTION_GET_MALWARE, 0);
                    } else {
                        Message taskMsg = mWaitCheckStoragePermissionHandler.obtainMessage();
                        taskMsg.what = checkRequirementPermissions();
                        taskMsg.obj = packageName;
                        taskMsg.arg1 = action;
                        mWaitCheckStoragePermissionHandler.sendMessage(taskMsg);
                    }
                    break;
                case 20:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    stopScan();
                    break;
                case 26:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    DXLog.LOGT(TAG, packageName);
                    if (mPolicy.getPolicyExpired(packageName)) {
                        callbackActionParserV2(packageName, DX_ACTION_GET_ROOT_SCAN, 0);
                    } else {
                        checkRootingScan(action, packageName);
                    }
                    break;
                // Above API 28 the engine is asked to pass action 48 with [count of store 1 or 3,
                // 1 for remove or 2 otherwise] back to its observers; on API 28 and below
                // removePackage is called.
                case 32: {
                    DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + packageName);
                    boolean wIsRemove = msgData.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        int wCount = wIsRemove ? GlobalValues.getMalwareStore(1).size() : GlobalValues.getMalwareStore(3).size();
                        mEngine.passExtraIntArrayValueToObserver(48, packageName, new int[]{wCount, wIsRemove ? 1 : 2});
                    } else {
                        removePackage(packageName, wIsRemove);
                    }
                    break;
                }
                // Same as above for files: stores 2 or 4 and action 49 above API 28, or the
                // RemoveFileDialog activity on API 28 and below.
                case 33: {
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode("") + packageName);
                    boolean wIsRemove = msgData.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        int wCount = wIsRemove ? GlobalValues.getMalwareStore(2).size() : GlobalValues.getMalwareStore(4).size();
                        mEngine.passExtraIntArrayValueToObserver(49, packageName, new int[]{wCount, wIsRemove ? 1 : 2});
                    } else {
                        removeFile(packageName, wIsRemove);
                    }
                    break;
                }
                // Without the notification permission the permission screen is shown; with it, the
                // same Bundle is posted again as RUN_PERMISSION so the client still gets a reply.
                case DX_ACTION_GET_PERMISSION:
                    DXLog.LOGT(TAG, ObfuscatedStrings.decode(""));
                    if (!PermissionCheck.isGranted(getApplicationContext())) {
                        showNotificationPermissionActivity(getApplicationContext(), msgData);
                    } else {
                        Message permissonCheckMessage = obtainMessage();
                        msgData.putInt(Constants.DX_ACTION, DX_ACTION_RUN_PERMISSION);
                        permissonCheckMessage.setData(msgData);
                        this.sendMessage(permissonCheckMessage);
                    }
                    break;
                // Replies under code 43 with 0 when the notification permission is granted and 1
                // when it is not.
                case DX_ACTION_RUN_PERMISSION: {
                    DXLog.LOGT(TAG, ObfuscatedStrings.decode(""));
                    boolean isGranted = PermissionCheck.isGranted(getApplicationContext());
                    int returnCode = (isGranted) ? 0 : 1;
                    callbackActionParserV2(packageName, DX_ACTION_GET_PERMISSION, returnCode);
                    break;
                }
                // Passes the action through unchanged, so the observer can tell 48 (result or stop
                // reply) from 50 (remaining-threat reply); the count comes from store 1 for remove
                // and store 3 otherwise.
                case 48:
                case 50: {
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    boolean wIsRemove = msgData.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE);
                    int wCount;
                    if (wIsRemove)
                        wCount = GlobalValues.getMalwareStore(1).size();
                    else
                        wCount = GlobalValues.getMalwareStore(3).size();

                    DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + wIsRemove + ObfuscatedStrings.decode("") + packageName + ObfuscatedStrings.decode("") + wCount);
                    mEngine.passExtraIntArrayValueToObserver(action, packageName, new int[]{wCount, (wIsRemove) ? 1 : 2});
                    break;
                }
                // Like 48, but counts store 2 (remove) or store 4.
                case 49: {
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    boolean wIsRemove = msgData.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE);
                    int wCount = wIsRemove ? GlobalValues.getMalwareStore(2).size() : GlobalValues.getMalwareStore(4).size();
                    mEngine.passExtraIntArrayValueToObserver(49, packageName, new int[]{wCount, (wIsRemove) ? 1 : 2});
                    break;
                }
                // Realtime package scan: the path comes from DX_PACKAGE_NAME with a decoded
                // substring removed, and store 3 is cleared first; a null path starts nothing and
                // sends no reply.
                case 64:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    if (mPolicy.getPolicyExpired(packageName)) {
                        if (!GlobalValues.isbDefaultRemoveDialogMode())
                            callbackActionParserV2(packageName, DX_ACTION_GET_REALTIME_MALWARE, new HashMap<String, ScanResult>(), 1);
                        else
                            callbackActionParserV2(packageName, DX_ACTION_GET_REALTIME_MALWARE, 0);
                    } else {
                        String wDirPath = msgData.getString(Constants.DX_PACKAGE_NAME);
                        if (wDirPath != null) {
                            wDirPath = wDirPath.replace(ObfuscatedStrings.decode(""), "");
                            GlobalValues.initMalwareStore(3);
                            malwareScan(action, wDirPath, packageName);
                        }
                    }
                    break;
                // Realtime directory scan: store 4 is cleared first and the file path, which may
                // be null, is passed to the engine as is.
                case 65:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    if (mPolicy.getPolicyExpired(packageName)) {
                        if (!GlobalValues.isbDefaultRemoveDialogMode())
                            callbackActionParserV2(packageName, DX_ACTION_GET_REALTIME_MALWARE, new HashMap<String, ScanResult>(), 1);
                        else
                            callbackActionParserV2(packageName, DX_ACTION_GET_REALTIME_MALWARE, 0);
                    } else {
                        String wFilePath = msgData.getString(Constants.DX_FILE_PATH);
                        GlobalValues.initMalwareStore(4);
                        malwareScan(action, wFilePath, packageName);
                    }
                    break;
                // Only standalone mode acts here, because in other modes onCreate already started
                // the notification and init registered the receivers.
                case 66:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    if (GlobalValues.getStandaloneMode()) {
                        startNotification(packageName);
                        receiverInit();
                    }
                    break;
                case 67:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    if (GlobalValues.getStandaloneMode()) {
                        stopNotification();
                        receiverClose();
                    }
                    break;
                // Realtime single-file scan into store 3, with the same decoded substring removed
                // from the path as in case 64.
                case 68:
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                    if (mPolicy.getPolicyExpired(packageName)) {
                        if (!GlobalValues.isbDefaultRemoveDialogMode())
                            callbackActionParserV2(packageName, DX_ACTION_GET_REALTIME_MALWARE, new HashMap<String, ScanResult>(), 1);
                        else
                            callbackActionParserV2(packageName, DX_ACTION_GET_REALTIME_MALWARE, 0);
                    } else {
                        String wDirPath = msgData.getString(Constants.DX_FILE_PATH).replace(ObfuscatedStrings.decode(""), "");
                        GlobalValues.initMalwareStore(3);
                        malwareScan(action, wDirPath, packageName);
                    }
                    break;
                // Posted by onScanComplete in custom display mode. The array is [1 or 0 for the
                // remove flag, value under the first key, value under the second key]; the
                // observer's case 80 reads these positions as removeType, callbackAction and
                // resultCode for sendResultList.
                case 80: {
                    DXLog.LOGD(TAG, ObfuscatedStrings.decode("") + packageName);
                    int scanInfo[] = new int[3];
                    int stopTotalCount = msgData.getInt(ObfuscatedStrings.decode(""));
                    int stopScanType = msgData.getInt(ObfuscatedStrings.decode(""));
                    scanInfo[0] = (msgData.getBoolean(Constants.DX_MALWARE_REMOVE_TYPE)) ? 1 : 0;
                    scanInfo[1] = stopTotalCount;
                    scanInfo[2] = stopScanType;

                    mEngine.passExtraIntArrayValueToObserver(action, packageName, scanInfo);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Combines permission states into one number: four pieces are joined high to low (high-bit
     * state, storage state, a fixed decoded middle piece, low-bit state) and parsed as base 2;
     * text that is not valid binary makes the method return 0.
     */
    private int checkRequirementPermissions() {
        // specify the permissions whose grant states make up the result bits.
        String lowBitPermission = ObfuscatedStrings.decode("");
        String storagePermission = ObfuscatedStrings.decode("");
        String highBitPermission = ObfuscatedStrings.decode("");

        // get Permission status

        String lowBitState;
        if (getApplicationContext().checkCallingOrSelfPermission(lowBitPermission)
                == PackageManager.PERMISSION_GRANTED) {
            lowBitState = ObfuscatedStrings.decode("");
        } else {
            lowBitState = ObfuscatedStrings.decode("");
        }

        String storageState;
        if (getApplicationContext().checkCallingOrSelfPermission(storagePermission)
                == PackageManager.PERMISSION_GRANTED) {
            storageState = ObfuscatedStrings.decode("");
        } else {
            storageState = ObfuscatedStrings.decode("");
        }

        String highBitState;
        if (getApplicationContext().checkCallingOrSelfPermission(highBitPermission)
                == PackageManager.PERMISSION_GRANTED) {
            highBitState = ObfuscatedStrings.decode("");
        } else {
            highBitState = ObfuscatedStrings.decode("");
        }
        // On API 28 and below a storage piece equal to the decoded granted value is replaced when
        // the external storage directory cannot be read.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            try {
                if (ObfuscatedStrings.decode("").equals(storageState) && !Environment.getExternalStorageDirectory().canRead()) {
                    storageState = ObfuscatedStrings.decode("");
                }
            } catch (Exception e) {
                DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + e.getMessage());
            }
        }

        // On API 30 and above the storage piece comes only from all-files access, whatever the
        // runtime permission check said.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                storageState = ObfuscatedStrings.decode("");
            } else {
                storageState = ObfuscatedStrings.decode("");
            }
        }

        // Runs last, so when GlobalValues reports storage as unused this fixed value overrides
        // both checks above.
        if (!GlobalValues.getUseStorage()) {
            storageState = ObfuscatedStrings.decode("");
        }

        // For example a joined string of "0101" parses to 5, which case 8 turns into 1 and the
        // wait handler reports as a failure; callers treat 0 and 4 as success.
        String requirementPermsBit = highBitState + storageState + ObfuscatedStrings.decode("") + lowBitState;
        try {
            return Integer.parseInt(requirementPermsBit, 2);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Each call registers a new observer bound to that package; the engine then reports that
     * package's results through it.
     */
    public void initEngine(String packageName) {
        EngineResultHelperObserver observer = new EngineResultHelperObserver(packageName);
        mEngine.registerObserver(this, observer);
    }

    /**
     * Picks the result map: a negative resultCode gives an empty map; callbackAction 17 or 21 uses
     * store 1 when removeType is 1, else store 3; any other action uses store 2 or store 4. For
     * example (pkg, 0, 17, 1, 2) sends store 3 as a realtime result with code 1.
     */
    private void sendResultList(String packageName, int removeType, int callbackAction, int resultCode, int callbackType) {
        HashMap<String, ScanResult> resultList;
        if (resultCode < 0)
            resultList = new HashMap<String, ScanResult>();
        else {
            if (callbackAction == 17 || callbackAction == 21) {
                if (removeType == 1)
                    resultList = GlobalValues.getMalwareStore(1);
                else
                    resultList = GlobalValues.getMalwareStore(3);
            } else {
                if (removeType == 1)
                    resultList = GlobalValues.getMalwareStore(2);
                else {
                    resultList = GlobalValues.getMalwareStore(4);
                    DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + resultList.size());
                }
            }
        }

        // callbackType 1 to 4 choose the scan, realtime, detail and brevent event codes; any other
        // value sends nothing.
        switch (callbackType) {
            case 1:
                callbackActionParserV2(packageName, DX_ACTION_GET_MALWARE, resultList, resultCode);
                break;
            case 2:
                callbackActionParserV2(packageName, DX_ACTION_GET_REALTIME_MALWARE, resultList, resultCode);
                break;
            case 3:
                callbackActionParserV2(packageName, DX_ACTION_GET_DETAIL_MALWARE, resultList, resultCode);
                break;
            case 4:
                callbackActionParserV2(packageName, DX_ACTION_GET_BREVENT_SCAN_MALWARE, resultList, resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * On API 28 and below this only logs the request; no callback is sent to the client.
     */
    private void removePackage(String packageName, boolean isRemove) {
        DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + packageName + ObfuscatedStrings.decode("") + isRemove, Log.DEBUG);
    }

    /**
     * Opens RemoveFileDialog with the remove flag and the requesting package; a failure to start
     * it is only logged.
     */
    private void removeFile(String packageName, boolean isRemove) {
        try {
            Intent intent = new Intent(DroidXApkService.this, RemoveFileDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(Constants.DX_MALWARE_REMOVE_TYPE, isRemove);
            intent.putExtra(Constants.DX_INVOKE, packageName);
            startActivity(intent);

        } catch (Exception dxException) {
            DXLog.LOGE(TAG, ObfuscatedStrings.decode(""));
        }
    }

    /**
     * If the activity cannot be started, the client still receives a successful init (code 0), so
     * the init request always gets an answer.
     */
    private void checkNotificationPermission(Context context, Bundle msgData) {
        /* Check Notification Permission */
        DXLog.LOGT(TAG, ObfuscatedStrings.decode(""));
        try {
            Intent intent = new Intent(context, CheckPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.putExtras(msgData);

            startActivity(intent);

        } catch (RuntimeException e) {
            DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + e.getMessage());
            callbackActionParserV2(msgData.getString(Constants.DX_INVOKE), DX_ACTION_GET_INIT, 0);
        }
    }

    /**
     * If the activity cannot be started, RUN_PERMISSION is posted with the same Bundle, which
     * reports the current grant state.
     */
    private void showNotificationPermissionActivity(Context context, Bundle msgData) {
        /* Check Notification Permission */
        DXLog.LOGT(TAG, ObfuscatedStrings.decode(""));
        try {
            Intent intent = new Intent(context, CheckPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.putExtras(msgData);

            startActivity(intent);

        } catch (RuntimeException e) {
            DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + e.getMessage());
            msgData.putInt(Constants.DX_ACTION, DX_ACTION_RUN_PERMISSION);
            ServiceSendMessage(msgData);
        }
    }

    /**
     * Starts a new thread on each call that posts every queued pair back to ServiceHandler; poll
     * hands each pair to only one thread, and a pair posted while the engine is still busy is
     * queued again by its case.
     */
    private void runQueueAction() {
        Thread queueThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (mScanQueueMap.peek() != null) {
                    Pair<Integer, String> item = mScanQueueMap.poll();
                    if (item != null) {
                        int action = item.first;
                        String packageName = item.second;
                        DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + ObfuscatedStrings.ActionConst.describe(action) + ObfuscatedStrings.decode("") + packageName);
                        // Queued update entries carry action 3, and updateEngine cleared
                        // mUpdateCheck when queuing, so it is re-armed here for case 3 to act.
                        if (action == 3)
                            mUpdateCheck = true;

                        Bundle msgData = new Bundle();
                        msgData.putInt(Constants.DX_ACTION, action);
                        msgData.putString(Constants.DX_INVOKE, packageName);
                        ServiceSendMessage(msgData);
                    }
                }
            }
        };
        queueThread.start();
    }

    /**
     * Ensures the scan-result channel exists, with its name looked up from a string resource by
     * name, before showing the scan notification.
     */
    public void onPostScanCompleteV29(int action, boolean removeType) {
        String wChannelName = getString(getResources().getIdentifier(ResourceConstants.SCANRESULT_NOTIFICATION_CHANNEL_NAME, ObfuscatedStrings.decode(""), getPackageName()));
        NotificationUtil.CreateNotificationChannel(
                getApplicationContext(),
                wChannelName,
                Constants.DX_NOTIFICATION_RESULT_CHANNEL_ID,
                null
        );

        ArgumentKeyLookupA.showScanNotification(getApplicationContext(), action, removeType);
    }

    /**
     * Same for single realtime detections on the realtime channel; a null result shows nothing.
     */
    private void onPostSingleScanCompleteV29(int action, boolean removeType, ScanResult scanResult) {
        if (scanResult != null) {

            String wChannelName = getString(getResources().getIdentifier(ResourceConstants.REALTIME_NOTIFICATION_CHANNEL_NAME, ObfuscatedStrings.decode(""), getPackageName()));
            NotificationUtil.CreateNotificationChannel(
                    getApplicationContext(),
                    wChannelName,
                    Constants.DX_REALTIME_NOTIFICATION_CHANNEL_ID,
                    null
            );
            ArgumentKeyLookupA.showSingleScanNotification(getApplicationContext(), action, removeType, scanResult);
        }
    }

    /**
     * Returns null instead of throwing when the package is not installed.
     */
    private PackageInfo getPackageInfo(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Pair.equals compares both members, so the same action for the same package is queued only
     * once.
     */
    private void setQueueAction(Pair<Integer, String> item) {
        DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + ObfuscatedStrings.ConstantEnum.describe(item.first) + ObfuscatedStrings.decode("") + item.second);

        if (!mScanQueueMap.contains(item))
            mScanQueueMap.offer(item);
    }

    public static boolean isPermissionCheckComplete() {
        DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + mPermissionCheckComplete);
        return mPermissionCheckComplete;
    }

    public static void setPermissionCheckComplete(boolean permissionCheckComplete) {
        DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + permissionCheckComplete);
        DroidXApkService.mPermissionCheckComplete = permissionCheckComplete;
    }

    /**
     * One instance per initEngine call, bound to one package. startEngineAction, driven by the
     * engine, raises the active flags and offActiveState clears them; most completions are ignored
     * unless the matching flag is set.
     */
    private class EngineResultHelperObserver implements EngineResultObserver {
        private boolean rootingScanActive;
        private boolean rootingCheckActive;
        private boolean malwareScanActive;
        private boolean updateActive;
        private boolean initActive;
        private boolean malwareScanSdcardActive;
        private boolean malwareScanCustomActive;
        /**
         * Starts at 17; startEngineAction sets it to 17 or 18.
         */
        private int iScanType;
        private final boolean bDetailScan = false;
        private int totalTargetNumber = 0;
        private String sPackageName;
        /**
         * Chooses the callback family sendResultList uses when the case-80 reply arrives; it keeps
         * its last value between scans.
         */
        private int iScanCallbackType = 1;


        public EngineResultHelperObserver(String packageName) {
            DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + packageName);
            iScanType = 17;
            sPackageName = packageName;
            rootingScanActive = false;
            rootingCheckActive = false;
            malwareScanActive = false;
            updateActive = false;
            initActive = false;
            iScanCallbackType = 1;
            malwareScanSdcardActive = false;
            malwareScanCustomActive = false;
        }

        /**
         * Takes internal action codes, not the engine's own action numbers; 17 and 21 share
         * malwareScanActive, and unknown codes change nothing.
         */
        public void offActiveState(int action){
            switch (action){
                case 1:
                    initActive = false;
                    break;
                case 2:
                    updateActive = false;
                    break;
                case 16:
                    rootingCheckActive = false;
                    break;
                case 17:
                case 21:
                    malwareScanActive = false;
                    break;
                case 18:
                    malwareScanSdcardActive = false;
                    break;
                case 19:
                    malwareScanCustomActive = false;
                    break;
                case 26:
                    rootingScanActive = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onInitializeComplete(int resultCode) {
            if (!initActive)
                return;

            offActiveState(1);

            analyticsBundle = new Bundle();
            FirebaseBundleExtensionKt.putPackageAndResultCode(analyticsBundle, getPackageName(), resultCode);
            FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

            Bundle msgData = new Bundle();
            msgData.putString(Constants.DX_INVOKE, getPackageName());
            msgData.putInt(Constants.DX_ACTION, 8);
            msgData.putInt(Constants.DX_INIT_COMPLETE_RESULT_CODE, resultCode);
            ServiceSendMessage(msgData);
        }

        @Override
        public void startEngineAction(int action) {
            switch (action) {
                case 5:
                    iScanType = 17;
                    malwareScanActive = true;
                    break;
                case 6:
                    iScanType = 18;
                    malwareScanSdcardActive = true;
                    break;
                case 7:
                    updateActive = true;
                    break;
                case 8:
                    rootingCheckActive = true;
                    break;
                case 9:
                    rootingScanActive = true;
                    break;
                case 10:
                    initActive = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSingleScanComplete(ScanResult singleResult) {
            RemovalDisplayMode wRemovalDisplayMode;
            if (sPackageName.equals(ObfuscatedStrings.decode("")))
                wRemovalDisplayMode = RemovalDisplayMode.NOTIFICATION;
            else {
                if (ClientList.contain(sPackageName)) {
                    SiteObject wSite = ClientList.getSiteInfoFor(sPackageName);
                    wRemovalDisplayMode = RemovalDisplayMode.convertRemovalDisplayMode(
                            wSite.isUseDefaultDlg(), wSite.getRemovalDisplayMode());
                } else
                    wRemovalDisplayMode = RemovalDisplayMode.CUSTOM;
            }

            if (iScanType == 64 || mRealtimeScanType == 64) {
                // A negative result type is an error code passed straight to the client; for
                // example type -3 is sent as code -3, inside an empty map for CUSTOM clients.
                if (singleResult != null && singleResult.getType() <= -1) {
                    if (wRemovalDisplayMode == RemovalDisplayMode.CUSTOM) {
                        callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, new HashMap<String, ScanResult>(), singleResult.getType());
                    } else
                        callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, singleResult.getType());
                } else if (singleResult != null && (GlobalValues.getPUASearch() || singleResult.getResultCode() < 2)) {
                    analyticsBundle = new Bundle();
                    FirebaseBundleExtensionKt.putScanResult(analyticsBundle, singleResult, fileHashSHA256(singleResult.getTargetPath()));
                    FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                    // The detection is added to store 3 in every display mode; CUSTOM clients then
                    // receive store 3 as a map with code 1, while other modes get a plain code 1
                    // after any notification.
                    GlobalValues.setMalwareStore(singleResult, 3);
                    if (wRemovalDisplayMode == RemovalDisplayMode.CUSTOM)
                        sendResultList(sPackageName, 0, 17, 1, 2);
                    else {
                        iScanCallbackType = 2;
                        // The notification is only shown in NOTIFICATION mode; POPUP clients just
                        // get the plain code.
                        if (wRemovalDisplayMode == RemovalDisplayMode.NOTIFICATION) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                onPostSingleScanCompleteV29(mRealtimeScanType, false, singleResult);
                            } else {
                                ArgumentKeyLookupA.showSingleScanNotification(getApplicationContext(), mRealtimeScanType, false, singleResult);
                            }
                        }
                        callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, 1);
                    }
                } else {
                    // No detection: CUSTOM clients get an empty map with code 1, other modes a
                    // plain 0.
                    if (wRemovalDisplayMode == RemovalDisplayMode.CUSTOM) {
                        callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, new HashMap<String, ScanResult>(), 1);
                    } else {
                        callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, 0);
                    }
                }
            } else if (iScanType == 68 || mRealtimeScanType == 68) {
                // Single-file scans store detections in store 4 for CUSTOM clients and send it as
                // a realtime map with code 1.
                if (wRemovalDisplayMode == RemovalDisplayMode.CUSTOM) {
                    if (singleResult != null && (GlobalValues.getPUASearch() || singleResult.getResultCode() < 2)) {
                        iScanCallbackType = 2;
                        GlobalValues.setMalwareStore(singleResult, 4);
                        sendResultList(sPackageName, 0, 17, 1, iScanCallbackType);
                    } else {
                        callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, 0);
                    }
                } else if (singleResult != null && (GlobalValues.getPUASearch() || singleResult.getResultCode() < 2)) {
                    iScanCallbackType = 2;
                    if (wRemovalDisplayMode == RemovalDisplayMode.NOTIFICATION) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            onPostSingleScanCompleteV29(mRealtimeScanType, false, singleResult);
                        } else {
                            ArgumentKeyLookupA.showSingleScanNotification(getApplicationContext(), mRealtimeScanType, false, singleResult);
                        }
                    }
                    callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, 1);
                } else {
                    callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, 0);
                }
            }
        }

        @Override
        public void onRootingCheckComplete(List<RootingResult> result) {
            if (sPackageName != null) {

                int maxWeight = 4;
                for (RootingResult r : result) {
                    analyticsBundle = new Bundle();
                    FirebaseBundleExtensionKt.putRootingResult(analyticsBundle, sPackageName, r);
                    FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                    if (r.getType() < 0) {
                        maxWeight = r.getType();
                        continue;
                    }

                    String description = r.getDescription();
                    // The first decoded description is capped at 1 when the path ends with a
                    // decoded suffix and at 3 otherwise.
                    if (description.equals(ObfuscatedStrings.decode(""))) {
                        String filePath = r.getPath();
                        if (filePath.endsWith(ObfuscatedStrings.decode("")))
                            maxWeight = (maxWeight > 1) ? 1 : maxWeight;
                        else
                            maxWeight = (maxWeight > 3) ? 3 : maxWeight;
                    } else if (description.equals(ObfuscatedStrings.decode(""))) {
                        maxWeight = (maxWeight > 2) ? 2 : maxWeight;
                    } else if (description.equals(ObfuscatedStrings.decode(""))
                            || description.equals(ObfuscatedStrings.decode(""))) {
                        maxWeight = (maxWeight > 3) ? 3 : maxWeight;
                    }
                }
                int rcType = maxWeight;
                if (rcType == 4)
                    rcType = 0;

                // A result of -100 is never reported and leaves rootingCheckActive set; any
                // reported result also triggers the queue drain.
                if (rootingCheckActive && rcType != -100) {
                    offActiveState(16);
                    callbackActionParserV2(sPackageName, DX_ACTION_GET_ROOT_EXTEND, rcType);
                    DroidXApkService.this.runQueueAction();
                }
            }
        }

        @Override
        public void onRootingScanComplete(List<RootingResult> result) {
            int rootingRet = 0;
            if (result != null && !result.isEmpty()) {
                RootingResult r = result.get(0);
                analyticsBundle = new Bundle();
                FirebaseBundleExtensionKt.putRootingResult(analyticsBundle, sPackageName, r);
                FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                rootingRet = r.getType();
            }

            if (rootingScanActive && rootingRet != -100) {
                offActiveState(26);
                callbackActionParserV2(sPackageName, DX_ACTION_GET_ROOT_SCAN, rootingRet);
                DroidXApkService.this.runQueueAction();

            }
        }

        @Override
        public void onProgressVirusScan(int count, int totalTargetNumber, String filePath) {
            if (totalTargetNumber > 0) {
                this.totalTargetNumber = totalTargetNumber;
                int wProgressValue = count * 100 / totalTargetNumber;
                if (iScanType != 21)
                    if (this.malwareScanActive || this.malwareScanCustomActive || this.malwareScanSdcardActive)
                        callbackActionParserV2(sPackageName, DX_ACTION_GET_UPDATE_PROGRESS, wProgressValue + ObfuscatedStrings.decode("") + filePath);
            }
        }

        @Override
        public void onScanComplete(List<ScanResult> list) {
            if (sPackageName != null) {
                if (this.malwareScanSdcardActive || this.malwareScanActive || this.malwareScanCustomActive) {

                    // totalTargetNumber persists between scans, so an error code stored in it by
                    // an earlier scan can skip this analytics event.
                    if (totalTargetNumber > -1) {
                        analyticsBundle = new Bundle();
                        FirebaseBundleExtensionKt.putScanComplete(analyticsBundle, sPackageName, totalTargetNumber);
                        FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);
                    }

                    DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + sPackageName);

                    RemovalDisplayMode wRemovalDisplayMode;
                    if (sPackageName.equals(ObfuscatedStrings.decode("")))
                        wRemovalDisplayMode = RemovalDisplayMode.NOTIFICATION;
                    else {
                        if (ClientList.contain(sPackageName)) {
                            SiteObject wSite = ClientList.getSiteInfoFor(sPackageName);
                            wRemovalDisplayMode = RemovalDisplayMode.convertRemovalDisplayMode(
                                    wSite.isUseDefaultDlg(), wSite.getRemovalDisplayMode());
                        } else
                            wRemovalDisplayMode = RemovalDisplayMode.CUSTOM;
                    }
                    if (list == null || list.isEmpty() || list.get(0).getType() != -100) {
                        DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + wRemovalDisplayMode);
                        // CUSTOM clients get their result map later through the case-80 message;
                        // NOTIFICATION and POPUP clients are handled per scan type below.
                        if (wRemovalDisplayMode == RemovalDisplayMode.CUSTOM) {
                            if (bDetailScan)
                                iScanCallbackType = 3;
                            else if (this.iScanType == 21)
                                iScanCallbackType = 4;
                            else
                                iScanCallbackType = 1;

                            if (list != null) {
                                if (this.iScanType == 17 || this.iScanType == 21) {
                                    // Scan types 17 and 21 fill store 1, 18 and 19 store 2, and 65
                                    // store 4; setMalwareStore also clears stores 1 to 3 first.
                                    setMalwareStore(list, 1);
                                } else if (this.iScanType == 19 || this.iScanType == 18) {
                                    setMalwareStore(list, 2);
                                } else if (this.iScanType == 65) {
                                    setMalwareStore(list, 4);
                                }
                            }

                            boolean removeType = true;
                            // Realtime directory results (65) go out as realtime callbacks with
                            // remove type false, which also selects store 4 in sendResultList.
                            if (this.iScanType == 65) {
                                iScanCallbackType = 2;
                                removeType = false;
                            }

                            if (list != null && list.size() == 1) {
                                ScanResult scanResult = list.get(0);
                                if (scanResult.getType() <= -1) {
                                    // A single negative result replaces the count with its error
                                    // code, and that value is sent in the case-80 message in place
                                    // of a count.
                                    totalTargetNumber = scanResult.getType();
                                    FirebaseHelper.getInstance().crashKeyValue(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + sPackageName + ObfuscatedStrings.decode("") + scanResult.getType() + ObfuscatedStrings.decode("") + iScanType);
                                }
                            }
                            // The flag is cleared before the reply is posted, so later engine
                            // callbacks for this scan are ignored.
                            offActiveState(iScanType);

                            Bundle msgData = new Bundle();
                            msgData.putInt(Constants.DX_ACTION, 80);
                            msgData.putInt(ObfuscatedStrings.decode(""), iScanType);
                            msgData.putInt(ObfuscatedStrings.decode(""), totalTargetNumber);
                            msgData.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, removeType);
                            msgData.putString(Constants.DX_INVOKE, sPackageName);
                            ServiceSendMessage(msgData);
                        } else {
                            int returnCode = 0;
                            // The first entry's type becomes the return code only when it is
                            // negative; an empty list or a non-negative first entry leaves 0.
                            if (list != null && !list.isEmpty() && list.get(0).getType() <= -1)
                                returnCode = list.get(0).getType();

                            switch (iScanType) {
                                // With detections, store 1 is filled, the notification is shown
                                // (on API 26+ only with notification permission, and only in
                                // NOTIFICATION mode) and the module callback is told; no client
                                // callback is sent in this branch.
                                case 17:
                                    if (list != null && !list.isEmpty() && list.get(0).getType() >= 0) {
                                        iScanCallbackType = 1;
                                        setMalwareStore(list, 1);
                                        if (wRemovalDisplayMode == RemovalDisplayMode.NOTIFICATION) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                if (PermissionCheck.isGranted(getApplicationContext()))
                                                    onPostScanCompleteV29(17, true);
                                            } else {
                                                ArgumentKeyLookupA.showScanNotification(getApplicationContext(), 17, true);
                                            }
                                        }
                                        if (ServiceCallbackController.getServiceCallback() != null) {
                                            ServiceCallbackController.getServiceCallback().onDialogUninstallRemoveNextAppFinished(true, sPackageName);
                                        }
                                    } else {
                                        offActiveState(17);
                                        if (bDetailScan)
                                            callbackActionParserV2(sPackageName, DX_ACTION_GET_DETAIL_MALWARE, returnCode);
                                        else
                                            callbackActionParserV2(sPackageName, DX_ACTION_GET_MALWARE, returnCode);
                                    }
                                    break;
                                // Unlike 17, the notification here is shown in both NOTIFICATION
                                // and POPUP modes.
                                case 18:
                                    if (list != null && !list.isEmpty() && list.get(0).getType() >= 0) {
                                        if (bDetailScan)
                                            iScanCallbackType = 3;
                                        else
                                            iScanCallbackType = 1;
                                        setMalwareStore(list, 2);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            if (PermissionCheck.isGranted(getApplicationContext()))
                                                onPostScanCompleteV29(iScanType, true);
                                        } else {
                                            ArgumentKeyLookupA.showScanNotification(getApplicationContext(), iScanType, true);
                                        }
                                    } else {
                                        offActiveState(18);
                                        if (bDetailScan)
                                            callbackActionParserV2(sPackageName, DX_ACTION_GET_DETAIL_MALWARE, returnCode);
                                        else
                                            callbackActionParserV2(sPackageName, DX_ACTION_GET_MALWARE, returnCode);
                                    }
                                    break;
                                // Detections go to store 4; below API 26 internal action 33 is
                                // posted, which on those versions opens RemoveFileDialog.
                                case 19:
                                    if (list != null && !list.isEmpty() && list.get(0).getType() >= 0) {

                                        if (bDetailScan)
                                            iScanCallbackType = 3;
                                        else
                                            iScanCallbackType = 1;

                                        setMalwareStore(list, 4);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            onPostScanCompleteV29(iScanType, true);
                                        } else {
                                            Bundle msgData = new Bundle();
                                            msgData.putInt(Constants.DX_ACTION, 33);
                                            msgData.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, true);
                                            msgData.putString(Constants.DX_INVOKE, sPackageName);
                                            DroidXApkService.this.ServiceSendMessage(msgData);

                                        }
                                    } else {
                                        offActiveState(19);
                                        if (bDetailScan)
                                            callbackActionParserV2(sPackageName, DX_ACTION_GET_DETAIL_MALWARE, returnCode);
                                        else
                                            callbackActionParserV2(sPackageName, DX_ACTION_GET_MALWARE, returnCode);
                                    }
                                    break;
                                // Realtime directory detections go to store 4 and post action 33
                                // with remove type false; with none, the return code is sent as a
                                // realtime event.
                                case 65:
                                    if (list != null && !list.isEmpty() && list.get(0).getType() >= 0) {
                                        iScanCallbackType = 2;
                                        setMalwareStore(list, 4);
                                        Bundle msgData = new Bundle();
                                        msgData.putInt(Constants.DX_ACTION, 33);
                                        msgData.putBoolean(Constants.DX_MALWARE_REMOVE_TYPE, false);
                                        msgData.putString(Constants.DX_INVOKE, sPackageName);
                                        ServiceSendMessage(msgData);
                                    } else
                                        callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, returnCode);
                                    break;
                                default:
                            }
                        }
                        // Any scan completion handled here drains the queue, whichever branch ran.
                        DroidXApkService.this.runQueueAction();
                    }
                }
            }
        }

        /**
         * Clears stores 1, 2 and 3 (never 4) before filling storeType, stops at the first negative
         * entry, and keeps only entries that pass the PUA or result-code rule; an analytics event
         * with the file hash is sent for every entry before that filter.
         */
        public void setMalwareStore(List<ScanResult> list, int storeType) {
            GlobalValues.initMalwareStore(1);
            GlobalValues.initMalwareStore(2);
            GlobalValues.initMalwareStore(3);

            for (ScanResult r : list) {
                if (r.getType() <= -1)
                    break;

                analyticsBundle = new Bundle();
                FirebaseBundleExtensionKt.putScanResult(analyticsBundle, r, fileHashSHA256(r.getTargetPath()));
                FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);

                if (GlobalValues.getPUASearch() || r.getResultCode() < 2)
                    GlobalValues.setMalwareStore(r, storeType);
            }
        }

        /**
         * Returns null on an I/O error or an unknown algorithm name, and that null goes into the
         * analytics bundle.
         */
        public String fileHashSHA256(String targetPath) {
            try (RandomAccessFile inputFile = new RandomAccessFile(targetPath, ObfuscatedStrings.decode(""))) {
                MessageDigest md = MessageDigest.getInstance(ObfuscatedStrings.decode(""));

                int size = 1024 * 16;
                byte[] buffer = new byte[size];
                long read = 0;
                int offset = size;
                long defaultOffset = size;
                long fileSize = inputFile.length();

                while (read < fileSize) {
                    // Reads in 16 KiB chunks, with a shorter last chunk; for example a 40000-byte
                    // file is read as 16384, 16384 and 7232 bytes.
                    offset = (defaultOffset <= (fileSize - read)) ? (int) defaultOffset : (int) (fileSize - read);
                    inputFile.read(buffer, 0, offset);
                    md.update(buffer, 0, offset);
                    read += offset;
                }
                inputFile.close();

                // messagedigest
                byte[] messageDigest = md.digest();
                StringBuilder hexString = new StringBuilder();
                for (byte rByte : messageDigest) {
                    // Adding 0x100 always yields three hex digits, and dropping the first keeps a
                    // two-digit value with a leading zero; for example byte 0x0a gives "10a", then
                    // "0a".
                    hexString.append(Integer.toString((rByte & 0xff) + 0x100, 16).substring(1));
                }
                return hexString.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onReceiveExtraIntArrayValue(int callbackAction, String packageName, int[] loadValue) {
            switch (callbackAction) {
                case 80:
                    DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + sPackageName);
                    if (loadValue.length > 2)
                        sendResultList(packageName, loadValue[0], loadValue[1], loadValue[2], iScanCallbackType);
                    break;
                case 48:
                case 49: {
                    // loadValue[0] is the count and loadValue[1] the callback type: 1 for scan, 2
                    // for realtime, 3 for detail.
                    int stopTotalCount = (loadValue.length > 0) ? loadValue[0] : 0;
                    int stopCallbackType = loadValue[1];

                    // When another package made the request, this observer replies to its own
                    // client, and only when that client is not in CUSTOM mode.
                    if (packageName != null && !sPackageName.equals(packageName)) {
                        RemovalDisplayMode wRemovalDisplayMode = RemovalDisplayMode.CUSTOM;
                        if (ClientList.contain(sPackageName)) {
                            SiteObject wSite = ClientList.getSiteInfoFor(sPackageName);
                            wRemovalDisplayMode = RemovalDisplayMode.convertRemovalDisplayMode(
                                    wSite.isUseDefaultDlg(), wSite.getRemovalDisplayMode());
                        }

                        if (wRemovalDisplayMode != RemovalDisplayMode.CUSTOM) {
                            // A realtime stop (type 2) leaves the active flag alone, so a full
                            // scan that is still running stays tracked.
                            if (stopCallbackType != 2)
                                offActiveState(iScanType);
                            switch (stopCallbackType) {
                                case 1:
                                    callbackActionParserV2(sPackageName, DX_ACTION_GET_MALWARE, stopTotalCount);
                                    break;
                                case 2:
                                    callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, stopTotalCount);
                                    break;
                                case 3:
                                    callbackActionParserV2(sPackageName, DX_ACTION_GET_DETAIL_MALWARE, stopTotalCount);
                                    break;
                            }
                        }
                    } else if (malwareScanActive || malwareScanSdcardActive || malwareScanCustomActive) {
                        if (stopCallbackType != 2)
                            offActiveState(iScanType);
                        switch (stopCallbackType) {
                            case 1:
                                callbackActionParserV2(packageName, DX_ACTION_GET_MALWARE, stopTotalCount);
                                break;
                            case 2:
                                callbackActionParserV2(packageName, DX_ACTION_GET_REALTIME_MALWARE, stopTotalCount);
                                break;
                            case 3:
                                callbackActionParserV2(packageName, DX_ACTION_GET_DETAIL_MALWARE, stopTotalCount);
                                break;
                        }
                    } else if (stopCallbackType == 2) {
                        callbackActionParserV2(packageName, DX_ACTION_GET_REALTIME_MALWARE, stopTotalCount);
                    }
                    break;
                }
                // Only registered clients are answered: POPUP clients get the remaining-threat
                // codes and every other mode the usual malware or realtime code, both with the
                // count.
                case 50: {
                    int stopTotalCount = (loadValue.length > 0) ? loadValue[0] : 0;
                    int stopCallbackType = loadValue[1];

                    if (ClientList.contain(sPackageName)) {
                        SiteObject wSite = ClientList.getSiteInfoFor(sPackageName);
                        if (RemovalDisplayMode.convertRemovalDisplayMode(
                                wSite.isUseDefaultDlg(), wSite.getRemovalDisplayMode()) != RemovalDisplayMode.POPUP) {
                            if (stopCallbackType == 2)
                                callbackActionParserV2(sPackageName, DX_ACTION_GET_REALTIME_MALWARE, stopTotalCount);
                            else
                                callbackActionParserV2(sPackageName, DX_ACTION_GET_MALWARE, stopTotalCount);
                        } else {
                            if (stopCallbackType == 2)
                                callbackActionParserV2(sPackageName, DX_ACTION_REMAIN_REALTIME_THREAT, stopTotalCount);
                            else
                                callbackActionParserV2(sPackageName, DX_ACTION_REMAIN_SCAN_THREAT, stopTotalCount);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public String getPackageName() {
            return (sPackageName == null) ? "" : sPackageName;
        }

        @Override
        public void onMeasureEngineUpdateFileSize(int max, int size) {
            if (sPackageName != null) {
                if (size > 0) {
                    if (updateActive) {
                        callbackActionParserV2(sPackageName, DX_ACTION_GET_MEASURE_UPDATE_ENGINE, max + ObfuscatedStrings.decode("") + size);
                    }
                }
            }
        }

        @Override
        public void onUpdateComplete(int result) {
            if (sPackageName != null) {
                if (updateActive) {
                    analyticsBundle = new Bundle();
                    FirebaseBundleExtensionKt.putUpdateEngineComplete(analyticsBundle, sPackageName, GlobalValues.getUpdateResult(), result);
                    FirebaseHelper.getInstance().analEvent(ObfuscatedStrings.decode(""), analyticsBundle);
                    if (result != -100) {
                        int wEngineUpdate = (result == 2) ? 1 : 0;
                        offActiveState(2);
                        mUpdateCheck = true;
                        Bundle msgData = new Bundle();
                        msgData.putString(Constants.DX_INVOKE, sPackageName);
                        msgData.putInt(Constants.DX_ACTION, 4);
                        msgData.putInt(Constants.DX_ENGINE_UPDATE, wEngineUpdate);
                        ServiceSendMessage(msgData);
                        DroidXApkService.this.runQueueAction();
                    }
                }
            }
        }

        /**
         * A null argument keeps the current package.
         */
        public void setPackage(String packageName) {
            if (packageName != null)
                sPackageName = packageName;
        }
    }

    /**
     * Realtime actions 64, 65 and 68 go to the engine at once whatever it is doing and record
     * mRealtimeScanType. Action 18 runs only when the engine is idle (0) or in state 6, and 17 or
     * 21 only when idle or in state 5; otherwise they are queued. For example an all-files request
     * during an installed-package scan waits in the queue.
     */
    public void malwareScan(int action, String path, String packageName) {
        int state = mEngine.getStateCurrentRunningAction();
        DXLog.LOGT(TAG, packageName + ObfuscatedStrings.decode("") + ObfuscatedStrings.ActionConst.describe(action).toString() + ObfuscatedStrings.decode("") + ObfuscatedStrings.ActionConst.describe(state));
        switch (action) {
            case 68: {
                mRealtimeScanType = action;
                mEngine.scanOneFile(packageName, path);
            }
            break;
            case 65: {
                mRealtimeScanType = action;
                mEngine.scanOneDirectory(packageName, path);
            }
            break;
            case 64: {
                mRealtimeScanType = action;
                mEngine.scanOnePackage(packageName, path, true);
            }
            break;
            case 18:
                if (state == 0 || state == 6)
                    mEngine.scanAllFiles(packageName);
                else
                    setQueueAction(new Pair<Integer, String>(action, packageName));
                break;
            case 17:
            case 21: {
                // The path argument is not used for the installed-package scan.
                if (state == 0 || state == 5)
                    mEngine.scanInstalledPackages(packageName, true);
                else
                    setQueueAction(new Pair<Integer, String>(action, packageName));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Public entry that drops the message with a log when mServiceHandler does not exist yet, that
     * is before onCreate has built it.
     */
    public void sendMessage(Bundle msgData) {
        if (mServiceHandler != null)
            ServiceSendMessage(msgData);
        else {
            DXLog.LOGE(TAG, ObfuscatedStrings.decode(""));
            return;
        }
    }

    /**
     * Posts to mServiceHandler with no null check, so it is only called once onCreate has set the
     * handler up.
     */
    private void ServiceSendMessage(Bundle msgData) {
        DXLog.LOGT(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode("") + msgData.getString(Constants.DX_INVOKE), 1);
        Message msg = mServiceHandler.obtainMessage();
        msg.setData(msgData);
        mServiceHandler.sendMessage(msg);
    }

    /**
     * Registers the package receiver and the mount receiver with decoded actions and schemes; the
     * mount receiver is registered as not exported on API 26+.
     */
    public void receiverInit() {
        DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
        if (mPackageReceiver == null)
            mPackageReceiver = new PackageInstallReceiver();
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(ObfuscatedStrings.decode(""));
        packageFilter.addDataScheme(ObfuscatedStrings.decode(""));
        registerReceiver(mPackageReceiver, packageFilter);

        if (mSdcardMountedReceiver == null)
            mSdcardMountedReceiver = new SDCardMountedReceiver();
        IntentFilter mountFilter = new IntentFilter();
        mountFilter.addAction(ObfuscatedStrings.decode(""));
        mountFilter.addAction(ObfuscatedStrings.decode(""));
        mountFilter.addDataScheme(ObfuscatedStrings.decode(""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mSdcardMountedReceiver, mountFilter, Context.RECEIVER_NOT_EXPORTED);
        } else
            registerReceiver(mSdcardMountedReceiver, mountFilter);
    }

    /**
     * Both unregisters share one try, so an IllegalArgumentException from the first leaves the
     * second receiver as it is.
     */
    public void receiverClose() {
        DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
        try {
            if (mPackageReceiver != null) {
                unregisterReceiver(mPackageReceiver);
                mPackageReceiver = null;
            }
            if (mSdcardMountedReceiver != null) {
                unregisterReceiver(mSdcardMountedReceiver);
                mSdcardMountedReceiver = null;
            }
        } catch (IllegalArgumentException iae) {
            DXLog.LOGE(TAG, ObfuscatedStrings.decode("") + iae.getMessage());
        }
    }

    /**
     * The engine's completion callbacks still arrive at the observer after a stop.
     */
    public void stopScan() {
        mEngine.actionStop();
    }

    //Start INTRO
    private void startIntro() {
        // Shows a short toast with a string resource looked up by name; a missing resource throws
        // and is only logged.
        try {
            int resId = getApplicationContext().getResources().getIdentifier(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode(""), getPackageName());

            String str = getApplicationContext().getString(resId);
            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DXLog.LOGD(TAG, e.getMessage());
        }
    }

    /**
     * Runs the update when the engine is idle (0) or already updating (7); otherwise clears
     * mUpdateCheck and queues the given action, which runQueueAction re-arms when it is 3.
     */
    public void updateEngine(int action, String packageName) {
        int state = mEngine.getStateCurrentRunningAction();
        DXLog.LOGT(ObfuscatedStrings.decode(""), packageName + ObfuscatedStrings.decode("") + state);
        if (state == 0 || state == 7) mEngine.updateEngine(packageName);
        else {
            mUpdateCheck = false;
            setQueueAction(new Pair<Integer, String>(action, packageName));
        }
    }

    /**
     * Runs the rooting scan when the engine is idle or already in state 9; otherwise the request
     * is queued.
     */
    private void checkRootingScan(int action, String packageName) {
        int state = mEngine.getStateCurrentRunningAction();
        DXLog.LOGT(TAG, packageName + ObfuscatedStrings.decode("") + ObfuscatedStrings.ActionConst.describe(action).toString() + ObfuscatedStrings.decode("") + ObfuscatedStrings.ActionConst.describe(state));
        if (state == 0 || state == 9) mEngine.checkRootingEx(packageName);
        else {
            setQueueAction(new Pair<Integer, String>(action, packageName));
        }
    }

    /**
     * Runs the rooting check when the engine is idle or already in state 8; otherwise the request
     * is queued.
     */
    private void checkRooting(int action, String packageName) {
        int state = mEngine.getStateCurrentRunningAction();
        if (state == 0 || state == 8) mEngine.checkRooting(packageName);
        else {
            setQueueAction(new Pair<Integer, String>(action, packageName));
        }
    }

    /**
     * Local pattern version, a decoded separator, then the server pattern version.
     */
    public String getEngineVersion() {
        return mEngine.getCurrentLocalPatternVersion() + ObfuscatedStrings.decode("") + mEngine.getCurrentServerPatternVersion();
    }

    /**
     * Builds the foreground notification under id -60876, the id that onTaskRemoved and
     * stopNotification cancel. The channel is keyed by the package name and uses the app label,
     * falling back to the package name when the label cannot be found.
     */
    private void startNotification(String packagename) {
        DXLog.LOGT(TAG, ObfuscatedStrings.decode("") + packagename);
        Notification.Builder builder = ApiScanKeyLookup.createBuilder(this, packagename);
        NotificationManager nm = (NotificationManager) getSystemService(ObfuscatedStrings.decode(""));

        String notiTitle = getString(getResources().getIdentifier(ResourceConstants.NOTIFICATION_TILE, ObfuscatedStrings.decode(""), getPackageName()));
        String notiText = getString(getResources().getIdentifier(Constants.DX_NOTIFICATION_STRING_ID, ObfuscatedStrings.decode(""), getPackageName()));
        int iconId = getResources().getIdentifier(ResourceConstants.DX_NOTIFICATION_ICON_W_RES_ID, ObfuscatedStrings.decode(""), getPackageName());
        String appName;
        PackageManager pm = getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packagename, 0);
                appName = ai.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                DXLog.LOGD(TAG, ObfuscatedStrings.decode(""));
                appName = packagename;
            }
        } else
            appName = packagename;

        Intent it = new Intent(DroidXApkService.this, NotificationServiceInfoActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        int flag = 0;
        // From API 31 the pending intent must declare its mutability, so FLAG_IMMUTABLE is used
        // there and 0 below.
        if (Build.VERSION.SDK_INT >= SDK_INT_31) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent wPendingIntent = ArgumentKeyLookupA.createPendingIntent(this, PENDING_DEST_TYPE.ACTIVITY, 0, it, flag);

        ChannelInfo wNotificationTarget = new ChannelInfo(packagename, appName, 4, false);
        // requireNonNull throws NullPointerException right away if no pending intent was created.
        NotificationInfo wNotificationConfig = new NotificationInfo(notiTitle, notiText, notiText, iconId, true, Objects.requireNonNull(wPendingIntent), wNotificationTarget);
        Notification wNotification = ArgumentKeyLookupA.buildNotification(builder, nm, wNotificationConfig);
        try {
            int wForegroundServiceType = 0;

            // API 34 and above need a foreground service type, so special-use is passed there; API
            // 29 to 33 pass type 0 and older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                wForegroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                startForeground(-60876, wNotification, wForegroundServiceType);
            else
                startForeground(-60876, wNotification);
        } catch (Exception e) {
            // A failure to enter the foreground is only recorded when Crashlytics was set up,
            // which happens only outside standalone mode.
            if (mFirebaseCrashlytics != null) mFirebaseCrashlytics.recordException(new Exception(ObfuscatedStrings.decode("") + mBinderV2.isBinderAlive() + ObfuscatedStrings.decode("") + e));
        }
    }

    /**
     * Cancels a notification with an id derived from the app's package name hash plus one and the
     * foreground id, then leaves the foreground state and removes its notification.
     */
    private void stopNotification() {
        DXLog.LOGT(TAG, ObfuscatedStrings.decode(""));
        NotificationManager nm = (NotificationManager) getSystemService(ObfuscatedStrings.decode(""));
        nm.cancel(DroidXApkService.this.getPackageName().hashCode()+1);
        nm.cancel(-60876);
        stopForeground(true);
    }

    public static DroidXApkService getInstance() {
        return new DroidXApkService();
    }

    /**
     * Installs an ApkCommonCallback bound to this service into ServiceCallbackController, which
     * the installed-package scan completion calls after detections.
     */
    private void registerInsideModuleCallback() {
        ServiceCallbackController.setServiceCallback(new ApkCommonCallback(DroidXApkService.this));
        DXLog.LOGD(ObfuscatedStrings.decode(""), ObfuscatedStrings.decode(""));
    }
}
