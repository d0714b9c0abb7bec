/*
 * Drives a bound service through its remote interface the way another process would, with every
 * call and callback marshalled through Parcels. setUp starts a local licence server on a free port
 * and points system properties at it. It then resets the process-wide statics that earlier tests
 * changed, creates and binds the service, and registers a recording Client. Each test sends action
 * codes through executeAction and waits on the recorded callbacks, because the service answers
 * from its own threads and its main-looper posts. tearDown stops the server and clears the
 * properties so the next test's service starts from the same settings.
 */
package net.melvivio.droidx3.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melvivio.d3o.ap.ObfuscatedStrings;
import net.melvivio.droidx3.activity.CheckPermissionActivity;
import net.melvivio.droidx3.activity.NotificationServiceInfoActivity;
import net.melvivio.droidx3.aidl.DroidXActionInfoV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2;
import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.aidl.RemovalDisplayMode;
import net.melvivio.droidx3.common.CommonPolicy;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.common.PolicyServer;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.engine.bengine.BEngineJNI;
import net.melvivio.droidx3.engine.bengine.PatternUpdateServer;
import net.melvivio.droidx3.receiver.PackageInstallReceiver;
import net.melvivio.droidx3.receiver.SDCardMountedReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A client binds to the service, registers its callback and drives each action (licence server: the refusing stand-in). */
@RunWith(RobolectricTestRunner.class)
public class DroidXApkServiceTest {
    /**
     * The same package name is reported by the Client and passed to executeAction, so the service
     * can pair each action with the callback registered under it.
     */
    private static final String CLIENT = "com.example.client";
    // callback actions the client gets
    private static final int GET_INIT = 0x20, GET_UPDATE = 0x21, GET_MALWARE = 0x23, GET_UPDATE_PROGRESS = 0x26,
            GET_ROOT_EXTEND = 0x28, GET_CURRENT_ENGINE_VERSION = 0x29, GET_ROOT_SCAN = 0x2a, GET_PERMISSION = 43;

    private Application app;
    private PolicyServer policyServer;
    private DroidXApkService service;
    /**
     * Proxy side of acrossProcess, so action infos and the callback binder really go through
     * Parcel writing and reading.
     */
    private IDroidX3RemoteV2 remote;
    private Client client;

    /** The bound app: records every callback. */
    public static class Client extends IDroidX3RemoteCallbackV2.Stub {
        final String packageName;
        /**
         * Each entry holds the callback's arguments with the kind first; await removes what it
         * returns, so two awaits of one kind need two callbacks.
         */
        final List<Object[]> events = new ArrayList<>();

        public Client(String packageName) { this.packageName = packageName; }

        @Override public String getPackageName() { return packageName; }
        /**
         * Synchronized on the Client because callbacks arrive on binder and service threads while
         * await scans the list.
         */
        @Override public synchronized void callbackAction(int kind, int result) { events.add(new Object[]{kind, result}); }
        @Override public synchronized void callbackActionMap(int kind, int result, HashMap<String, ScanResult> map) { events.add(new Object[]{kind, result, map}); }
        @Override public synchronized void callbackActionStr(int kind, String value) { events.add(new Object[]{kind, value}); }

        /** The first callback of that kind not taken yet, waiting for the service's threads. */
        public Object[] await(int kind) throws InterruptedException {
            // 200 rounds of 50 ms give about ten seconds before the AssertionError below.
            for (int i = 0; i < 200; i++) {
                synchronized (this) {
                    for (Object[] e : events) {
                        if ((Integer) e[0] == kind) {
                            // The return right after remove means the for-each iterator is never
                            // advanced over the changed list.
                            events.remove(e);
                            return e;
                        }
                    }
                }
                // Idling happens outside the lock, so main-looper work can deliver a callback into
                // synchronized callbackAction without waiting on the scanner.
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // The count covers only the entries still waiting, all of other kinds.
            throw new AssertionError("no callback " + kind + ", got " + events.size() + " others");
        }
    }

