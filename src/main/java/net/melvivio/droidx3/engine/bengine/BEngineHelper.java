/*
 * Connects app requests for scans, pattern updates and root checks to the native engine in
 * BEngineJNI and to ScanThread2 worker threads, and reports outcomes to registered
 * EngineResultObserver objects. registerObserver must run first: startEngine stores the Context
 * that later scans and updates read, loads the library and pattern versions, and sends
 * onInitializeComplete to every observer. Each scan or check entry point first asks DroidXState
 * whether work is running. If it is, the entry point posts or sends a type -100 result instead of
 * starting. Otherwise it sets the engine state and calls startTask, which builds a ScanThread2 for
 * that action code. When a thread finishes, notifyOfThreadComplete posts the thread's report to
 * the main looper and reopens the shared idle gate and stop flag, which are static like the
 * observer list and the current action.
 */
package net.melvivio.droidx3.engine.bengine;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import net.melvivio.d3o.engine.HelperCrashHandler;
import net.melvivio.d3o.engine.ThreadCallback;
import net.melvivio.d3o.engine.ScanReport;
import net.melvivio.d3o.engine.LookupThread;
import net.melvivio.d3o.engine.EngineCrashHandler;
import net.melvivio.d3o.engine.EngineMessageHandler;
import net.melvivio.d3o.engine.EngineLogWriter;
import net.melvivio.d3o.engine.StringTable;
import net.melvivio.d3o.engine.NullEngineLogWriter;
import net.melvivio.d3o.engine.EngineThreadListener;
import net.melvivio.d3o.engine.ScanThread2;
import net.melvivio.droidx3.common.CommonPolicy;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.DroidXState;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.common.Util;
import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.IEngineHelper;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

/**
 * Implements both the engine interface and the worker-thread callback. Most state is static, so
 * every instance shares the observers, the current action, the idle gate and the stop flag, and
 * constructing a new instance resets the action and engine state for all of them.
 */
public class BEngineHelper implements IEngineHelper, ThreadCallback<ScanThread2> {
    /**
     * Action codes passed to ScanThread2, startEngineAction and ScanReport levels. startTask
     * builds a thread only for 0, 4, 5, 7, 8, 9, 10, 11, 13 and 14; other codes never start a
     * thread.
     */
    static private final int ACTION_SCAN_INSTALLED = 0;
    static private final int ACTION_SCAN_ONE_PACKAGE = 1;
    static private final int ACTION_SCAN_ONE_FILE = 2;
    static private final int ACTION_SCAN_ONE_FILE_DIRECT = 14;
    static private final int ACTION_SCAN_DIRECTORY = 4;
    static private final int ACTION_SCAN_DIRECTORIES = 5;
    static private final int ACTION_SCAN_ALL = 7;
    static private final int ACTION_UPDATE = 10;
    static private final int ACTION_CHECK_ROOTING = 8;
    static private final int ACTION_ROOT_CHECK = 9;
    static private final int ACTION_ROOT_CHECK_EX = 11;
    static private final int ACTION_SCAN_PROGRESS = 12;
    static private final int ACTION_SCAN_PACKAGE_INFO = 13;

    /**
     * The well-known HTTPS port, used until loadServerConfig or the service callback replaces
     * serverPort.
     */
    static private final int DEFAULT_PORT = 443;

    /**
     * The action most recently marked by setCurrentAction, and 0 after resetCurrentAction.
     * startEngine skips initialization while it equals ACTION_UPDATE, and
     * getStateCurrentRunningAction reports it.
     */
    private static int currentAction = 0;

    //EngineState
    private static boolean scanIdle = true;
    /**
     * Set by loadEngineVersion when lastResultCode is not positive, and cleared by asset-copy
     * failures. startEngine loads the native library only while it is false.
     */
    private static boolean engineReady = false;
    /**
     * Set to 1 by actionStop and back to 0 by notifyOfThreadComplete and loadEngineVersion.
     * actionStop refuses a second stop while it is still 1.
     */
    private static int stopFlag = 0;
    private static final String serverUrlPrefix = ServiceCallbackController.decodeString("");

    private static final String serverUrlSuffix = StringTable.decode("");

    /**
     * startEngine polls DroidXState.IsRunning at most this many times, 200 ms apart, so it waits
     * up to 16 × 200 = 3200 ms for running work to end.
     */
    private static final int WAIT_LOOP_COUNT = 16;
    /**
     * Cleared by notifyOfThreadComplete; nothing in this class sets it to true.
     */
    public static boolean bRunningAsynctask = false;

    //Update
    private static int lastUpdateResult = 0;
    /**
     * Shared by the native update call in performUpdate and by the timeouts in fetchServerVersion.
     * loadServerConfig recomputes it from GlobalValues.getUpdateMaxTime() divided by 1000, so 8000
     * gives 8 seconds.
     */
    private static int updateTimeoutSeconds = 8;

    //Observer
    private static ArrayList<EngineResultObserver> observers = new ArrayList<EngineResultObserver>();

    //Last error Code
    private static int lastResultCode = 0;

    /**
     * Set only by startEngine. scanOnePackage, verifyPatternDir, performUpdate and every worker
     * thread rely on it, so registerObserver must be called before any of them.
     */
    private Context context;
    /**
     * One of the three connection settings read by performUpdate and
     * getCurrentServerPatternVersion. loadServerConfig sets them, and startEngine may then
     * override each one with a non-empty callback value.
     */
    private String serverAddress = StringTable.decode("");
    private String packageName = ServiceCallbackController.decodeString("");
    private int serverPort = DEFAULT_PORT;
    /**
     * Passed to every native version and update call; never reassigned in this class.
     */
    private String engineDirectory = StringTable.decode("");
    /**
     * The fast-scan mode saved when scanInstalledPackages last started a scan. A nonzero value
     * selects ACTION_CHECK_ROOTING instead of ACTION_SCAN_INSTALLED.
     */
    private int fastScanMode = 0;

    //Result
    private static boolean serverQueryPending = false;
    /**
     * Filled through setServerVersionResponse and read by getCurrentServerPatternVersion after its
     * wait loop.
     */
    private static String serverVersionResponse = null;
    /**
     * The local pattern version as the native engine reports it, trimmed to the part before the
     * separator. loadEngineVersion and performUpdate set it.
     */
    private static String localPatternVersion;

