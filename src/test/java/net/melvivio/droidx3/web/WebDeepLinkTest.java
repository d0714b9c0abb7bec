package net.melvivio.droidx3.web;

import static net.melvivio.droidx3.core.StringLookup.lookupString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.apk.DroidXApkService;
import net.melvivio.droidx3.apk.DroidXApkServiceTest;
import net.melvivio.droidx3.apk.StatusValues;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.common.PolicyServer;
import net.melvivio.droidx3.internal.ConstantStrings;
import net.melvivio.droidx3.manager.DroidXWebManager;
import net.melvivio.droidx3.proxy.ApiEndpoints;
import net.melvivio.droidx3.proxy.DroidXController;
import net.melvivio.droidx3.proxy.DxConstants;
import net.melvivio.droidx3.proxy.HttpsFetcher;
import net.melvivio.droidx3.proxy.LaunchHandler;
import net.melvivio.droidx3.util.StringDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Deep links into web mode. The action, schemes and parameter names the activities check are hidden strings
 * (their helpers hand back ""), so each link here is built with those same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDeepLinkTest {
    private Application app;
    private PolicyServer policyServer;
    private IBinder serviceBinder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        policyServer = DroidXApkServiceTest.startPolicyServer();
        // process-wide state a previous test left
        setStatic(DroidXWebManager.class, "instance", null);
        ClientList.clear();
        GlobalValues.setStandaloneMode(false);
        StatusValues.LaunchSiteExpired = false;
        StatusValues.NowInitialize = false;
        ShadowProcess.clearKilledProcesses();

        // the scan service, as the manager's bindService reaches it
        Intent bind = new Intent(IDroidX3RemoteV2.class.getName()).setPackage(app.getPackageName());
        DroidXApkService service = Robolectric.buildService(DroidXApkService.class, bind).create().get();
        serviceBinder = service.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DroidXApkService.class), serviceBinder);
    }

    @After
    public void tearDown() throws Exception {
        policyServer.stop();
        if (localServer() != null) {
            DroidXController.getInstance().stopLocalServer();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static LaunchHandler localServer() throws Exception {
        Field f = DroidXController.class.getDeclaredField("localServer");
        f.setAccessible(true);
        return (LaunchHandler) f.get(DroidXController.getInstance());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String tag, int level, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == level && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private DroidX3Web openDroidX3Web(boolean withInvokeData) {
        Intent link = new Intent(lookupString(""), Uri.fromParts(lookupString(""), "link", null));
        if (withInvokeData) {
            link.putExtra(lookupString(""), lookupString(""));  // invoke data, time and domain: the "init" request
        }
        DroidX3Web activity = Robolectric.buildActivity(DroidX3Web.class, link).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** DroidX3Web starts the local server on a port of its list and binds the service, which takes the settings. */
    @Test
    public void droidX3WebStartsServerAndBindsService() throws Exception {
        Activity activity = openDroidX3Web(true);

        LaunchHandler server = localServer();
        assertTrue(server.isServerRunning());
        assertTrue(Arrays.asList(9106, 9207, 9308, 9409, 9510).contains(server.port));
        new Socket(InetAddress.getLoopbackAddress(), server.port).close();

        // the manager's callback is registered with the service, which stored the manager's settings (action 0)
        assertEquals(1, ClientList.getSiteInfoFor(app.getPackageName()).getType());
        assertEquals(5000, GlobalValues.getUpdateMaxTime());
        // action 0 then stops in the service's battery check (a hidden system-service name gives null):
        // the manager drops the connection, so the init action (16) is never sent
        assertFalse(DroidXWebManager.getInstance().chkProc());
        assertTrue(activity.isFinishing());
    }

    /** The licence (policy) server refuses: the update result marks the launch site expired. */
    @Test
    public void refusedPolicyExpiresLaunchSite() throws Exception {
        openDroidX3Web(true);
        DroidXWebManager manager = DroidXWebManager.getInstance();
        // the connection the failed action 0 dropped (see above), as onServiceConnected had set it
        DroidXWebManager.setRemoteService(manager, IDroidX3RemoteV2.Stub.asInterface(serviceBinder));

        StatusValues.NowInitialize = true;
        manager.runUpdate(app.getPackageName());
        await(() -> !StatusValues.NowInitialize);

        assertEquals("/" + app.getPackageName(), policyServer.getRequests().get(0));
        assertTrue(StatusValues.LaunchSiteExpired);
    }

    /** A link with neither invoke data nor a query is refused: toast, finish, nothing started. */
    @Test
    public void droidX3WebRejectsLinkWithoutParameters() throws Exception {
        Activity activity = openDroidX3Web(false);

        assertTrue(activity.isFinishing());
        assertEquals(lookupString(""), ShadowToast.getTextOfLatestToast());
        assertNull(DroidXWebManager.getInstance());
    }

    /** A key link with a launch target runs the site key check against the key server's check path. */
    @Test
    public void webKeyCheckRunsSiteKeyCheck() throws Exception {
        Intent link = new Intent(ConstantStrings.decode(""), Uri.fromParts(HttpsFetcher.decodeString(""), "key", null));
        link.putExtra(ApiEndpoints.xorDecode(""), "KEY1");
        link.putExtra("target", "https://example.invalid/");
        Robolectric.buildActivity(WebKeyCheckActivity.class, link).create();

        // the key server's address is hidden (WebRequestRunner's prefix): the request stops at the bare path
        await(() -> DroidXController.getInstance().getResultMessage().contains("KEY1"));
        assertTrue(logged("WEB_SERVER", Log.DEBUG, ApiEndpoints.START_CHECK_PATH + "KEY1"));
        assertTrue(localServer().isServerRunning());
        assertEquals(1, ClientList.getSiteInfoFor(app.getPackageName()).getType());
    }

    /** A key link without data shows the handler's error. */
    @Test
    public void webKeyCheckShowsErrorOfInvalidLink() {
        Activity activity = Robolectric.buildActivity(WebKeyCheckActivity.class, new Intent(ConstantStrings.decode(""))).create().get();

        assertEquals(DxConstants.urlSchemeNullMessage, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** InstallCheckForWeb fetches the link's check URL (the fetch stops at the hidden TLS protocol name). */
    @Test
    public void installCheckFetchesCheckUrl() throws Exception {
        String checkUrl = "https://localhost/check";
        Intent link = new Intent(StringDecoder.decode(""), Uri.fromParts(StringDecoder.decode(""), "check", null));
        link.putExtra(StringDecoder.decode(""), checkUrl);
        Robolectric.buildActivity(InstallCheckForWeb.class, link).create();

        await(() -> logged("WEB_SERVER", Log.ERROR, ""));
        assertTrue(logged("WEB_SERVER", Log.DEBUG, checkUrl));
    }

    /** Without a check URL the link is refused and, with no client left, the process ends. */
    @Test
    public void installCheckRejectsLinkWithoutUrl() {
        Intent link = new Intent(StringDecoder.decode(""), Uri.fromParts(StringDecoder.decode(""), "check", null));
        Activity activity = Robolectric.buildActivity(InstallCheckForWeb.class, link).create().get();

        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