    /** The refusing licence-server stand-in on a free loopback port, with the service's settings pointed at it. */
    public static PolicyServer startPolicyServer() throws IOException {
        PolicyServer server = new PolicyServer(0);
        // These are JVM-wide system properties, so they stay set across tests unless tearDown
        // clears them.
        System.setProperty(CommonPolicy.SERVER_ADDR_SETTING, "http://127.0.0.1");
        System.setProperty(CommonPolicy.SERVER_PORT_SETTING, String.valueOf(server.getPort()));
        return server;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started before the service is built, so the properties are already set when the service
        // is created.
        policyServer = startPolicyServer();
        // process-wide state a previous test left
        ClientList.clear();
        GlobalValues.setStandaloneMode(false);
        GlobalValues.setbDefaultRemoveDialogMode(true);
        GlobalValues.setPUASearch(false);
        // engineVersionCancelAndPuaSearch leaves the stop flag at 1; without this reset a later
        // scan would begin already cancelled.
        BEngineHelper.setStopFlag(0);
        // Gives Robolectric an external storage folder for the sdcard scan path.
        ShadowEnvironment.addExternalDir("sdcard");

        // The bind intent carries the remote interface's name as its action.
        Intent bind = new Intent(IDroidX3RemoteV2.class.getName());
        // create() runs the service's startup, which already posts the foreground notification
        // that foregroundNotificationOpensServiceInfo reads without sending any action.
        service = Robolectric.buildService(DroidXApkService.class, bind).create().get();
        remote = IDroidX3RemoteV2.Stub.asInterface(acrossProcess(service.onBind(bind)));
        client = new Client(CLIENT);
        // True only for a package name not yet registered; a second registration under CLIENT
        // returns false.
        assertTrue(remote.registerCallback(client));
    }

    @After
    public void tearDown() {
        policyServer.stop();
        System.clearProperty(CommonPolicy.SERVER_ADDR_SETTING);
        System.clearProperty(CommonPolicy.SERVER_PORT_SETTING);
    }

