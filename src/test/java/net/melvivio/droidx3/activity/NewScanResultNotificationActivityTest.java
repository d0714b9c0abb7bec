/*
 * Tests the scan-result screen in two ways. One test checks the intent the service starts for
 * actions 48 and 49. The others check the list logic of ScanViewModel against malware stores that
 * each test fills. Stores 1 to 3 are reset before every test, and plant() adds a result to one of
 * them. The lists and details are read from the latest values in the view model's replay caches.
 */
package net.melvivio.droidx3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.melvivio.d3o.ap.ScanResultDetail;
import net.melvivio.d3o.ap.ScanViewModel;
import net.melvivio.droidx3.aidl.IDroidX3RemoteV2;
import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.apk.DroidXApkService;
import net.melvivio.droidx3.apk.DroidXApkServiceTest;
import net.melvivio.droidx3.apk_service.R;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.ContextUtil;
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

/**
 * The scan-result screen: the service starts it for a client (actions 48/49), and its list logic (ScanViewModel)
 * as its fragments drive it. The screen itself does not open (hidden names, see README).
 */
@RunWith(RobolectricTestRunner.class)
public class NewScanResultNotificationActivityTest {
    private static final String CLIENT = "com.example.client";
    private static final String APP = "com.example.infected";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private PackageManager pm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        ClientList.clear();
        // Resets stores 1 to 3 so results planted by an earlier test do not show up.
        for (int store = 1; store <= 3; store++)
            GlobalValues.initMalwareStore(store);
    }

    /**
     * Adds one result with a fixed description to the given store. The type is what decides
     * whether it is checked as an installed app or as a file.
     */
    private static void plant(int type, String path, String packageName, int store) {
        ScanResult r = new ScanResult();
        r.setType(type);
        r.setTargetPath(path);
        r.setPackageName(packageName);
        r.setDescription("Android-Trojan/Test.a");
        GlobalValues.setMalwareStore(r, store);
    }

    /**
     * The most recent list the view model emitted; earlier emissions stay in the cache but are
     * ignored.
     */
    private static List<ScanResult> shown(ScanViewModel vm) {
        List<List<ScanResult>> cache = vm.getScanResults().getReplayCache();
        return cache.get(cache.size() - 1);
    }

    /**
     * The most recent detail, which is null when the result asked for no longer exists.
     */
    private static ScanResultDetail lastDetail(ScanViewModel vm) {
        List<ScanResultDetail> cache = vm.getScanResultDetail().getReplayCache();
        return cache.get(cache.size() - 1);
    }

    private static Set<String> paths(List<ScanResult> results) {
        Set<String> paths = new HashSet<>();
        for (ScanResult r : results)
            paths.add(r.getTargetPath());
        return paths;
    }

    @Test
    public void clientActionStartsScanResultScreenWithRemoveType() throws Exception {
        Intent bind = new Intent(IDroidX3RemoteV2.class.getName());
        DroidXApkService service = Robolectric.buildService(DroidXApkService.class, bind).create().get();
        IBinder binder = service.onBind(bind);
        IDroidX3RemoteV2 remote = IDroidX3RemoteV2.Stub.asInterface(binder);
        // Registration must succeed before executeAction can start a screen for this client.
        assertTrue(remote.registerCallback(new DroidXApkServiceTest.Client(CLIENT)));
        // Starts from an empty record, so the next started activity is the one action 48 causes.
        shadowOf(app).clearNextStartedActivities();

        // 48: the results of a requested scan (no licence check before it: the refusing server is not asked)
        remote.executeAction(CLIENT, 48, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewScanResultNotificationActivity.class.getName(), started.getComponent().getClassName());
        // Action 48 sets the remove type to true, and the default of false would fail the check if
        // the extra were missing.
        assertTrue(started.getBooleanExtra(Constants.DX_MALWARE_REMOVE_TYPE, false));
        // The screen is started from a service, so it needs a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // 49: the real-time results
        remote.executeAction(CLIENT, 49, null);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewScanResultNotificationActivity.class.getName(), started.getComponent().getClassName());
        // Action 49 sets the remove type to false; a default of true makes a missing extra fail.
        assertFalse(started.getBooleanExtra(Constants.DX_MALWARE_REMOVE_TYPE, true));
    }

    @Test
    public void listHoldsStoredResultsAndShrinksWhenFileRemoved() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = APP;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = APP;
        // Only APP is installed, so the "gone" package's entry must be left out of the list.
        shadowOf(pm).installPackage(pi);
        String appPath = "/data/app/" + APP + "/base.apk";
        plant(ScanResult.TYPE_APP, appPath, APP, 1);
        plant(ScanResult.TYPE_APP, "/data/app/gone/base.apk", "com.example.gone", 1);  // uninstalled since the scan
        String file = folder.newFile("a.apk").getPath();
        plant(ScanResult.TYPE_FILE, file, null, 2);
        // The planted results are an installed app and an uninstalled one in store 1, and an
        // existing file and a missing one in store 2.
        plant(ScanResult.TYPE_FILE, folder.getRoot() + "/missing.apk", null, 2);  // no longer there

        ScanViewModel vm = new ScanViewModel();
        // The first flag picks the requested-scan stores and the second includes apps; together
        // they list both kinds.
        vm.loadScanResults(pm, true, true);  // package scan: apps and files
        // Only the installed app and the existing file are shown.
        assertEquals(Set.of(appPath, file), paths(shown(vm)));
        // Loading also removes the uninstalled app's entry from store 1, leaving one.
        assertEquals(1, GlobalValues.getMalwareStore(1).size());

        // the list fragment's remove button for a file, then the list is refreshed
        assertTrue(ContextUtil.removeFile(file));
        assertFalse(new File(file).exists());
        // Refreshing after the file's removal drops it from the list and empties store 2.
        vm.refreshScanResults(pm);
        assertEquals(Set.of(appPath), paths(shown(vm)));
        assertTrue(GlobalValues.getMalwareStore(2).isEmpty());

        // the detail fragment: the app's type and text; the removed file is reported gone
        vm.loadScanResult(pm, app.getResources().openRawResource(R.raw.virus_type_description), appPath);
        // The raw description resource maps the description "Android-Trojan/Test.a" to its type
        // and text.
        ScanResultDetail detail = lastDetail(vm);
        assertEquals(appPath, detail.getScanResult().getTargetPath());
        // The type "Trojan" is taken from the description's text.
        assertEquals("Trojan", detail.getVirusType());
        assertTrue(detail.getVirusDescription().startsWith("A trojan"));
        vm.loadScanResult(pm, app.getResources().openRawResource(R.raw.virus_type_description), file);
        // A removed file has no detail, so the latest value is null.
        assertNull(lastDetail(vm));
    }

    @Test
    public void emptyOrOtherStoreGivesEmptyList() throws Exception {
        ScanViewModel vm = new ScanViewModel();
        // With nothing planted, the list is empty even for the requested-scan stores.
        vm.loadScanResults(pm, true, false);
        assertTrue(shown(vm).isEmpty());

        plant(ScanResult.TYPE_FILE, folder.newFile("b.apk").getPath(), null, 2);
        vm.loadScanResults(pm, false, false);  // real-time screen: its own store only
        // With the first flag false only the real-time store is read, so the file in store 2 is
        // not shown.
        assertTrue(shown(vm).isEmpty());
        vm.loadScanResults(pm, true, false);   // requested file scan: store 2
        // The same file appears once the requested-scan stores are read, even with apps excluded.
        assertEquals(1, shown(vm).size());
    }
}