    /**
     * Never changed here; worker threads read it through getDefaultActionType.
     */
    private int defaultActionType = ACTION_SCAN_ONE_FILE;

    /**
     * Created empty and only handed out through the accessors; this class itself never reads or
     * writes entries.
     */
    private HashMap <Long, String> cachedValues = new HashMap<Long, String>();

    /**
     * Copies every asset in one asset folder into a folder under the app data directory. The
     * folder is created with a single mkdir, so missing parent folders are not created. Any
     * failure sets engineReady false and lastResultCode 102, which loadEngineVersion then reports
     * to observers.
     */
    private void copyAssetsToDataDir(Context context) {
        AssetManager assetManager;
        String[] assetNames;
        InputStream in = null;
        OutputStream out = null;
        File dir = null ;
        try {
            assetManager = context.getAssets();
            assetNames = assetManager.list(ServiceCallbackController.decodeString(""));
            dir = new File(context.getApplicationInfo().dataDir + StringTable.decode(""));
            if (!dir.exists()) {
                dir.mkdir();
            }
            // A failure on one asset ends the whole copy at once. Later assets are not copied, and
            // files already written stay in place.
            for (int j = 0; j < assetNames.length; j++) {
                try {
                    in = assetManager.open(ServiceCallbackController.decodeString("") + assetNames[j]);
                    out = new FileOutputStream(context.getApplicationInfo().dataDir + StringTable.decode("") + assetNames[j]);
                    copyStream(in, out);
                    out.flush();

                } catch (Exception e) {
                    DXLog.LOGE(StringTable.decode(""), e.getMessage());
                    engineReady = false;
                    lastResultCode = 102;
                    return;
                } finally {
                    // Streams are closed after each asset, whether or not its copy succeeded; an
                    // error while closing is only logged.
                    try {
                        if(in != null) {
                            in.close();
                        }
                        if(out != null) {
                            out.close();
                        }
                    } catch (IOException ioe) {
                        DXLog.LOGE(ServiceCallbackController.decodeString(""), ioe.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            // A failure outside the per-asset loop, such as when listing the assets, deletes the
            // whole target folder if it had been created.
            engineReady = false;
            DXLog.LOGE(ServiceCallbackController.decodeString(""), e.getMessage());
            if(dir != null) {
                deleteRecursively(dir);
            }
            lastResultCode = 102;
            return;
        }
    }

    /**
     * Initializes the engine for the observer that registers. While an update is already marked as
     * current, it only loads the server settings. Otherwise it waits briefly for running work,
     * marks ACTION_UPDATE and applies the callback overrides. It then either loads the native
     * library or checks the pattern folder. On a successful path, loadEngineVersion sends
     * onInitializeComplete to every observer.
     */
    private void startEngine(Context context, EngineResultObserver observer) {
        this.context = context;

        this.packageName = observer.getPackageName();
        loadServerConfig(this.packageName);
        if (ACTION_UPDATE != currentAction) {
            // The loop ends early once DroidXState reports that nothing is running; after 16
            // tries, initialization continues anyway. An interrupt restores the interrupt flag, so
            // each later sleep throws at once and the remaining tries pass without waiting.
            for (int i = 0; (i != WAIT_LOOP_COUNT) && (DroidXState.IsRunning()); i++) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            setCurrentAction(ACTION_UPDATE);
            observer.startEngineAction(ACTION_UPDATE);
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_INIT);

            if (ServiceCallbackController.getServiceCallback() != null) {
                String[] callbackArray = ServiceCallbackController.getServiceCallback().onBEngineHelperInitializeSetUrl();

                // The override applies only to an array of exactly three entries: address, package
                // and port, in that order. A null or empty entry keeps the loaded value, and a
                // non-numeric port is logged and ignored.
                if (callbackArray != null && callbackArray.length == 3) {
                    if (callbackArray[0] != null && callbackArray[0].length() > 0) {
                        serverAddress = callbackArray[0];
                    }

                    if (callbackArray[1] != null && callbackArray[1].length() > 0) {
                        packageName = callbackArray[1];
                    }

                    try {
                        if (callbackArray[2] != null && callbackArray[2].length() > 0) {
                            serverPort = Integer.parseInt(callbackArray[2]);
                        }
                    } catch (NumberFormatException e) {
                        DXLog.LOGE(ServiceCallbackController.decodeString(""), StringTable.decode("") + e.getMessage());
                    }
                }
            }

            if (!engineReady) {
                // The prefix handed to the engine is the files-dir path cut just before the first
                // occurrence of a decoded marker followed by this app's package name. If that text
                // is absent, indexOf returns -1 and substring throws.
                if (BEngineJNI.LoadLibrary(this.context)) {
                    BEngineJNI.SetDataDirPreFix(context.getFilesDir().getAbsolutePath().substring(0, context.getFilesDir().getAbsolutePath().indexOf(ServiceCallbackController.decodeString("") + context.getPackageName())));
                    this.loadEngineVersion();
                } else {
                    // If the library fails to load, every observer is told code 100 and the engine
                    // returns to idle; engineReady is left unchanged.
                    resetCurrentAction();
                    DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
                    for (EngineResultObserver obs : observers) {
                        obs.onInitializeComplete(100);
                    }
                }
            } else {
                // When the engine is already loaded, an unusable pattern folder reports code 101
                // to every observer; otherwise the versions are read again.
                if (!this.verifyPatternDir()) {
                    lastResultCode = 101;
                    resetCurrentAction();
                    DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
                    for (EngineResultObserver obs : observers) {
                        obs.onInitializeComplete(lastResultCode);
                    }
                } else {
                    this.loadEngineVersion();
                }
            }
        }
    }

    /**
     * Replaces at most one earlier observer that has the same package name, appends the new
     * observer at the end, then starts the engine for it. A null package name throws from equals.
     */
    @Override
    public void registerObserver(Context context, EngineResultObserver observer) {
        Iterator<EngineResultObserver> iterator = observers.iterator();
        String name = observer.getPackageName();

        while (iterator.hasNext()) {
            EngineResultObserver next = iterator.next();
            if (name.equals(next.getPackageName())) {
                iterator.remove();
                break;
            }
        }
        observers.add(observer);

        startEngine(context, observer);
    }

    /**
     * Synchronized on this instance. It reads the native version, may recopy the bundled patterns,
     * publishes the version values and then reports one shared result code to every observer.
     */
    private synchronized void loadEngineVersion() {
        stopFlag = 0;
        int engineVersion = 0;
        String engineDate = "";

        String version = BEngineJNI.GetVersion(engineDirectory, 0);
        String embeddedVersion = readEmbeddedPatternVersion(this.context);

        // A version string of 11 characters or fewer is taken whole, with no date. A longer one is
        // split on the separator: the part before it is the version and the part after it is the
        // engine date. If there is no separator, the whole string stays the version.
        if (version.length() <= 11) {
            engineDate = "";
        } else {
            String strs[] = version.split(StringTable.decode(""));
            if (strs.length <= 1) {
                engineDate = "";
            } else {
                engineDate = strs[1];
                version = strs[0];
            }
        }
        if (embeddedVersion.length() != 0) {
            GlobalValues.setEmbeddedPatternVersion(embeddedVersion);
        }
        if (engineDate.length() != 0) {
            GlobalValues.setEngineVersion(engineDate);
        }

        DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode("") + version);
        DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode("") + embeddedVersion);
        DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode("") + engineDate);
        // Only the first eight characters are parsed. A version shorter than eight characters, or
        // with non-digits there, leaves engineVersion at 0.
        try {
            engineVersion = Integer.parseInt(version.substring(0, 8));
        }catch (Exception e) {
            // unparsable version: stays 0 and forces the copy below
        }

        // A version below the fixed threshold, including the 0 from a failed parse, clears
        // lastResultCode, recopies the bundled pattern assets, and then re-reads and trims the
        // version the same way. Outside this branch, lastResultCode keeps whatever value it
        // already had.
        if (engineVersion < 20250715) {
            DXLog.LOGD(ServiceCallbackController.decodeString(""), engineVersion + StringTable.decode(""));
            lastResultCode = 0;

            //패턴 디비 복사
            copyAssetsToDataDir(this.context);
            version = BEngineJNI.GetVersion(engineDirectory, 0);

            if (version.length() > 11) {
                String strs[] = version.split(ServiceCallbackController.decodeString(""));
                if (strs.length > 1) {
                    version = strs[0];
                }
            }
        }
        localPatternVersion = version;
        DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString("") + localPatternVersion);
        // This is the only place engineReady becomes true. A 102 from the copy makes it false, and
        // so does any positive code kept from earlier.
        engineReady = lastResultCode <= 0;

