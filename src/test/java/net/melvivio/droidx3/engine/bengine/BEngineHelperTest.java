/*
 * Exercises the pattern-matching engine helper against real files: setUp plants files with
 * different contents and writes a pattern file listing the SHA-256 of two of them. It then
 * registers a Recorder, which starts the engine's initialisation. The engine keeps its state in
 * static fields, so resetEngine clears them by reflection before each test, as a fresh process
 * would. Results reach the Recorder through the main looper from the engine's own threads, so
 * Recorder.await keeps idling that looper while it polls. The update tests serve a pattern file
 * from a local PatternUpdateServer, whose address reaches the engine through a proxied
 * ServiceCallback set before a new registerObserver.
 */
package net.melvivio.droidx3.engine.bengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.moduleinterface.ServiceCallback;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** BEngineHelper created and observed as DroidXApkService does it, on the native engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BEngineHelperTest {
    /**
     * Written into the pattern file and expected back as a string from
     * getCurrentLocalPatternVersion.
     */
    private static final int VERSION = 2025071601;
    private Context context;
    private BEngineHelper engine;
    private Recorder observer;
    private File folder;
    private File virus;
    private File pua;
    private File clean;
    /**
     * Set only by startServer, so tearDown stops it only when a test started it.
     */
    private PatternUpdateServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Runs before the pattern file is written and the observer registered, so this test's
        // registration starts a new init.
        resetEngine();
        folder = new File(context.getCacheDir(), "scan");
        virus = plant(new File(folder, "virus.bin"), 'v');
        pua = plant(new File(folder, "adware.bin"), 'p');
        clean = plant(new File(folder, "clean.bin"), 'c');
        // Each entry joins a file's SHA-256 hex, a number and a name with ';'; virus and pua
        // match, while clean has no entry.
        PatternUpdateServer.writePattern(new File(context.getApplicationInfo().dataDir, BEngineJNI.PATTERN_FILE), VERSION,
                sha256(virus) + ";3;Trojan.Test", sha256(pua) + ";12;Adware.Test");
        engine = new BEngineHelper();
        observer = new Recorder(context.getPackageName());
        // Registering is what starts init, which reads the pattern file written just above.
        engine.registerObserver(context, observer);
    }

    @After
    public void tearDown() {
        // The callback is static; clearing it keeps the update server address from reaching the
        // next test's engine.
        ServiceCallbackController.setServiceCallback(null);
        System.clearProperty(BEngineJNI.ROOT_PROPERTY);
        // stopEndsARunningScanWithoutResults installs a stream that reacts to log lines, so it
        // must not outlive that test.
        ShadowLog.stream = null;
        if (server != null) server.stop();
    }

    @Test
    public void initialisesWithThePatternFilesVersion() {
        assertEquals(0, observer.await("init")[1]);
        // The version comes from the pattern file, not from the engine build.
        assertEquals(String.valueOf(VERSION), engine.getCurrentLocalPatternVersion());
    }

    @Test
    public void withoutPatternFileInitFailsAndScansFindNothing() throws Exception {
        assertTrue(new File(context.getApplicationInfo().dataDir, BEngineJNI.PATTERN_FILE).delete());
        // Reset and re-register so init runs again, now without the file; setUp's successful init
        // call is cleared first.
        resetEngine();
        observer.calls.clear();
        engine.registerObserver(context, observer);
        // Uses find, not await, because the failed init is already recorded when registerObserver
        // returns.
        assertNotEquals(0, observer.find("init")[1]);
        engine.scanOneFile(context.getPackageName(), virus.getPath());
        // After a failed init even a matching file gives a null result.
        assertNull(observer.await("single")[1]);
    }

    @Test
    public void scanOneFileReportsOnlyAMatchingFile() {
        engine.scanOneFile(context.getPackageName(), virus.getPath());
        ScanResult hit = (ScanResult) observer.await("single")[1];
        // The hit names the scanned path.
        assertEquals(virus.getPath(), hit.getTargetPath());

        observer.calls.clear();
        engine.scanOneFile(context.getPackageName(), clean.getPath());
        assertNull(observer.await("single")[1]);
    }

    @Test
    public void scanOnePackageReportsOnlyAMatchingPackage() {
        // install points each package's sourceDir at a planted file, so the package scan hashes
        // that file.
        install("com.example.infected", pua);
        install("com.example.clean", clean);
        engine.scanOnePackage(context.getPackageName(), "com.example.infected", true);
        ScanResult hit = (ScanResult) observer.await("single")[1];
        assertEquals("com.example.infected", hit.getPackageName());
        // The target path of a package hit is its sourceDir.
        assertEquals(pua.getPath(), hit.getTargetPath());

        observer.calls.clear();
        engine.scanOnePackage(context.getPackageName(), "com.example.clean", true);
        assertNull(observer.await("single")[1]);
    }

    @Test
    public void scanOneFolderCountsItsFiles() {
        assertTrue(engine.scanOneDirectory(context.getPackageName(), folder.getPath()));
        observer.await("scan");
        // Both values come from the first progress call recorded, which already carries count 3 of
        // total 3 for the three planted files.
        assertEquals(Arrays.asList(3, 3), Arrays.asList(observer.find("progress")[1], observer.find("progress")[2]));
    }

    @Test
    public void folderScanOfAMissingFolderLeavesTheEngineFree() {
        // A missing folder makes the call return false instead of starting a scan.
        assertFalse(engine.scanOneDirectory(context.getPackageName(), new File(folder, "missing").getPath()));
        // The trailing slash is there because scanDirectories drops each folder's last character.
        assertFalse(engine.scanDirectories(context.getPackageName(), new ArrayList<>(Arrays.asList(folder.getPath() + "/missing/"))));
        // A scan can still start after both refusals, so they left the engine idle.
        assertTrue(engine.scanOneDirectory(context.getPackageName(), folder.getPath()));
        observer.await("scan");
    }

    @Test
    public void permissionsOfEveryReceiverAndServiceAreCollected() throws Exception {
        PackageInfo info = install("com.example.components", clean);
        // Components without a permission add nothing; each set permission is followed by a
        // newline, receivers before services.
        info.receivers = new ActivityInfo[]{new ActivityInfo(), new ActivityInfo()};
        info.receivers[1].permission = "com.example.RECEIVE";
        info.services = new ServiceInfo[]{new ServiceInfo(), new ServiceInfo()};
        info.services[1].permission = "com.example.BIND";
        for (ComponentInfo component : new ComponentInfo[]{info.receivers[0], info.receivers[1], info.services[0], info.services[1]}) {
            component.packageName = info.packageName;
            // identityHashCode gives each component a different class name within the package.
            component.name = info.packageName + ".C" + System.identityHashCode(component);
            component.applicationInfo = info.applicationInfo;
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        StringBuilder sb = new StringBuilder();
        BEngineHelper.appendRequestedPermissionsFor(engine, context.getPackageManager(), info.packageName, sb);
        assertEquals("com.example.RECEIVE\ncom.example.BIND\n", sb.toString());
    }

    @Test
    public void scanAllFilesWalksExternalStorage() throws Exception {
        plant(new File(Environment.getExternalStorageDirectory(), "Download/a.bin"), 'v');
        plant(new File(Environment.getExternalStorageDirectory(), "b.bin"), 'c');
        assertTrue(engine.scanAllFiles(context.getPackageName()));
        observer.await("scan");
        // The total counts both planted files, one in a subfolder and one at the top.
        assertEquals(2, observer.find("progress")[2]);
    }

    @Test
    public void scanInstalledPackagesCountsTheUserPackages() {
        install("com.example.infected", virus);
        install("com.example.clean", clean);
        int userApps = 0;
        // Counts the packages without FLAG_SYSTEM, as the scan does; the two installed here have
        // flags 0 and count.
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) userApps++;
        }
        assertTrue(engine.scanInstalledPackages(context.getPackageName(), true));
        observer.await("scan");
        assertEquals(userApps, observer.find("progress")[2]);
    }

    @Test
    public void stopEndsARunningScanWithoutResults() {
        // The scan thread's log line is the hook: actionStop then runs while the scan is under
        // way, with no timing guess.
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                // the scan thread logs its folder list once it has started
                if (line.contains(folder.getPath())) engine.actionStop();
            }
        };
        // scanDirectories drops each folder's last character, meant for a trailing separator
        assertTrue(engine.scanDirectories(context.getPackageName(), new ArrayList<>(Arrays.asList(folder.getPath() + "/"))));
        // A stopped scan still completes, with an empty list.
        assertEquals(new ArrayList<ScanResult>(), observer.await("scan")[1]);
        assertNull(observer.find("progress"));
        // The stop flag goes back to 0 when the stopped scan ends.
        assertEquals(0, BEngineHelper.getStopFlag());
    }

    @Test
    public void rootingCheckFindsPlantedSignsOnly() throws Exception {
        File root = new File(context.getCacheDir(), "root");
        // Points the rooting check at a folder under the cache, which does not exist yet, so the
        // first check finds nothing.
        System.setProperty(BEngineJNI.ROOT_PROPERTY, root.getPath());
        engine.checkRooting(context.getPackageName());
        assertEquals(0, ((List<?>) observer.await("rooting")[1]).size());

        // One planted su file gives one result.
        plant(new File(root, "system/xbin/su"), 's');
        observer.calls.clear();
        engine.checkRooting(context.getPackageName());
        assertEquals(1, ((List<?>) observer.await("rooting")[1]).size());
    }

    @Test
    public void extendedRootingCheckReportsEachSign() throws Exception {
        File root = new File(context.getCacheDir(), "root");
        System.setProperty(BEngineJNI.ROOT_PROPERTY, root.getPath());
        engine.checkRootingEx(context.getPackageName());
        assertEquals(0, ((List<?>) observer.await("rootingEx")[1]).size());

        plant(new File(root, "sbin/su"), 's');
        assertTrue(new File(root, "data/adb/magisk").mkdirs());
        observer.calls.clear();
        engine.checkRootingEx(context.getPackageName());
        HashSet<Integer> types = new HashSet<>();
        // A set makes the check independent of report order: exactly these two types must be
        // reported for the two signs.
        for (Object r : (List<?>) observer.await("rootingEx")[1]) types.add(((RootingResult) r).getType());
        assertEquals(new HashSet<>(Arrays.asList(0x401, 0x403)), types);
    }

    @Test
    public void updateInstallsTheServersPatternFile() throws Exception {
        // The server serves from its folder, then the package name, then the pattern file name.
        File served = new File(context.getCacheDir(), "server/" + context.getPackageName() + "/" + BEngineJNI.PATTERN_FILE);
        PatternUpdateServer.writePattern(served, 2025080101, sha256(clean) + ";5;Trojan.New");
        startServer();
        engine.updateEngine(context.getPackageName());
        assertEquals(0, observer.await("update")[1]);
        // The size callback's second value is the byte length of the served file.
        assertEquals((int) served.length(), observer.find("size")[2]);
        assertEquals("2025080101", engine.getCurrentLocalPatternVersion());

        observer.calls.clear();
        engine.scanOneFile(context.getPackageName(), clean.getPath());
        // The new entry matches clean, so a hit shows the downloaded patterns were loaded.
        assertNotNull(observer.await("single")[1]);
    }

    @Test
    public void refusedUpdateReportsFailure() throws Exception {
        // An empty server folder has no file for this package, so the update is refused.
        new File(context.getCacheDir(), "server").mkdirs();
        startServer();
        engine.updateEngine(context.getPackageName());
        assertEquals(2, observer.await("update")[1]);
        assertEquals(8, GlobalValues.getUpdateResult());
        // A refused update keeps the earlier pattern version.
        assertEquals(String.valueOf(VERSION), engine.getCurrentLocalPatternVersion());
    }

    // each test starts a fresh engine, as a new service process does
    private static void resetEngine() throws Exception {
        // Each pair is a private static field's name and its value for a fresh engine.
        Object[][] fresh = {{"engineReady", false}, {"lastResultCode", 0}, {"scanIdle", true}, {"stopFlag", 0}};
        for (Object[] value : fresh) {
            Field field = BEngineHelper.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(null, value[1]);
        }
        // Observers are static too; without clearing, an earlier test's Recorder would keep
        // receiving results.
        BEngineHelper.getObservers().clear();
    }

    // the hosting app's callback names the update server; the engine reads it when it starts
    private void startServer() throws IOException {
        server = new PatternUpdateServer(new File(context.getCacheDir(), "server"), 0);
        // The proxy returns this array for onBEngineHelperInitializeSetUrl: loopback host, null,
        // and the server's port.
        final String[] url = {InetAddress.getLoopbackAddress().getHostAddress(), null, String.valueOf(server.getPort())};
        ServiceCallbackController.setServiceCallback((ServiceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServiceCallback.class}, (p, m, a) -> m.getName().equals("onBEngineHelperInitializeSetUrl") ? url : null));
        // Registering again starts the engine again, which is when it reads the address.
        engine.registerObserver(context, observer);
    }

    private PackageInfo install(String packageName, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The ApplicationInfo has no FLAG_SYSTEM, so the package counts as a user app.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }

    private static File plant(File file, char fill) throws IOException {
        file.getParentFile().mkdirs();
        // 4096 bytes of one character; different fill characters give different hashes.
        byte[] body = new byte[4096];
        Arrays.fill(body, (byte) fill);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
        return file;
    }

    private static String sha256(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(java.nio.file.Files.readAllBytes(file.toPath()));
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, 64 characters in all, matching the form used in the
        // pattern lines.
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static class Recorder implements EngineResultObserver {
        /**
         * Calls may be added from other threads while find iterates; a copy-on-write list lets
         * each iteration run over a snapshot.
         */
        final List<Object[]> calls = new CopyOnWriteArrayList<>();
        private final String packageName;

        Recorder(String packageName) {
            this.packageName = packageName;
        }

        Object[] find(String name) {
            // Returns the first call of that name, or null if there is none.
            for (Object[] call : calls) if (call[0].equals(name)) return call;
            return null;
        }

        // results are posted to the main looper from the engine's threads
        Object[] await(String name) {
            // Fails with "no" and the name after ten seconds.
            long end = System.currentTimeMillis() + 10000;
            while (find(name) == null) {
                assertTrue("no " + name, System.currentTimeMillis() < end);
                // Runs the posted results so they reach the callbacks below.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return find(name);
        }

        @Override public String getPackageName() { return packageName; }
        @Override public void startEngineAction(int action) { calls.add(new Object[]{"start", action}); }
        @Override public void onInitializeComplete(int resultCode) { calls.add(new Object[]{"init", resultCode}); }
        @Override public void onProgressVirusScan(int count, int total, String path) { calls.add(new Object[]{"progress", count, total, path}); }
        @Override public void onScanComplete(List<ScanResult> list) { calls.add(new Object[]{"scan", list}); }
        @Override public void onSingleScanComplete(ScanResult result) { calls.add(new Object[]{"single", result}); }
        @Override public void onRootingCheckComplete(List<RootingResult> result) { calls.add(new Object[]{"rooting", result}); }
        @Override public void onRootingScanComplete(List<RootingResult> result) { calls.add(new Object[]{"rootingEx", result}); }
        @Override public void onMeasureEngineUpdateFileSize(int max, int size) { calls.add(new Object[]{"size", max, size}); }
        @Override public void onUpdateComplete(int result) { calls.add(new Object[]{"update", result}); }
        /**
         * Not recorded; no test here looks for it.
         */
        @Override public void onReceiveExtraIntArrayValue(int action, String packageName, int[] values) { }
    }
}
