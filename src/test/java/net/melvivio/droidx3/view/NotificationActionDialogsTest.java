/*
 * Opens DialogUnInstall and DialogRemoveFile under Robolectric with the actions and extras a
 * notification action would send. It presses a dialog button, then checks the uninstall request
 * started, the finish, and what is left in malware store 3 or on disk. setUp prepares store 3
 * again before each test because the store is process-wide. TemporaryFolder supplies the files.
 */
package net.melvivio.droidx3.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannedString;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** DialogUnInstall and DialogRemoveFile opened with the intents NotificationActionIntentService sends. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionDialogsTest {
    /**
     * Each test gets a new root, so the fixed name infected.apk is free for Files.copy.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalValues.initMalwareStore(3);
    }

    /**
     * Unlike RemoveFileDialogTest.plant, this sets no detection type; the entry is keyed by the
     * path, which the assertions look up.
     */
    private static ScanResult store(String path, String packageName, int store) {
        ScanResult r = new ScanResult();
        r.setTargetPath(path);
        r.setPackageName(packageName);
        GlobalValues.setMalwareStore(r, store);
        return r;
    }

    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling the main looper lets the click's posted work, such as starting the uninstaller or
        // finishing, happen before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uninstallDialogSendsUninstallAndPrunesRemovedApps() {
        // One package is not installed under Robolectric and the other is the test app itself, so
        // pruning after the uninstall can tell them apart.
        store("/data/app/gone/base.apk", "com.example.gone", 3);
        store("/data/app/self/base.apk", app.getPackageName(), 3);
        // The action carries the package to uninstall; the boolean extra's key comes from
        // ServiceCallbackController.decodeString.
        Intent intent = new Intent(app, DialogUnInstall.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .setAction(app.getPackageName())
                .putExtra(ServiceCallbackController.decodeString(""), false);
        DialogUnInstall activity = Robolectric.buildActivity(DialogUnInstall.class, intent).setup().get();

        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(app.getPackageName(), uninstall.intent.getData().getSchemeSpecificPart());

        // RESULT_OK is delivered, yet the app is still installed under Robolectric, so only the
        // entry of the package that is not installed is dropped.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertFalse(GlobalValues.getMalwareStore(3).containsKey("/data/app/gone/base.apk"));
        assertTrue(GlobalValues.getMalwareStore(3).containsKey("/data/app/self/base.apk"));
    }

    @Test
    public void removeFileDialogOnAnInstalledAppsApkAsksToUninstallAndNoCloses() throws Exception {
        File apk = new File(folder.getRoot(), "infected.apk");
        Files.copy(Paths.get("target", "resources.ap_"), apk.toPath());
        // an app's label may be styled text
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nonLocalizedLabel =
                new SpannedString("Security");
        // DialogRemoveFile takes the file path from the intent's action rather than from an extra.
        Intent intent = new Intent(app, DialogRemoveFile.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .setAction(apk.getPath());
        DialogRemoveFile activity = Robolectric.buildActivity(DialogRemoveFile.class, intent).setup().get();
        assertTrue(activity.getDialog().isShowing());

        // No closes the dialog without starting the uninstaller and leaves the APK on disk.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
        assertTrue(apk.exists());
    }
}
