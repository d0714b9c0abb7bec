/*
 * Checks the notifications the service posts under Robolectric. The first test creates the service
 * against a local policy server and inspects its foreground notification. The second opens the
 * screen a result notification leads to and checks that it forwards to the new result screen and
 * then finishes.
 */
package net.melvivio.d3o.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import net.melvivio.droidx3.R;
import net.melvivio.droidx3.activity.NewScanResultNotificationActivity;
import net.melvivio.droidx3.activity.ScanResultNotificationActivity;
import net.melvivio.droidx3.apk.DroidXApkService;
import net.melvivio.droidx3.apk.DroidXApkServiceTest;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.PolicyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notifications the running service posts through d3o.ap, built by NotificationHelper. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void serviceNotificationCarriesTitleTextIconAndChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the service is created and stopped in finally, so a failing assertion
        // does not leave the server running for later tests.
        PolicyServer policyServer = DroidXApkServiceTest.startPolicyServer();
        try {
            DroidXApkService service = Robolectric.buildService(DroidXApkService.class).create().get();
            // The notification the service passed to startForeground while it was being created.
            Notification n = shadowOf(service).getLastForegroundNotification();
            assertEquals(app.getString(R.string.dx_notification_title), n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(app.getString(R.string.droidx3_apkservice_notification_message), n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(app.getString(R.string.droidx3_apkservice_notification_message), n.tickerText.toString());
            assertEquals(R.drawable.dx_notification_icon_w, n.getSmallIcon().getResId());
            // The ongoing flag keeps the notification from being swiped away while the service
            // runs.
            assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            // The channel id is expected to equal the app's package name.
            assertEquals(app.getPackageName(), n.getChannelId());
        } finally {
            policyServer.stop();
        }
    }

    @Test
    public void resultNotificationTargetOpensTheScanResultScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The remove type is false and the package-scan type is true, so the test can see which
        // extra is passed on.
        Intent fromNotification = new Intent(app, ScanResultNotificationActivity.class)
                .putExtra(Constants.DX_MALWARE_REMOVE_TYPE, false)
                .putExtra(Constants.DX_MALWARE_PACKAGESCAN_TYPE, true);
        ScanResultNotificationActivity activity = Robolectric.buildActivity(ScanResultNotificationActivity.class, fromNotification).setup().get();
        // The screen this notification target started, read from Robolectric's record of started
        // activities.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewScanResultNotificationActivity.class.getName(), next.getComponent().getClassName());
        // The remove type is passed through as false; the default of true would make the assertion
        // fail if the extra were missing.
        assertFalse(next.getBooleanExtra(Constants.DX_MALWARE_REMOVE_TYPE, true));
        // The target only forwards to the result screen and finishes itself.
        assertTrue(activity.isFinishing());
    }
}