        resetCurrentAction();

        //listener 투입
        DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString(""));
        // Every registered observer receives the same result code, not only the one whose
        // registration triggered startEngine.
        for (EngineResultObserver observer : observers) {
            observer.onInitializeComplete(lastResultCode);
        }
        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
    }

    /**
     * Reads up to 1024 bytes of a bundled asset and builds a version string from the int stored at
     * bytes 4 to 7.
     */
    private String readEmbeddedPatternVersion(Context context) {
        InputStream inputStream = null;
        String newDate = "";

        try {
            inputStream =  context.getAssets().open(StringTable.decode(""));
            byte[] data = new byte[1024];
            if (inputStream != null) {
                int readed = inputStream.read(data);
                if (readed >= 4) {
                    // wrap(data, 4, 8) puts the buffer position at offset 4, so getInt reads bytes
                    // 4 through 7 in little-endian order.
                    newDate = String.valueOf(ByteBuffer.wrap(data, 4, 8).order(ByteOrder.LITTLE_ENDIAN).getInt());
                }
                // The decimal digits are split after the eighth character with a separator
                // inserted, so 2025071501 becomes its first eight digits, the separator, then 01.
                // Fewer than ten digits makes substring throw, so the unsplit digits are returned.
                // Fewer than four bytes read leaves the string empty, and that also throws and
                // returns it.
                newDate = newDate.substring(0, 8) + ServiceCallbackController.decodeString("") + newDate.substring( 8, 10) ;
            }
        } catch (IndexOutOfBoundsException | IOException | NullPointerException e) {
            DXLog.LOGE(StringTable.decode(""), Arrays.toString(e.getStackTrace()));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return newDate;
    }

    /**
     * Relies on List.remove, which drops the first element equal to the given observer.
     */
    @Override
    public void removeObserver(EngineResultObserver observer) {
        observers.remove(observer);
    }

    /**
     * Drops only the first observer whose package name matches; observerName must not be null.
     */
    @Override
    public void removeObserver(String observerName) {
        Iterator<EngineResultObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            EngineResultObserver next = iterator.next();
            if (observerName.equals(next.getPackageName())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Sets the engine state to idle and clears the current action. Both are shared, so this also
     * affects any other helper instance.
     */
    public BEngineHelper() {
        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
        resetCurrentAction();
    }

    /**
     * Returns true when the pattern folder under the data directory does not exist. Returns false
     * when it exists but is not a readable, writable directory, or when any entry in it is not
     * both readable and writable.
     */
    public boolean verifyPatternDir(){

        File file = new File(context.getApplicationInfo().dataDir + ServiceCallbackController.decodeString(""));

        if (file.exists()) {
            if(!(file.canRead() && file.canWrite() && file.isDirectory())) {
                return false;
            }
            File[] listFiles = file.listFiles();

            for (File tmpFiles : listFiles) {
                if ((!tmpFiles.canRead()) || (!tmpFiles.canWrite())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String setServerVersionResponse(String serverVersionResponse) {
        BEngineHelper.serverVersionResponse = serverVersionResponse;
        return BEngineHelper.serverVersionResponse;
    }

    /**
     * Part of the stop flag accessors; getStopFlag reads the value that actionStop sets.
     */
    public static int getStopFlag() {
        return stopFlag;
    }

    public static int setStopFlag(int stopFlag) {
        BEngineHelper.stopFlag = stopFlag;
        return BEngineHelper.stopFlag;
    }

    /**
     * This static accessor and the ones after it up to dispatchTaskFor let code that holds a
     * helper instance reach its private fields and helpers; each one only forwards the call.
     */
    public static int getDefaultActionType(BEngineHelper engineHelper) {
        return engineHelper.defaultActionType;
    }

    public static int performUpdateFor(BEngineHelper engineHelper, Context context) {
        return engineHelper.performUpdate(context);
    }

    public static Context getContextOf(BEngineHelper engineHelper) {
        return engineHelper.context;
    }

    /**
     * Returns the live shared list, not a copy, so a caller's changes affect who gets notified.
     */
    public static ArrayList getObservers() {
        return observers;
    }

    public static HashMap getCachedValues(BEngineHelper engineHelper) {
        return engineHelper.cachedValues;
    }

    public static ScanResult parseScanResultFor(BEngineHelper engineHelper, String scanResult, ScanResult result) {
        return engineHelper.parseScanResult(scanResult, result);
    }

    public static void resetActionStateOf(BEngineHelper engineHelper) {
        engineHelper.resetCurrentAction();
    }

    public static void copyAssetsFor(BEngineHelper engineHelper, Context context) {
        engineHelper.copyAssetsToDataDir(context);
    }

    public static void appendRequestedPermissionsFor(BEngineHelper engineHelper, PackageManager packageManager, String pkgLabel, StringBuilder sb) throws PackageManager.NameNotFoundException {
        engineHelper.appendRequestedPermissions(packageManager, pkgLabel, sb);
    }

    public static void dispatchTaskFor(BEngineHelper helper, ScanReport report) {
        helper.postTask(report);
    }

    // ScanThread2 calls these on the helper itself
    public HashMap getCachedValues() {
        return cachedValues;
    }

    public int getDefaultActionType() {
        return defaultActionType;
    }

    public ScanResult parseScanResultFor(String scanResult, ScanResult result) {
        return parseScanResult(scanResult, result);
    }

    public boolean shouldFilterFor(String pkgName) {
        return shouldFilterPackage(pkgName);
    }

    public void dispatchNewTaskFor(ScanReport report) {
        postTask(report);
    }

    public static boolean isEngineReady() {
        return engineReady;
    }

    public static boolean shouldFilterFor(BEngineHelper engineHelper, String pkgName) {
        return engineHelper.shouldFilterPackage(pkgName);
    }

    /**
     * Sets the flag that getCurrentServerPatternVersion polls; passing false ends its wait loop at
     * its next check.
     */
    public static boolean setServerQueryPending(boolean pending) {
        serverQueryPending = pending;
        return serverQueryPending;
    }

    public static int getLastUpdateResult() {
        return lastUpdateResult;
    }

    /**
     * Static entry point to fetchServerVersion, which also clears the pending flag before it
     * returns.
     */
    public static String fetchRemoteVersion(String serverUrl) {
        return fetchServerVersion(serverUrl);
    }

    /**
     * Resets the address, port and package name from CommonPolicy and the given name, and
     * recomputes the shared timeout. startEngine calls it every time, so any earlier callback
     * overrides are replaced first.
     */
    private void loadServerConfig(String pkgName){

        this.serverAddress = CommonPolicy.getServerAddr();
        this.serverPort = CommonPolicy.getPrefixPort();
        this.packageName = pkgName;
        updateTimeoutSeconds = GlobalValues.getUpdateMaxTime() / 1000;
    }

    /**
     * Forwards the array to every observer, whatever their package names.
     */
    @Override
    public void passExtraIntArrayValueToObserver(int callbackAction, String packageName, int[] arrayValue) {
        for (EngineResultObserver observer : observers) {
            observer.onReceiveExtraIntArrayValue(callbackAction, packageName, arrayValue);
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream; neither stream is closed here.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * If work is running, posts a ScanReport with type -100 and level ACTION_UPDATE to the main
     * looper and returns false instead of updating. Otherwise it sets the UPDATE state and starts
     * an update thread; the scanIdle gate is not used here.
     */
    @Override
    public boolean updateEngine() {
        if (DroidXState.IsRunning()) {
            ScanReport report = new ScanReport(this);
            ScanReport.setType(report, -100);
            ScanReport.setLevel(report, ACTION_UPDATE);
            postTask(report);
            return false;
        }
        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_UPDATE);
        startTask(ACTION_UPDATE, null);
        return true;
    }

    /**
     * Marks ACTION_SCAN_ONE_FILE only when an observer with that package name exists, but scans
     * the file in every case.
     */
    @Override
    public void scanOneFile(String packageName, String filePath) {
        for (EngineResultObserver observer : observers) {
            if (packageName.equals(observer.getPackageName())) {
                setCurrentAction(ACTION_SCAN_ONE_FILE);
                observer.startEngineAction(ACTION_SCAN_ONE_FILE);
                break;
            }
        }
        scanOneFile(filePath);
    }

    /**
     * Handles a busy engine the same way as updateEngine. A started scan closes the shared
     * scanIdle gate, which notifyOfThreadComplete or actionStop reopens. While the gate is closed,
     * this method returns false without starting anything.
     */
    @Override
    public boolean scanAllFiles() {
        if (DroidXState.IsRunning()) {
            ScanReport report = new ScanReport(this);
            ScanReport.setType(report, -100);
            ScanReport.setLevel(report, ACTION_SCAN_ALL);
            postTask(report);
            return false;
        }
        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);
        if (!scanIdle) return false;
        scanIdle = false;
        startTask(ACTION_SCAN_ALL, null);
        return true;
    }

    /**
     * If work is running, every observer gets onSingleScanComplete with a type -100 result
     * directly, not through the main looper. The rejections below (no context, empty name, unknown
     * package, disallowed system path) each send null and return to idle. If none applies, a
     * thread starts with the package name and APK path.
     */
    @Override
    public void scanOnePackage(String packageName, boolean allowSystem) {
        if(DroidXState.IsRunning()) {
            ScanResult scanResult = new ScanResult();
            scanResult.setType(-100);
            for(EngineResultObserver obs : observers) {
                obs.onSingleScanComplete(scanResult);
            }
            resetCurrentAction();
            return;
        }

        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);

        if(context == null) {
            for(EngineResultObserver obs : observers) {
                obs.onSingleScanComplete(null);
            }
            resetCurrentAction();
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
            return;
        }

        if(packageName == null || StringTable.decode("").equals(packageName)) {
            DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode(""));
            for(EngineResultObserver obs : observers) {
                obs.onSingleScanComplete(null);
            }
            resetCurrentAction();
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
            return;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo;

        try {
            pkgInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode(""));
            for(EngineResultObserver obs : observers) {
                obs.onSingleScanComplete(null);
            }
            resetCurrentAction();
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
            return;
        }
        String sourceDir = pkgInfo.applicationInfo.sourceDir;

        // With allowSystem false, an APK whose path starts with the decoded prefix is rejected; a
        // null sourceDir is not rejected.
        if (!allowSystem) {
            if (sourceDir != null && sourceDir.startsWith(ServiceCallbackController.decodeString(""))) {
                for (EngineResultObserver obs : observers) {
                    obs.onSingleScanComplete(null);
                }
                resetCurrentAction();
                DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
                return;
            }
        }
        // The thread parameter is a two-element array: the package name first, then the source
        // path.
        startTask(ACTION_SCAN_PACKAGE_INFO, new String[] {packageName, sourceDir});
    }

    /**
     * Returns whether the last deletion it attempted succeeded. A directory is removed only when
     * deleting its last child returned true, so an empty directory, which leaves retval false, is
     * kept. Any exception, including the null child list of a plain file, is logged and gives
     * false.
     */
    private boolean deleteRecursively(File f) {
        boolean retval = false;
        try {
            if (f.exists()){
                File[] childFile = f.listFiles();
                for(File file : childFile) {
                    retval = file.isDirectory() ? deleteRecursively(file) : file.delete();
                }
                if (retval && f.isDirectory()) {
                    retval = f.delete();
                }
            }
            return retval;
        } catch (Exception e) {
            DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString(""));
            return false;
        }
    }

    /**
     * Marks ACTION_SCAN_ALL as current before looking for a matching observer, announces it to
     * that observer, and saves the package name that performUpdate sends to the server.
     */
    @Override
    public boolean updateEngine(String packageName) {
        this.setCurrentAction(ACTION_SCAN_ALL);
        for(EngineResultObserver observer : observers) {
            if(packageName.equals(observer.getPackageName())) {
                observer.startEngineAction(ACTION_SCAN_ALL);
                break;
            }
        }
        this.packageName = packageName;
        return this.updateEngine();
    }

    /**
     * Runs the native update and returns 0 when the pattern version changed, 1 when it stayed the
     * same, and 2 when there is no network or the update failed.
     */
    private int performUpdate(Context context) {
        int result = 2;

        // Without a network, GlobalValues gets update result 1 and localPatternVersion is left
        // unchanged.
        if (!Util.isNetworkConnected(context)) {
            DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode(""));
            GlobalValues.setUpdateResult(1);
            return 2;
        }

        String url = this.serverAddress;
        int port = this.serverPort;
        String pkgName = this.packageName;

        // A decoded leading prefix is removed from the address before it reaches the native call.
        if(url.startsWith(StringTable.decode(""))) {
            url = url.replaceFirst(ServiceCallbackController.decodeString(""), "");
        }

        DXLog.LOGI(StringTable.decode(""), ServiceCallbackController.decodeString("") + url + StringTable.decode("") + port);
        DXLog.LOGI(ServiceCallbackController.decodeString(""), StringTable.decode("") + pkgName + ServiceCallbackController.decodeString("") + updateTimeoutSeconds);


        // The version before the update, trimmed as in loadEngineVersion, for comparison with the
        // status the update returns.
        String prevVersion = BEngineJNI.GetVersion(this.engineDirectory, 0);
        String customerLog;
        String statusCode;
        if (prevVersion.length() > 11) {
            String temp[] = prevVersion.split(StringTable.decode(""));
            if (temp.length > 1) prevVersion = temp[0];
        }

        customerLog = GlobalValues.getCustomerLogValue();
        // If no customer log is stored, the app's version name and version code joined by a
        // separator are sent; if that lookup fails, an empty string is sent. The update runs in
        // the finally block, so it happens on both paths.
        if (customerLog == null) {
            try {
                customerLog = context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName + ServiceCallbackController.decodeString("") + context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                customerLog = "";
                e.printStackTrace();
            } finally {
                statusCode = BEngineJNI.UpdateEngine(this, pkgName, url, port, this.engineDirectory, updateTimeoutSeconds, customerLog);
            }
        } else {
            DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString("") + customerLog);
            statusCode = BEngineJNI.UpdateEngine(this, pkgName, url, port, this.engineDirectory, updateTimeoutSeconds, customerLog);
        }

        // The pattern size is recorded only after a status that is not a failure; otherwise 0 is
        // stored.
        lastUpdateResult = measurePatternSize(context, statusCode);

        // A null, empty or '*'-prefixed status is a failure: the result stays 2 and the old local
        // version is kept. Two specific decoded endings also set update result 8.
        if (statusCode == null || statusCode.length() < 1 || statusCode.charAt(0) == '*') {
            DXLog.LOGD(StringTable.decode(""), statusCode);
            if (statusCode != null && (statusCode.endsWith(ServiceCallbackController.decodeString("")) || statusCode.endsWith(StringTable.decode("")))) {
                GlobalValues.setUpdateResult(8);
            }
        } else {
            // Otherwise the status is the new version. If it equals the old one, the result is 1;
            // if it differs, the result is 0 and the status becomes the local version. For
            // example, old A and status B give result 0 and local version B.
            if (prevVersion.equals(statusCode)) {
                DXLog.LOGD(ServiceCallbackController.decodeString(""), prevVersion + StringTable.decode("") + statusCode + ServiceCallbackController.decodeString(""));
                result = 1;
            } else {
                DXLog.LOGD(StringTable.decode(""), prevVersion + ServiceCallbackController.decodeString("") + statusCode + StringTable.decode(""));
                prevVersion = statusCode;
                result = 0;
            }
        }

        // Stored both locally and in GlobalValues on every path that reaches the native call.
        localPatternVersion = prevVersion;
        GlobalValues.setInstalledPatternVersion(localPatternVersion);
        return result;
    }


    /**
     * If work is running, every observer gets a type -100 result directly. Otherwise a direct
     * file-scan thread starts, with no scanIdle gate and no check that the path exists.
     */
    @Override
    public void scanOneFile(String filePath) {

        if (DroidXState.IsRunning()) {
            ScanResult scanResult = new ScanResult();
            scanResult.setType(-100);
            for (EngineResultObserver obs : observers) {
                obs.onSingleScanComplete(scanResult);
            }
            resetCurrentAction();
            return;
        }

        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);

        //Thread 실행
        startTask(ACTION_SCAN_ONE_FILE_DIRECT, filePath);
    }

    /**
     * Collects the requested permissions, then the permissions guarding receivers, then those
     * guarding services, one per line. This takes three package lookups, and an unknown package
     * throws NameNotFoundException to the caller.
     */
    private void appendRequestedPermissions(PackageManager pm, String packageName, StringBuilder sb) throws PackageManager.NameNotFoundException {
        String requestedPermissions[] = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;

        if (requestedPermissions != null && requestedPermissions.length != 0) {
            for (String requestedPermission : requestedPermissions) {
                sb.append(requestedPermission);
                sb.append('\n');
            }
        }

        appendReceiverPermissions(pm, packageName, sb);
        appendServicePermissions(pm, packageName, sb);
    }

    @Override
    public boolean scanInstalledPackages(boolean scanSystemPackages) {
        int type = 0;
        if (DroidXState.IsRunning()) {
            ScanReport report = new ScanReport(this);
            ScanReport.setType(report, -100);
            //FastScan Type

            if (fastScanMode == 0) type = ACTION_SCAN_INSTALLED;

            else type = ACTION_CHECK_ROOTING;
            // The busy branch uses the fast-scan mode saved from the last started scan, because
            // the mode is refreshed from GlobalValues only further below.
            ScanReport.setLevel(report, type);

            postTask(report);
            return false;
        }
        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);

        if (!scanIdle) {
            return false;
        }

        scanIdle = false;
        // The mode is refreshed only after the gate check passes, so the saved mode always matches
        // the last scan that actually started.
        fastScanMode = GlobalValues.getFastscanMode();

        if (fastScanMode == 0) type = ACTION_SCAN_INSTALLED;
        else type = ACTION_CHECK_ROOTING;
        startTask(type, null);
        return true;
    }

    /**
     * Announces ACTION_SCAN_ONE_PACKAGE only to a matching observer. The filePath argument is then
     * passed to scanOnePackage as its package name.
     */
    @Override
    public void scanOnePackage(String packageName, String filePath, boolean allowSystem) {
        for (EngineResultObserver observer : observers) {
            if (packageName.equals(observer.getPackageName())) {
                setCurrentAction(ACTION_SCAN_ONE_PACKAGE);
                observer.startEngineAction(ACTION_SCAN_ONE_PACKAGE);
                break;
            }
        }
        scanOnePackage(filePath, allowSystem);
    }

    /**
     * Appends each non-empty receiver permission on its own line; a package with no receivers adds
     * nothing.
     */
    public void appendReceiverPermissions(PackageManager pm, String packageName, StringBuilder sb) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);

        if (packageInfo != null) {
            if (packageInfo.receivers != null) {
                for (ActivityInfo info : packageInfo.receivers) {
                    if (info.permission == null || info.permission.length() <= 0) continue;
                    sb.append(info.permission);
                    sb.append('\n');
                }
            }
        }
    }

    /**
     * result must not be null. A result with the error prefix becomes an error type; otherwise a
     * two-field result is turned into a result code. A safe outcome, an empty string or a bad
     * field count returns null, so callers receive only findings and errors.
     */
    private ScanResult parseScanResult(String result, ScanResult res) {
        if (result.length() > 0) {
            if (result.startsWith(StringTable.decode(""))) {
                DXLog.LOGE(ServiceCallbackController.decodeString(""), StringTable.decode("") + result);
                // The first two characters are dropped before splitting. A first token equal to a
                // decoded constant marks a file-verification error; anything else is an unknown
                // error.
                String strs[] = result.substring(2).split(ServiceCallbackController.decodeString(""));
                if (StringTable.decode("").equals(strs[0])) {
                    res.setType(ScanResult.TYPE_ERROR_VERIFY_FILE);
                } else {
                    res.setType(ScanResult.TYPE_ERROR_UNKNOWN);
                }
                return res;
            } else {
                String strs[] = result.split(ServiceCallbackController.decodeString(""));
                // Exactly two fields are read as a name and a numeric code. Code 0 is safe and
                // returns null, 10 or more is PUA, and anything else, including negatives, is a
                // virus; so 3 gives a virus and 12 gives PUA. A non-numeric code throws
                // NumberFormatException to the caller.
                if (strs.length == 2) {
                    if(Integer.parseInt(strs[1]) >= 10 || Integer.parseInt(strs[1]) == 0) {
                        if(Integer.parseInt(strs[1]) == 0) {
                            res.setResultCode(ScanResult.RESULT_CODE_SAFE);
                        }else {
                            res.setResultCode(ScanResult.RESULT_CODE_PUA);
                        }
                    }else {
                        res.setResultCode(ScanResult.RESULT_CODE_VIRUS);
                    }
                    res.setDescription(strs[0]);
                    res.setDescription2(strs[1]);
                    if (res.getResultCode() == ScanResult.RESULT_CODE_SAFE) {
                        DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString(""));
                        return null;
                    } else {
                        return res;
                    }
                } else {
                    DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString(""));
                }
            }
        }
        return null;
    }

    /**
     * Uses the same failure test as performUpdate: after a failing status it returns 0 without
     * calling the native engine.
     */
    private int measurePatternSize(Context context, String status) {
        if (status == null || status.length() < 1 || status.charAt(0) == '*') {
            return 0;
        } else {
            return BEngineJNI.MeasurePatternSize(0);
        }
    }

    /**
     * Marks action 6, which has no named constant, before looking for a matching observer, then
     * runs scanAllFiles.
     */
    @Override
    public boolean scanAllFiles(String packageName) {
        this.setCurrentAction(6);
        for (EngineResultObserver observer : observers) {
            if (packageName.equals(observer.getPackageName())) {
                observer.startEngineAction(6);
                break;
            }
        }
        return this.scanAllFiles();
    }

    /**
     * Marks action 5 only when an observer with that package name is found, then runs the
     * installed-package scan.
     */
    @Override
    public boolean scanInstalledPackages(String packageName, boolean scanSystemPackages) {
        for (EngineResultObserver observer : observers) {
            if (packageName.equals(observer.getPackageName())) {
                this.setCurrentAction(5);
                observer.startEngineAction(5);
                break;
            }
        }
        return this.scanInstalledPackages(scanSystemPackages);
    }

    /**
     * If work is running, posts a report with level ACTION_SCAN_DIRECTORIES and returns false.
     * Otherwise it keeps only the paths that exist, returning to idle with false when none are
     * left, and then checks the idle gate.
     */
    @Override
    public boolean scanDirectories(ArrayList<String> directories) {
        if (DroidXState.IsRunning()) {
            ScanReport report = new ScanReport(this);
            ScanReport.setType(report, -100);
            ScanReport.setLevel(report, ACTION_SCAN_DIRECTORIES);
            postTask(report);
            return false;
        }

        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);

        if (directories == null || directories.size() == 0) {
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
            return false;
        }
        ArrayList<String> resultArr = new ArrayList<String>();
        // Exactly one trailing decoded separator is removed from each path before the existence
        // check; paths that do not exist are logged and dropped.
        for (String newDir : directories) {
            if (newDir.endsWith(ServiceCallbackController.decodeString(""))) newDir = newDir.substring(0, newDir.length() - 1);
            try {
                File file = new File(newDir);
                if (file.exists()) {
                    resultArr.add(newDir);
                } else {
                    DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString("") + newDir);
                }
            } catch (NullPointerException e) {
                //nothing
            }
        }
        if (resultArr.size() == 0) {
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
            return false;
        }
        // The gate is checked only after validation, so a call made while a scan is running still
        // performs the filesystem checks before returning false.
        if (!scanIdle) {
            return false;
        }
        scanIdle = false;
        startTask(ACTION_SCAN_DIRECTORIES, resultArr);
        return true;
    }

    /**
     * If work is running, posts a report with level ACTION_ROOT_CHECK. Otherwise it enters the
     * ROOT_CHECK state and starts the thread; the scanIdle gate is not involved.
     */
    public void checkRootingThread() {
        if (DroidXState.IsRunning()) {
            ScanReport report = new ScanReport(this);
            ScanReport.setType(report, -100);
            ScanReport.setLevel(report, ACTION_ROOT_CHECK);
            postTask(report);
            return;
        }

        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_ROOT_CHECK);

        startTask(ACTION_ROOT_CHECK, null);
    }

    /**
     * Marks action 4 before looking for a matching observer, then forwards pathList to
     * scanDirectories.
     */
    @Override
    public boolean scanDirectories(String packageName, ArrayList<String> pathList) {
        setCurrentAction(4);
        for (EngineResultObserver observer : observers) {
            if (packageName.equals(observer.getPackageName())) {
                observer.startEngineAction(4);
                break;
            }
        }
        return scanDirectories(pathList);
    }

    /**
     * Appends each non-empty service permission on its own line; a package with no services adds
     * nothing.
     */
    private void appendServicePermissions(PackageManager pm, String packageName, StringBuilder sb) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);

        if (packageInfo != null) {
            if (packageInfo.services != null) {
                for (ServiceInfo service : packageInfo.services) {
                    if (service.permission == null || service.permission.length() <= 0) continue;
                    sb.append(service.permission);
                    sb.append('\n');
                }
            }
        }
    }

    /**
     * A malformed URL is logged, leaving url null and the result empty. With the 8-second default,
     * the connect timeout is 8 × 1000 / 2 = 4000 ms and the read timeout is 2000 ms. The response
     * is parsed like the embedded pattern asset.
     */
    private static String fetchServerVersion(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        InputStream is = null;
        String newDate = "";

        try {
            if (url != null) {
                URLConnection urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(updateTimeoutSeconds * 1000 / 2);
                urlConnection.setReadTimeout((updateTimeoutSeconds * 1000 / 2) / 2);
                is = urlConnection.getInputStream();

                byte[] data = new byte[1024];
                int readed = (is != null) ? is.read(data) : 0;
                if (readed >= 4) {
                    newDate = String.valueOf(ByteBuffer.wrap(data, 4, 8).order(ByteOrder.LITTLE_ENDIAN).getInt());
                }
                newDate = newDate.substring(0, 8) + ServiceCallbackController.decodeString("") + newDate.substring(8, 10);
            }
        } catch (IndexOutOfBoundsException | IOException | NullPointerException e) {
            DXLog.LOGE(StringTable.decode(""), e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared on every path, including failures, which ends the wait loop in
        // getCurrentServerPatternVersion.
        serverQueryPending = false;
        return newDate;
    }

    /**
     * Marks action 3 before looking for a matching observer, then forwards scanDirectory.
     */
    @Override
    public boolean scanOneDirectory(String packageName, String scanDirectory) {
        setCurrentAction(3);
        for (EngineResultObserver observer : observers) {
            if (packageName.equals(observer.getPackageName())) {
                observer.startEngineAction(3);
                break;
            }
        }
        return scanOneDirectory(scanDirectory);
    }

    /**
     * Returns a decoded default until some version has been loaded.
     */
    @Override
    public String getCurrentLocalPatternVersion() {
        return localPatternVersion == null ? StringTable.decode("") : localPatternVersion;
    }

    /**
     * Builds the version-check URL from the address, the package name and decoded parts. It calls
     * run() on LookupThread directly, so the lookup runs on the calling thread. It then polls
     * serverQueryPending every 20 ms for up to 200 rounds, about 4 seconds.
     */
    @Override
    public String getCurrentServerPatternVersion() {
        serverQueryPending = true;

        String versionCheckUrl = this.serverAddress + ServiceCallbackController.decodeString("") + this.packageName + StringTable.decode("");

        LookupThread lookupThread = new LookupThread(versionCheckUrl, new EngineThreadListener(this));
        lookupThread.run();

        int waitCount = 0;
        while (serverQueryPending && waitCount < 200) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            waitCount++;
        }

        // The response is used only if the flag cleared within the first 100 rounds, about 2
        // seconds. Then the part before the first separator is returned if it starts with the
        // decoded prefix, else a decoded fallback. Slower or missing responses return another
        // decoded fallback.
        if (waitCount < 100) {
            String response = serverVersionResponse;
            if (response != null) {
                String body = response.split(StringTable.decode(""))[0];
                return body.startsWith(ServiceCallbackController.decodeString("")) ? body : StringTable.decode("");
            }
        }
        return ServiceCallbackController.decodeString("");
    }

    /**
     * Reopens the idle gate and raises stopFlag. While an earlier stop is still pending, it
     * changes nothing and returns false.
     */
    @Override
    public boolean actionStop() {
        if (stopFlag == 1) {
            DXLog.LOGW(StringTable.decode(""), ServiceCallbackController.decodeString(""));
            return false;
        }

        DXLog.LOGI(StringTable.decode(""), ServiceCallbackController.decodeString(""));
        scanIdle = true;
        stopFlag = 1;
        return true;
    }

    /**
     * Returns false whenever filtering is off. Otherwise the filtering value chooses between
     * filtering every known market and filtering one selected market.
     */
    private boolean shouldFilterPackage(String packageName) {
        if (!GlobalValues.getFilteringScanMode()) {
            return false;
        }

        // 전체 필터링
        if (GlobalValues.getFilteringScanValue() == 0) {
            // Value 0 filters any package that Market.findBy maps to some market.
            if (GlobalValues.Market.findBy(packageName) != null) {
                return true;
            }
        } else { //개별 필터링
            // Any other value selects one market, and a package is filtered only if it maps to
            // that same market. A value that matches no market gives null, so nothing is filtered.
            GlobalValues.Market chosenMarket = GlobalValues.Market.findBy(GlobalValues.getFilteringScanValue());
            if(chosenMarket != null && chosenMarket == GlobalValues.Market.findBy(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the finished thread's report to the main looper, reopens the idle gate, clears the
     * stop flag and clears bRunningAsynctask.
     */
    @Override
    public void notifyOfThreadComplete(ScanThread2 thread) {
        postTask(ScanThread2.getState(thread));
        scanIdle = true;
        stopFlag = 0;

        if(bRunningAsynctask)
            bRunningAsynctask = false;
    }

    /**
     * Marks ACTION_ROOT_CHECK before looking for a matching observer, then runs checkRootingEx,
     * which starts ACTION_ROOT_CHECK_EX.
     */
    @Override
    public boolean checkRootingEx(String packageName) {
        setCurrentAction(ACTION_ROOT_CHECK);
        for (EngineResultObserver observer : observers) {
            if (packageName.equals(observer.getPackageName())) {
                observer.startEngineAction(ACTION_ROOT_CHECK);
                break;
            }
        }
        return checkRootingEx();
    }

    /**
     * Always returns false, even when the root-check thread was started.
     */
    @Override
    public boolean checkRooting() {
        checkRootingThread();
        return false;
    }

    /**
     * If work is running, posts a report with level ACTION_ROOT_CHECK_EX. Otherwise it enters the
     * ROOT_SCAN state, starts the thread and returns true.
     */
    @Override
    public boolean checkRootingEx() {
        if(DroidXState.IsRunning()) {
            ScanReport report = new ScanReport(this);
            ScanReport.setType(report, -100);
            ScanReport.setLevel(report, ACTION_ROOT_CHECK_EX);
            postTask(report);
            return false;
        }

        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_ROOT_SCAN);

        startTask(ACTION_ROOT_CHECK_EX, null);
        return true;
    }

    /**
     * The parameter type depends on the action: a String for 4 and 14, an ArrayList of String for
     * 5, a String array for 13, and none for the others; a wrong type throws ClassCastException.
     * Root checks get a log writer and a crash handler: a null writer for 9 and a real writer for
     * 11. Actions without a branch, such as 1, 2, 3, 6 or 12, create no thread and return
     * silently.
     */
    private void startTask(int action, Object param) {
        ScanThread2 thread = null;

        if (action == ACTION_SCAN_DIRECTORY) {
            String path = (String)param;
            thread = new ScanThread2(this, this.context, action, path, null);
        } else if (action == ACTION_SCAN_DIRECTORIES) {
            ArrayList<String> list = (ArrayList<String>)param;
            thread = new ScanThread2(this, this.context, action, list, null);
        } else if (action == ACTION_ROOT_CHECK) {
            thread = new ScanThread2(this, this.context, action, new NullEngineLogWriter(this), null);
            thread.setUncaughtExceptionHandler(new EngineCrashHandler(this));
        } else if (action == ACTION_ROOT_CHECK_EX) {
            thread = new ScanThread2(this, this.context, action, new EngineLogWriter(this), null);
            thread.setUncaughtExceptionHandler(new HelperCrashHandler(this));
        }else if (action == ACTION_SCAN_PACKAGE_INFO) {
            String[] pkgParam = (String[])param;
            thread = new ScanThread2(this, context, action, pkgParam, null);
        } else if (action == ACTION_SCAN_ONE_FILE_DIRECT) {
            String name = (String)param;
            thread = new ScanThread2(this, context, action, name, null);
        } else {
            switch(action) {
                case ACTION_SCAN_ALL:
                case ACTION_CHECK_ROOTING:
                case ACTION_SCAN_INSTALLED:
                case ACTION_UPDATE:
                    thread = new ScanThread2(this, this.context, action, null, null);
                    break;
                default:
                    break;
            }
        }

        // Registering before start means the thread already has its listener when it begins to
        // run.
        if (thread != null) {
            thread.addListener(this);
            thread.start();
        }
    }

    /**
     * If work is running, posts a report with level ACTION_SCAN_DIRECTORY. A null, missing or
     * non-directory path returns to idle with false; after that the idle gate is checked.
     */
    @Override
    public boolean scanOneDirectory(String directory) {
        if(DroidXState.IsRunning()) {
            ScanReport report = new ScanReport(this);
            ScanReport.setType(report, -100);
            ScanReport.setLevel(report, ACTION_SCAN_DIRECTORY);
            postTask(report);
            return false;
        }

        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);

        if(directory == null) {
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
            return false;
        }

        File file = new File(directory);
        if(!file.exists()) {
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
            return false;
        }

        if (!file.isDirectory()) {
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
            return false;
        }

        if (!scanIdle) {
            return false;
        }

        scanIdle = false;
        startTask(ACTION_SCAN_DIRECTORY, directory);
        return true;
    }

    /**
     * Marks ACTION_CHECK_ROOTING before looking for a matching observer, but checkRooting then
     * starts an ACTION_ROOT_CHECK thread.
     */
    @Override
    public boolean checkRooting(String packageName) {
        setCurrentAction(ACTION_CHECK_ROOTING);

        for (EngineResultObserver observer : observers) {
            if (packageName.equals(observer.getPackageName())) {
                observer.startEngineAction(ACTION_CHECK_ROOTING);
                break;
            }
        }
        return checkRooting();
    }

    private void resetCurrentAction() {
        currentAction = 0;
    }

    /**
     * Each call builds a new EngineMessageHandler on the main looper that holds the report, and
     * sends it message 0, so the report is handled on the main thread.
     */
    private void postTask(ScanReport report) {
        new EngineMessageHandler(this, Looper.getMainLooper(), report).sendEmptyMessage(0);
    }

    private void setCurrentAction(int action) {
        currentAction = action;
    }

    @Override
    public int getStateCurrentRunningAction() {
        return currentAction;
    }
}
