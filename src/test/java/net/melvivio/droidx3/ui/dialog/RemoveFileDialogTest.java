/*
 * Drives RemoveFileDialog under Robolectric. Each test plants detections in malware store 2, opens
 * the dialog with the intent the service sends, and presses a button of the latest AlertDialog. It
 * then checks what was started for a result, whether the activity finishes, and which entries and
 * files remain. The store is keyed by the detection's path, which plant returns for these lookups.
 * Store 2 is process-wide, so setUp prepares it again before every test.
 */
package net.melvivio.droidx3.ui.dialog;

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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.ScanResult;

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

/** The file-removal dialog as the service starts it (action 33, API 28 and below), on items planted in store 2. */
@RunWith(RobolectricTestRunner.class)
public class RemoveFileDialogTest {
    /**
     * A new root for each test keeps the fixed name infected.apk free, since Files.copy without a
     * replace option rejects an existing target.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalValues.initMalwareStore(2);
    }

    /** Stores a detection; an APK is this app's own package file (the build's resource package), so its app is installed. */
    static String plant(File file, String packageName, int store) {
        ScanResult r = new ScanResult();
        r.setType(ScanResult.TYPE_FILE);
        r.setTargetPath(file.getPath());
        r.setPackageName(packageName);
        GlobalValues.getMalwareStore(store);
        GlobalValues.setMalwareStore(r, store);
        return file.getPath();
    }

    static File apk(TemporaryFolder folder) throws Exception {
        File f = new File(folder.getRoot(), "infected.apk");
        // The source path is relative to the working directory, so the test runs from the module
        // folder once the build has written target/resources.ap_.
        Files.copy(Paths.get("target", "resources.ap_"), f.toPath());
        return f;
    }

    private RemoveFileDialog open() {
        Intent intent = new Intent(app, RemoveFileDialog.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .putExtra(Constants.DX_MALWARE_REMOVE_TYPE, true)
                .putExtra(Constants.DX_INVOKE, "com.example.client");
        // setup() takes the activity through create, start and resume, so the dialog is already
        // shown, or the activity already finishing, when this returns.
        return Robolectric.buildActivity(RemoveFileDialog.class, intent).setup().get();
    }

    static void click(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        // Idling the main looper runs the work the click posted, such as finishing or starting the
        // uninstaller, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installedAppsApkAsksToUninstallAndGoesOnWhenTheUninstallerReturns() throws Exception {
        String path = plant(apk(folder), app.getPackageName(), 2);
        RemoveFileDialog activity = open();
        assertTrue(activity.getDialog().isShowing());

        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        // The uninstall intent names the package in its data URI, whose scheme-specific part is
        // the bare package name.
        assertEquals(app.getPackageName(), uninstall.intent.getData().getSchemeSpecificPart());
        assertEquals(1, uninstall.requestCode);

        // A cancelled uninstaller still moves the dialog on to its end instead of asking again.
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        // the app is still installed: its entry stays in the store
        assertTrue(GlobalValues.getMalwareStore(2).containsKey(path));
    }

    @Test
    public void noGoesOnWithoutUninstallingAndStoreIsPrunedAtTheEnd() throws Exception {
        String apkPath = plant(apk(folder), app.getPackageName(), 2);
        // a file whose package is not installed: the hidden prefix test sends it down the APK path, where it is skipped
        String other = plant(folder.newFile("dropper.bin"), null, 2);
        RemoveFileDialog activity = open();

        // No is pressed once only, for the installed app's APK; the dropper never gets a prompt of
        // its own.
        click(DialogInterface.BUTTON_NEGATIVE);
        // Nothing is started, the installed app's entry is kept, the dropper's entry is pruned,
        // and the dropper file itself is not deleted.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
        assertTrue(GlobalValues.getMalwareStore(2).containsKey(apkPath));
        assertFalse(GlobalValues.getMalwareStore(2).containsKey(other));
        assertTrue(new File(other).exists());
    }

    @Test
    public void nothingStoredClosesAtOnce() {
        // With store 2 empty, the activity finishes during setup without creating a dialog.
        RemoveFileDialog activity = open();
        assertTrue(activity.isFinishing());
        assertNull(activity.getDialog());
    }
}
