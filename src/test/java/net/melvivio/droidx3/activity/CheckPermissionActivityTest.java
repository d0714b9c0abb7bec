/*
 * Drives the permission screen with the extras the service sets and checks what reaches the
 * registered client when the screen closes. Each test starts a policy server, clears the client
 * list, creates the service, registers one fake client and clears the record of started
 * activities. The last test runs NotificationHandler on its own thread and waits for its callback.
 */
package net.melvivio.droidx3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.apk.DroidXApkService;
import net.melvivio.droidx3.apk.DroidXApkServiceTest;
import net.melvivio.droidx3.apk.NotificationHandler;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.PolicyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The permission screen as the service starts it; when it closes, the result goes back to the service's client. */
@RunWith(RobolectricTestRunner.class)
public class CheckPermissionActivityTest {
    private static final String CLIENT = "com.example.client";
    /**
     * 0x20 is 32 and 43 is the notification-permission kind. These are the action kinds whose
     * results the tests await.
     */
    private static final int GET_INIT = 0x20, GET_PERMISSION = 43;

    private Application app;
    private PolicyServer policyServer;
    /**
     * A fake client that records the results the service sends to it for each action kind.
     */
    private final DroidXApkServiceTest.Client client = new DroidXApkServiceTest.Client(CLIENT);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        policyServer = DroidXApkServiceTest.startPolicyServer();
        // Cleared so clients registered by earlier tests do not receive or swallow this test's
        // results.
        ClientList.clear();
        Intent bind = new Intent(IDroidX3RemoteV2.class.getName());
        DroidXApkService service = Robolectric.buildService(DroidXApkService.class, bind).create().get();
        // Registering the fake client is what lets the results of the screen reach it.
        IDroidX3RemoteV2.Stub.asInterface(service.onBind(bind)).registerCallback(client);
        // Forgets the activities the service started while it was created, so later checks see
        // only what the test starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        policyServer.stop();
    }

    /** Opens the screen with the extras the service puts in (checkNotificationPermission / removal flow), then closes it. */
    private CheckPermissionActivity openAndClose(int action) {
        Bundle msgData = new Bundle();
        // Names the client that the screen's result is sent back to.
        msgData.putString(Constants.DX_INVOKE, CLIENT);
        msgData.putInt(Constants.DX_ACTION, action);
        Intent intent = new Intent(app, CheckPermissionActivity.class).putExtras(msgData)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityController<CheckPermissionActivity> controller = Robolectric.buildActivity(CheckPermissionActivity.class, intent).setup();
        // its layout is looked up by a hidden name: it finds none and closes at once
        assertTrue(controller.get().isFinishing());
        // Destroying the screen runs its closing path, which sends the result to the client.
        controller.destroy();
        return controller.get();
    }

    @Test
    public void notificationPermissionScreenAnswersTheClient() throws Exception {
        // Notifications are turned off before the screen opens, and the client is expected to get
        // 1 for kind 43.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        openAndClose(43);
        // The second element of the awaited result is the value sent for that kind.
        assertEquals(1, client.await(GET_PERMISSION)[1]);
    }

    @Test
    public void initPermissionScreenFinishesInitAndStorageScreenReleasesTheScan() throws Exception {
        openAndClose(8);
        // Action 8 completes the init request, and the client gets 0 for kind 32.
        assertEquals(0, client.await(GET_INIT)[1]);

        // Reset first, so the check below proves that the storage screen (action 17) set the flag.
        DroidXApkService.setPermissionCheckComplete(false);
        openAndClose(17);
        assertTrue(DroidXApkService.isPermissionCheckComplete());
    }

    @Test
    public void notificationHandlerReportsAllowedNotifications() throws Exception {
        int[] result = {-1};
        HandlerThread thread = new HandlerThread("wait");
        thread.start();
        // The callback stores the handler's result in a one-element array, so the lambda can write
        // it and the test can read it.
        NotificationHandler handler = new NotificationHandler(thread.getLooper(), r -> result[0] = r, app);
        Message msg = new Message();
        msg.what = 0;
        msg.setData(new Bundle());
        handler.sendMessage(msg);
        // Polls at most 100 times at 20 ms, which is about two seconds. The main looper is idled
        // on each pass so work posted to it can run; -1 means no result yet.
        for (int i = 0; i < 100 && result[0] < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        thread.quit();
        // 0 is expected when notifications are allowed, the Robolectric default.
        assertEquals(0, result[0]);
    }
}