    /** The service's binder as another process sees it: every call is marshalled through Proxy and onTransact. */
    private static IBinder acrossProcess(IBinder binder) {
        // Hides the real binder behind a plain Binder, so the marshalling code is exercised even
        // inside one process.
        return new Binder() {
            // Returning null makes Stub.asInterface build a Proxy instead of handing back the
            // local Stub.
            @Override public IInterface queryLocalInterface(String descriptor) { return null; }
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwards the raw transaction, so the service's onTransact unmarshals exactly
                // what the Proxy wrote.
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    private void execute(int action) throws RemoteException {
        // A null info is accepted for actions that carry no settings.
        remote.executeAction(CLIENT, action, null);
    }

    /**
     * Only the remove-dialog flag and manager version vary; update max time 4000 and PUA search on
     * are fixed, and setInfosStoresClientSettings reads both back.
     */
    private static DroidXActionInfoV2 info(boolean defaultRemoveDialog, int managerVersion) {
        DroidXActionInfoV2 info = new DroidXActionInfoV2();
        info.setbDefaultRemoveDialogMode(defaultRemoveDialog);
        info.setManagerVersion(managerVersion);
        info.setUpdateMaxTime(4000);
        info.setPUASearch(true);
        return info;
    }

    private void setInfos(DroidXActionInfoV2 info) throws RemoteException {
        try {
            // Action 0x00 stores the client's settings in GlobalValues and in its site entry.
            remote.executeAction(CLIENT, 0x00, info);
        } catch (NullPointerException hiddenServiceName) {
            // the battery check asks getSystemService for a hidden name and gets null: after the settings are stored
        }
    }

    private boolean registered(Class<? extends BroadcastReceiver> type) {
        // Checks with isInstance, so a subclass of the receiver type also counts as registered.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (type.isInstance(w.getBroadcastReceiver()))
                return true;
        }
        return false;
    }

    /** The activity the service started from its handler thread. */
    private Intent startedActivity() throws InterruptedException {
        // Polls up to 100 times at 50 ms intervals, about five seconds, and returns null if
        // nothing started.
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            // Each call takes one intent off the shadow's queue, so the next call sees the
            // following start.
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /** Handled in order by the service's handler: once its answer is in, everything sent before was handled. */
    private void sync() throws Exception {
        // Await removes this GET_PERMISSION answer, so a later await of that kind needs a new
        // callback.
        execute(44);
        client.await(GET_PERMISSION);
    }

    @Test
    public void registerPutsClientInListAndUnregisterTakesItOut() throws Exception {
        SiteObject site = ClientList.getSiteInfoFor(CLIENT);
        // A client registered through registerCallback gets site type 1, unlike the type 0 web
        // sites.
        assertEquals(1, site.getType());
        assertFalse(remote.registerCallback(new Client(CLIENT)));
        // CLIENT is not installed in the Robolectric package manager, so it counts as uninstalled,
        // while the test app's own package does not.
        assertTrue(remote.isUninstalledPackage(CLIENT));
        assertFalse(remote.isUninstalledPackage(app.getPackageName()));

        // Takes the entry out by the package name the callback reports.
        remote.unregisterCallback(client);
        assertFalse(ClientList.contain(CLIENT));
    }

    @Test
    public void deadClientCleanupKeepsTheWebSites() throws Exception {
        // a site that web mode registered (type 0), reached through web mode's own callback (its hidden name)
        SiteObject web = new SiteObject();
        web.setDomain("example.com");
        web.setType(0);
        // Added straight into the list under its domain, not through a callback.
        ClientList.addSite(web.getDomain(), web);
        assertTrue(remote.registerCallback(new Client(ObfuscatedStrings.decode(""))));

        // This callback's getPackageName throws DeadObjectException, so unregister cannot learn
        // whose entry to drop.
        remote.unregisterCallback(new IDroidX3RemoteCallbackV2.Stub() {
            @Override public String getPackageName() throws RemoteException { throw new DeadObjectException(); }
            @Override public void callbackAction(int kind, int result) { }
            @Override public void callbackActionMap(int kind, int result, HashMap<String, ScanResult> map) { }
            @Override public void callbackActionStr(int kind, String value) { }
        });
        // The checks after this call require the type 0 site and the live CLIENT entry both to
        // remain.
        assertTrue(ClientList.contain("example.com"));
        assertTrue(ClientList.contain(CLIENT));
    }

    @Test
    public void setInfosStoresClientSettings() throws Exception {
        DroidXActionInfoV2 info = info(false, 1800);
        // Sets an explicit removal mode, which this manager version passes on as it is.
        info.setRemovalDisplayMode(RemovalDisplayMode.POPUP.getValue());
        setInfos(info);

        assertTrue(GlobalValues.getPUASearch());
        assertEquals(4000, GlobalValues.getUpdateMaxTime());
        assertFalse(GlobalValues.isbDefaultRemoveDialogMode());
        SiteObject site = ClientList.getSiteInfoFor(CLIENT);
        assertEquals(1800, site.getManagerVersion());
        assertEquals(RemovalDisplayMode.POPUP, site.getRemovalDisplayMode());

        setInfos(info(false, 1700));  // managers up to 1741 give only the dialog flag
        // With only the dialog flag, false maps to CUSTOM and replaces the POPUP that the first
        // call stored.
        assertEquals(RemovalDisplayMode.CUSTOM, ClientList.getSiteInfoFor(CLIENT).getRemovalDisplayMode());
    }

    @Test
    public void runInitInitialisesEngineAndRegistersReceivers() throws Exception {
        // an installed pattern file (the engine's data folder); the engine's last result an earlier test left is cleared
        PatternUpdateServer.writePattern(new File(app.getApplicationInfo().dataDir, BEngineJNI.PATTERN_FILE), 2025071501);
        // Set through reflection because it is a private static that an earlier engine run may
        // have left non-zero.
        ReflectionHelpers.setStaticField(BEngineHelper.class, "lastResultCode", 0);
        execute(0x10);
        // Index 1 is the result code; 0 after a good init.
        assertEquals(0, client.await(GET_INIT)[1]);
        // Without standalone mode, init registers both receivers, while action 0x17 does not.
        assertTrue(registered(PackageInstallReceiver.class));
        assertTrue(registered(SDCardMountedReceiver.class));

        // the service's notification removes found items: without notification access the permission screen comes first
        setInfos(info(true, 1600));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        execute(0x10);
        Intent started = startedActivity();
        assertEquals(CheckPermissionActivity.class.getName(), started.getComponent().getClassName());
        // DX_ACTION tells the permission activity which request led to it: 8 here, 17 for the
        // storage check and 43 for action 43.
        assertEquals(8, started.getIntExtra(Constants.DX_ACTION, 0));
    }

    @Test
    public void runUpdateAsksLicenceServerAndReportsRefusal() throws Exception {
        setInfos(info(true, 1600));
        execute(0x11);
        assertEquals(4, client.await(GET_UPDATE)[1]);   // 4: no policy for this client (Policy's not-found path)
        // The request path is the client's package name after a slash, so the licence is looked up
        // per client.
        assertEquals("/" + CLIENT, policyServer.getRequests().get(0));
        // The refusal is also kept in GlobalValues, not only sent to the client.
        assertEquals(4, GlobalValues.getUpdateResult());

        setInfos(info(true, 1700));  // newer managers: the licence is loaded in place (action 9)
        execute(0x11);
        assertEquals(4, client.await(GET_UPDATE)[1]);
        // The second request shows newer managers still ask the server, so there are two requests
        // in all.
        assertEquals(2, policyServer.getRequests().size());
    }

    @Test
    public void rootingBeforeInitTakesExpiredPathForThatClientOnly() throws Exception {
        Client other = new Client("com.example.other");
        // A second registered client checks that answers go only to the package that sent the
        // action.
        assertTrue(remote.registerCallback(other));
        execute(0x12);
        assertEquals(0, client.await(GET_ROOT_EXTEND)[1]);
        execute(0x1a);
        assertEquals(0, client.await(GET_ROOT_SCAN)[1]);
        // Read without await because the CLIENT answers already came back; any answer meant for
        // another package would be there too.
        assertTrue(other.events.isEmpty());
    }

    @Test
    public void malwareScanExpiredAnswersByRemovalMode() throws Exception {
        execute(0x13);  // no SET_INFOS: the client removes found items itself, it gets the (empty) list
        // Progress is reported at 100 before the result, even on this path.
        assertEquals(100, client.await(GET_UPDATE_PROGRESS)[1]);
        Object[] result = client.await(GET_MALWARE);
        assertEquals(1, result[1]);
        assertTrue(((HashMap<?, ?>) result[2]).isEmpty());

        setInfos(info(true, 1600));  // the service's notification removes: only a code
        execute(0x13);
        result = client.await(GET_MALWARE);
        // Two entries mean callbackAction was used; the map variant records three.
        assertEquals(2, result.length);
        assertEquals(0, result[1]);
    }

    @Test
    public void sdcardScanAsksForStorageAccessAndTakesExpiredPath() throws Exception {
        // no "all files" access yet
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        execute(0x14);
        Intent started = startedActivity();
        assertEquals(CheckPermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(17, started.getIntExtra(Constants.DX_ACTION, 0));
        // Stays false while the permission screen is pending.
        assertFalse(DroidXApkService.isPermissionCheckComplete());
        // The scan still finishes with full progress and a malware callback after starting the
        // screen.
        assertEquals(100, client.await(GET_UPDATE_PROGRESS)[1]);
        client.await(GET_MALWARE);
    }

    @Test
    public void engineVersionCancelAndPuaSearch() throws Exception {
        execute(0x15);
        // Index 1 is the version string sent through callbackActionStr.
        assertNotNull(client.await(GET_CURRENT_ENGINE_VERSION)[1]);

        execute(0x16);
        // Action 0x16 is handled on the service's handler, so the flag is read only after sync.
        sync();
        assertEquals(1, BEngineHelper.getStopFlag());

        DroidXActionInfoV2 info = new DroidXActionInfoV2();
        info.setPUASearch(true);
        // Checked without sync: action 0x19 takes effect before executeAction returns.
        remote.executeAction(CLIENT, 0x19, info);
        assertTrue(GlobalValues.getPUASearch());
    }

    @Test
    public void registerReceiverStartsThemInStandaloneModeOnly() throws Exception {
        execute(0x17);  // not standalone: the receivers come with RUN_INIT
        sync();
        assertFalse(registered(PackageInstallReceiver.class));

        DroidXActionInfoV2 info = info(true, 1600);
        info.setStandaloneMode(true);
        setInfos(info);
        execute(0x17);
        sync();
        assertTrue(registered(PackageInstallReceiver.class));
        assertTrue(registered(SDCardMountedReceiver.class));
        // Standalone registration also puts the service in the foreground under this notification
        // id.
        assertEquals(-60876, shadowOf(service).getLastForegroundNotificationId());
        // RUN_UNREGISTER_RECEIVER (0x18) stops at stopNotification: getSystemService of a hidden name is null
    }

    @Test
    public void permissionStateGoesBackOrPermissionScreenStarts() throws Exception {
        execute(43);  // notifications allowed: straight to the state
        assertEquals(0, client.await(GET_PERMISSION)[1]);

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        execute(44);
        // Action 44 reports 1 once notifications are off, compared with 0 before.
        assertEquals(1, client.await(GET_PERMISSION)[1]);
        // With access missing, action 43 opens the permission screen instead of answering with the
        // state.
        execute(43);
        Intent started = startedActivity();
        assertEquals(CheckPermissionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(43, started.getIntExtra(Constants.DX_ACTION, 0));
    }

    @Test
    public void foregroundNotificationOpensServiceInfo() {
        // Posted during service creation; no action has been sent in this test.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The shadow of the PendingIntent gives back the intent it wraps.
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationServiceInfoActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void unknownActionIsIgnored() throws Exception {
        execute(0x7f);
        sync();
        // sync's own answer was already removed by await, so any entry left here would come from
        // 0x7f.
        assertTrue(client.events.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
