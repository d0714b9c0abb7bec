/*
 * Adapts a native scanning engine reached through BEngineJNI to the IEngineLibraryHelper
 * interface. registerObserver hooks a native callback and starts the engine: it loads the library,
 * checks the data directory, reads the pattern and engine versions, restores data files from
 * assets when the pattern is too old, and reports an init result code. Each scan, root-check or
 * update request takes the helper's monitor and checks the global DroidXState and the shared
 * static ObservableState. A refused request posts a ScanSession with count -100 to the main
 * looper; an accepted one sets the engine state and starts a ScanThread for an action code. When a
 * thread finishes, notifyOfThreadComplete posts its session and, except after an update, clears
 * the stop count.
 */
package net.melvivio.droidx3.engine.bengine;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.os.Looper;

import java.beans.PropertyChangeListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import net.melvivio.d3o.engine.LibraryCrashHandler;
import net.melvivio.d3o.engine.ThreadCallback;
import net.melvivio.d3o.engine.ObservableState;
import net.melvivio.d3o.engine.ScanThread;
import net.melvivio.d3o.engine.UncaughtScanHandler;
import net.melvivio.d3o.engine.LibraryMessageHandler;
import net.melvivio.d3o.engine.StringTable;
import net.melvivio.d3o.engine.LibraryLogWriter;
import net.melvivio.d3o.engine.NullLibraryLogWriter;
import net.melvivio.d3o.engine.ScanSession;
import net.melvivio.d3o.engine.CrashReporter;
import net.melvivio.d3o.engine.StateChangeListener;
import net.melvivio.droidx3.common.CommonPolicy;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.DroidXState;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.common.Util;
import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.IEngineLibraryHelper;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

public class BEngineLibraryHelper implements IEngineLibraryHelper, ThreadCallback<ScanThread>
{
    private static final String sTagEngine = ServiceCallbackController.decodeString("");
    private static final String sTagScan = StringTable.decode("");
    /**
     * Receives init and single-scan results. registerObserver sets it and removeObserver clears
     * it. Most paths null-check it, but initializeEngine reports early failures to its own
     * parameter instead.
     */
    private EngineResultObserver observer;
    /**
     * True only when loadVersionInfo finishes with resultCode <= 0, and copyAssetsToDataDir clears
     * it on failure. While it is false, startEngine refreshes the coordinator's enabled flag from
     * BEngineJNI.isScanStopped.
     */
    private boolean initialized = false;

    /**
     * Init outcome passed to onInitializeComplete: 0 means success, 101 means the data directory
     * is not readable or writable, and 102 means restoring assets failed.
     */
    private int resultCode = 0;
    private static final int DEFAULT_RESULT_CODE = 443;

    private Context context;
    /**
     * Static, so every instance shares it. Its count holds the last value set through
     * setActionStop or the native callback, and ACTION_STOP (1) there makes every request refuse.
     * Its enabled flag gates scans and updates, but the two root checks ignore it.
     */
    private static final ObservableState engineCoordinator = new ObservableState();

    private static boolean initDone = false;

    private static final int RESULT_OK = 0;
    private String localPatternVersion;

    /**
     * Reset to the current time each time startEngine gets past the init-in-progress check.
     */
    public Date lastScanTime;
    /**
     * Action codes are passed to ScanThread and, on refusal, to ScanSession.setProgress so the
     * main-looper handler can tell which request failed. Code 0 is the plain installed-package
     * scan, and ACTION_STOP also serves as the coordinator's stop value.
     */
    private static final int ACTION_STOP = 1;
    private static final int ACTION_SCAN_FILE = 2;
    private static final int ACTION_SCAN_DIRECTORIES = 14;
    private static final int ACTION_SCAN_DIRECTORY = 4;
    private static final int ACTION_SCAN_PACKAGE = 5;
    private static final int ACTION_SCAN_ALL = 7;
    private static final int ACTION_FAST_SCAN = 8;
    private static final int ACTION_ROOT_CHECK = 9;
    private static final int ACTION_ROOT_SCAN_EX = 11;
    private static final int ACTION_ROOT_SCAN = 12;
    private static final int ACTION_UPDATE = 10;
    private static final int ACTION_SCAN_INSTALLED = 13;
    public SimpleDateFormat dateFormat = new SimpleDateFormat(StringTable.decode(""));
    private final PropertyChangeListener engineListener = new StateChangeListener(this);
    private static String cachedVersion = null;
    /**
     * Set by runEngineUpdate from measurePatternSize. It is 0 when the update output is empty or
     * starts with '*'.
     */
    private int updateResultCode = 0;
    /**
     * These update defaults are overwritten by applyConfig from CommonPolicy and GlobalValues on
     * each startEngine.
     */
    private String serverAddress = ServiceCallbackController.decodeString("");
    private int serverPort = 443;
    private String packageName = StringTable.decode("");
    /**
     * applyConfig sets this to GlobalValues.getUpdateMaxTime() / 1000 with integer division, so
     * 30000 ms becomes 30 and 1500 ms becomes 1.
     */
    private int updateTimeout = 8; // seconds
    private final String sTagUpdate = ServiceCallbackController.decodeString("");
    /**
     * Refreshed from GlobalValues only after a package scan passes its checks. A refused request
     * therefore reports the mode from the previous run.
     */
    private int fastScanMode = 0;
    /**
     * Read only through getPendingScanMode. Nothing in this class changes it from 2.
     */
    private int pendingScanMode = 2;
    private final int threadLimit = 20;
    /**
     * Handed out live through getIdToNameMap. Nothing in this class fills it.
     */
    private HashMap<Long, String> idToNameMap = new HashMap<Long, String>();

    /**
     * Runs under startEngine's monitor. If the native library fails to load, it reports 100 to the
     * observer argument and leaves resultCode unchanged.
     */
    private void initializeEngine(EngineResultObserver observer) {
        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_INIT);
	if (!BEngineJNI.LoadLibrary(context)) {
	    observer.onInitializeComplete(100);
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_NEED_INIT);
            return;
	}
        // Takes the files-dir path up to the first occurrence of the decoded marker followed by
        // the package name. If that pair is absent, indexOf yields -1 and substring throws
        // StringIndexOutOfBoundsException, which is not caught here.
        String dataDirPrefix = context.getFilesDir().getAbsolutePath().substring(0, context.getFilesDir().getAbsolutePath().indexOf(ServiceCallbackController.decodeString("") + context.getPackageName()));
        DXLog.LOGD(StringTable.decode(""), dataDirPrefix);
        BEngineJNI.SetDataDirPreFix(dataDirPrefix);
	// A data directory that exists but is not fully readable and writable stops init with 101.
	// Version loading runs only when the directory passes.
	if ( !isDataDirAccessible() ) {
	    resultCode = 101;
	    observer.onInitializeComplete(101);
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_NEED_INIT);
        } else {
	    // loadVersionInfo reports the final code through the observer field, not through this
	    // method's parameter.
	    loadVersionInfo();
	}
    }

    /**
     * Synchronized and reentrant, so a call from initializeEngine under startEngine's monitor does
     * not block itself.
     */
    private synchronized void loadVersionInfo() {
        String embeddedVersion = ServiceCallbackController.decodeString("");
        String pattern = BEngineJNI.GetVersion(embeddedVersion, 0);
        String embPatVersion = readEmbeddedPatternVersion(context);
        String engine = "";
        String[] ver;
        // Only version strings longer than 11 characters are split into pattern and engine. A
        // shorter string is kept whole as the pattern, and the engine version in GlobalValues is
        // left unchanged.
        if(pattern.length() > 11){
            ver = pattern.split(StringTable.decode(""));
            if(ver.length > 1){
                pattern = ver[0];
                engine = ver[1];
            }
        }
        if(embPatVersion.length() != 0){
            GlobalValues.setEmbeddedPatternVersion(embPatVersion);
        }
        if(engine.length() != 0){
            GlobalValues.setEngineVersion(engine);
        }

        DXLog.LOGD(ServiceCallbackController.decodeString(""),  StringTable.decode("") + pattern);
        DXLog.LOGD(ServiceCallbackController.decodeString(""),  StringTable.decode("") + embPatVersion);
        DXLog.LOGD(ServiceCallbackController.decodeString(""),  StringTable.decode("") + engine);

        // The first eight characters are parsed as a yyyymmdd number, so "20250801..." gives
        // 20250801. A short or non-numeric pattern leaves the value at 0, which falls below the
        // threshold and forces a restore.
        int libYYYYMMDD = 0;
        try {
            libYYYYMMDD = Integer.parseInt(pattern.substring(0, 8));
        } catch ( Exception e ) {
            //ignored..
        }

        // library pattern older than the required date: restore the data files from assets
        if(libYYYYMMDD < 20250715){
            // Example: 20250601 < 20250715 copies the assets, while 20250801 skips the copy.
            DXLog.LOGD(ServiceCallbackController.decodeString(""), libYYYYMMDD+StringTable.decode(""));
            // Reset so that only a 102 from copyAssetsToDataDir marks this init as failed.
            resultCode = 0;
            copyAssetsToDataDir(context);
            // Re-reads the version after the copy and keeps only the pattern part. The engine
            // version stored from the first read stays as it was.
            pattern =BEngineJNI.GetVersion(ServiceCallbackController.decodeString(""), 0);
            if(pattern.length() > 11){
                ver = pattern.split(StringTable.decode(""));
                if(ver.length > 1){
                    pattern = ver[0];
                }
            }

        }
        localPatternVersion = pattern;
        DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode("") + localPatternVersion);
        // The engine goes IDLE whatever the result, so a 102 failure still leaves the state idle
        // with initialized false.
        initialized = resultCode <= 0;
        DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode(""));
        DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
        if (this.observer != null) {
            this.observer.onInitializeComplete(resultCode);
        }
    }

    /**
     * Reads up to 1024 bytes of an asset and takes bytes 4 to 7 as a little-endian int. For
     * example, the int 2025080112 becomes "20250801" + separator + "12". Fewer than 10 digits
     * makes substring throw, and the raw digits are returned, or "" if too few bytes were read.
     */
    private String readEmbeddedPatternVersion(Context context){
        // Load pattern version
        InputStream in = null;
        String pattern = "";
        try{
            in = context.getAssets().open(ServiceCallbackController.decodeString(""));
            byte[]buffer = new byte[1024];
            if (in == null)
                return "";
            if( in.read(buffer) >= 4 ){
                // wrap(buffer, 4, 8) sets the position to 4, so getInt reads bytes 4 to 7 of the
                // freshly zeroed buffer.
                int segValue = ByteBuffer.wrap(buffer, 4, 8).order(ByteOrder.LITTLE_ENDIAN).getInt();
                pattern = String.valueOf(segValue);
            }
            pattern = pattern.substring(0, 8) + StringTable.decode("") + pattern.substring(8, 10) ;
        } catch (IndexOutOfBoundsException e) {
            DXLog.LOGE(ServiceCallbackController.decodeString(""), Arrays.toString(e.getStackTrace()));
        } catch (NullPointerException e) {
            DXLog.LOGE(ServiceCallbackController.decodeString(""), Arrays.toString(e.getStackTrace()));
        } catch (IOException e) {
            DXLog.LOGE(ServiceCallbackController.decodeString(""), Arrays.toString(e.getStackTrace()));
        } finally{
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pattern;
    }

    /**
     * Copies every file in an asset folder into a subfolder of the app data dir. A per-file
     * failure sets 102 and returns at once, keeping the files already copied. A failure outside
     * the loop deletes the folder and also sets 102. Either way, loadVersionInfo then sees
     * resultCode > 0.
     */
    private void copyAssetsToDataDir(Context context){
        InputStream in = null;
        OutputStream out = null;
        File dataDir = null;
        try {
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(StringTable.decode(""));
            dataDir = new File(context.getApplicationInfo().dataDir + ServiceCallbackController.decodeString(""));
            if(!dataDir.exists()){
                dataDir.mkdir();
            }
            for(int nIdx=0; nIdx<files.length; nIdx++) {
                try {
                    in = assetManager.open(StringTable.decode("") + files[nIdx]);
                    out = new FileOutputStream(context.getApplicationInfo().dataDir + ServiceCallbackController.decodeString("") + files[nIdx]);
                    // The finally block below closes this iteration's streams before the shared in
                    // and out variables are reused for the next file.
                    copyStream(in, out);
                    out.flush();
                } catch(Exception e) {
                    DXLog.LOGE(ServiceCallbackController.decodeString(""), e.getMessage());
                    this.initialized = false;
                    this.resultCode = 102;
                    return;
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        DXLog.LOGE(StringTable.decode(""), e.getMessage());
                    }
                }
            }
        } catch (Exception e){
            this.initialized = false;
            DXLog.LOGE(StringTable.decode(""), e.getMessage());
            if(dataDir!=null){
                deleteRecursively(dataDir);
            }
            this.resultCode = 102;
        }
    }
    /**
     * Deletes each direct entry of dir, then dir itself only if the last entry's delete succeeded.
     * The result reflects only that last step, so an empty dir returns false and is kept. A null
     * listFiles result raises an exception that is caught and returns false.
     */
    private boolean deleteRecursively(File dir) {
        boolean bResult = false;
        try {
            if (dir.exists()) {
                for (File file : dir.listFiles()) {
                    bResult = file.delete();
                }
                if ( bResult && dir.isDirectory() ) bResult = dir.delete();
            }
        }catch(Exception e){
            DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode(""));
            return false;
        }
        return bResult;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It closes neither stream; the caller owns
     * both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }


    /**
     * Pulls the update server address, port and max time from global policy so that
     * runEngineUpdate uses the current settings.
     */
    private void applyConfig(String packageName){
        serverAddress = CommonPolicy.getServerAddr();
        serverPort = CommonPolicy.getPrefixPort();
        this.packageName = packageName;
        updateTimeout = GlobalValues.getUpdateMaxTime() / 1000;
    }

    private void startEngine(Context context, EngineResultObserver observer) {
        synchronized (this){
            // A concurrent init makes this a no-op. A running operation is told to stop before the
            // context and settings are replaced.
            if(DroidXState.getEngineState() == DroidXState.EngineState.ENGINE_STATE_INIT){
                return;
            }else if( DroidXState.IsRunning() ){
                this.setActionStop(ACTION_STOP, StringTable.decode(""));
            }
            this.context = context;
            this.packageName = observer.getPackageName();
            applyConfig(packageName);

            // When a previous init did not succeed, the enabled flag is re-read from the native
            // side before deciding whether to init again.
            if(!this.initialized){
                engineCoordinator.setEnabled(BEngineJNI.isScanStopped());
            }

            this.lastScanTime = new Date();
            // Init runs only when the engine is enabled and no stop is pending. Otherwise
            // engineListener is attached to the coordinator so that it sees later state changes.
            if (engineCoordinator.isEnabled() && engineCoordinator.getCount() != ACTION_STOP) {
                this.initializeEngine(observer); // 초기화 시작
            }else {
                engineCoordinator.addListener(this.engineListener);
            }
        }
    }


    /**
     * Stores action as the shared count and ignores msg. ACTION_STOP makes later requests refuse,
     * and RESULT_OK (0) lifts that.
     */
    public void setActionStop(int action, String msg) {
        engineCoordinator.setCount(action);
    }

    @Override
    public void registerObserver(Context context, EngineResultObserver observer) {
        this.observer = observer;
        // Whatever int the native side passes is stored as the coordinator count, so a native
        // value of 1 acts as a stop.
        BEngineJNI.registerEngineCallbackListener((i)->{
            engineCoordinator.setCount(i);
        });
        this.startEngine(context, observer);
    }

    @Override
    public void removeObserver(EngineResultObserver observer) {
        // Clears the field whatever observer is passed. Results still reach the main-looper
        // handler through ScanSession.
        this.observer = null;
    }

    // accessors used by the engine's helper classes
    public static int getUpdateResultCode(BEngineLibraryHelper helper) {
        return helper.updateResultCode;
    }

    /**
     * Runs the update synchronously on the caller's thread.
     */
    public static int performEngineUpdate(BEngineLibraryHelper helper, Context context) {
        return helper.runEngineUpdate(context);
    }

    public static Context getContext(BEngineLibraryHelper helper) {
        return helper.context;
    }

    public static String requestVersionFromUrl(BEngineLibraryHelper helper, String address) {
        return helper.fetchVersionFromUrl(address);
    }

    /**
     * Returns the helper's live map itself, so callers share and mutate the same instance.
     */
    public static HashMap getIdToNameMap(BEngineLibraryHelper helper) {
        return helper.idToNameMap;
    }

    public static ObservableState getEngineCoordinator() {
        return engineCoordinator;
    }

    public static EngineResultObserver getObserver(BEngineLibraryHelper helper) {
        return helper.observer;
    }

    public static ScanResult parseEngineOutput(BEngineLibraryHelper helper, String scanResult, ScanResult result) {
        return helper.parseScanOutput(scanResult, result);
    }

    public static void copyAssets(BEngineLibraryHelper helper, Context context) {
        helper.copyAssetsToDataDir(context);
    }

    public static void collectPermissions(BEngineLibraryHelper helper, PackageManager pm, String packageName, StringBuilder sb)
            throws PackageManager.NameNotFoundException {
        helper.appendRequestedPermissions(pm, packageName, sb);
    }

    public static void postToMainLooper(BEngineLibraryHelper helper, ScanSession state) {
        helper.notifyMainLooper(state);
    }

    public static void beginInitialize(BEngineLibraryHelper helper, EngineResultObserver observer) {
        helper.initializeEngine(observer);
    }

    public static boolean isInitialized(BEngineLibraryHelper helper) {
        return helper.initialized;
    }

    public static boolean matchesMarketFilter(BEngineLibraryHelper helper, String packageName) {
        return helper.isInMarketFilter(packageName);
    }

    public static int getPendingScanMode(BEngineLibraryHelper helper) {
        return helper.pendingScanMode;
    }

    /**
     * A missing directory counts as accessible. An existing one fails if it is unreadable,
     * unwritable or not a directory, or if any entry in it is unreadable or unwritable.
     */
    private boolean isDataDirAccessible() {
	boolean ret = true;
	File dataDir = new File(context.getApplicationInfo().dataDir + ServiceCallbackController.decodeString(""));
	if (dataDir.exists()) {
	    if ((!dataDir.canRead()) || (!dataDir.canWrite()) || (dataDir.isDirectory() == false)) {
		ret = false;
	    } else {
		File[] files = dataDir.listFiles();
		for (File pf : files) {
		    if ((pf.canRead() == false) || (pf.canWrite() == false)) {
			ret = false;
			break;
		    }
		}
	    }
	}
	return ret;
    }

    /**
     * Returns null for empty output and for a clean result. It mutates and returns the given
     * result otherwise.
     */
    private ScanResult parseScanOutput(String scanResult, ScanResult result) {
	if (scanResult.length() > 0) {
	    if (scanResult.startsWith(ServiceCallbackController.decodeString(""))) {
		DXLog.LOGE(StringTable.decode(""), ServiceCallbackController.decodeString("") + scanResult);

		// Drops exactly the first two characters, then compares the first token against a decoded
		// value. A match gives type -2 and anything else gives -1; both paths return the result.
		String[] resultTokens = scanResult.substring(2).split(StringTable.decode(""));

		if (ServiceCallbackController.decodeString("").equals(resultTokens[0])) {
                    result.setType(-2);
                } else {
                    result.setType(-1);
                }
                return result;
            } else {
                String[] resultTokens = scanResult.split(StringTable.decode(""));
                // Exactly two tokens are required. The second is the code: 1 to 9 maps to result
                // code 1, 0 maps to 0 and returns null, and anything else maps to 2, so "15" and
                // "-4" both give 2. A non-numeric second token throws NumberFormatException.
                if (resultTokens.length == 2) {
                    if(Integer.parseInt(resultTokens[1])<10 && Integer.parseInt(resultTokens[1])!=0)
                        result.setResultCode(1);
                    else if(Integer.parseInt(resultTokens[1])==0)
                        result.setResultCode(0);
                    else
                        result.setResultCode(2);

                    result.setDescription(resultTokens[0]);
                    result.setDescription2(resultTokens[1]);
                    if(result.getResultCode() == 0) {
                        DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode(""));
                        return null;
                    }
                    return result;
                } else {
                    DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode(""));
                }
            }
        }
        return null;
    }

    @Override
    public void scanOnePackage(String packageName, boolean systemIncluded) {
        synchronized (this) {
            // A scan already running makes this return silently, with no callback at all.
            if (DroidXState.getEngineState().equals(DroidXState.EngineState.ENGINE_STATE_SCAN))
                return;
            // Refusal reports a ScanResult of type -100 carrying the package name. Unlike the
            // other entry points, this and the null-result callbacks below run synchronously on
            // the caller's thread.
            if (DroidXState.IsRunning() || !engineCoordinator.isEnabled() || engineCoordinator.getCount() == ACTION_STOP) {
                if (observer != null) {
                    ScanResult result = new ScanResult();
                    result.setPackageName(packageName);
                    result.setType(-100);
                    this.observer.onSingleScanComplete(result);
                }
                return;
            }
            if (null == context) {
                if (observer != null) this.observer.onSingleScanComplete(null);
                return;
            }
            // A null package, a package equal to the decoded value, or one that is not installed
            // all complete with a null result.
            if (null == packageName || ServiceCallbackController.decodeString("").equals(packageName)) {
                DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString(""));
                if (observer != null) this.observer.onSingleScanComplete(null);
                return;
            }

            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString(""));
                if (observer != null) this.observer.onSingleScanComplete(null);
                return;
            }
            String targetPath = packageInfo.applicationInfo.sourceDir;

            // excluded packages complete at once without a scan
            if (!systemIncluded && null != targetPath && targetPath.startsWith(StringTable.decode(""))) {
                if (observer != null) this.observer.onSingleScanComplete(null);
                DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
                return;
            }
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);
            // The worker receives both the package name and its APK source path.
            String[] params = {packageName, targetPath};
            startWorkerThread(ACTION_SCAN_INSTALLED, params);
        }
    }



    /**
     * Returns the native measurement only for non-empty output that does not start with '*', the
     * same marker runEngineUpdate treats as failure. Otherwise it returns 0.
     */
    private int measurePatternSize(Context context, String ver){
        int retVal = 0;
        if ( ver != null && ver.length() >= 1 && ver.charAt(0) != '*' ) {
            retVal = BEngineJNI.MeasurePatternSize(0);
        }
        return retVal;
    }

    @Override
    public boolean scanAllFiles() {
        synchronized (this) {
            // Returns false with no notification when a scan is already running, and false with a
            // -100 session posted when refused.
            if (DroidXState.getEngineState().equals(DroidXState.EngineState.ENGINE_STATE_SCAN))
                return false;

            ScanSession state;

            if (DroidXState.IsRunning()
                    || !engineCoordinator.isEnabled()
                    || engineCoordinator.getCount() == ACTION_STOP) {

                state = new ScanSession(this);
                ScanSession.setCount(state, -100);
                ScanSession.setProgress(state, ACTION_SCAN_ALL);

                this.notifyMainLooper(state);
                return false;
            }
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);
            startWorkerThread(ACTION_SCAN_ALL, null);
            return true;

        }
    }

    /**
     * Appends the package's requested permissions, then its receiver and service permissions, one
     * per line with no de-duplication. Each step does its own package lookup, and
     * NameNotFoundException reaches the caller.
     */
    private void appendRequestedPermissions(PackageManager pm, String packageName, StringBuilder sb) throws PackageManager.NameNotFoundException {

        PackageInfo packageinfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        String requestedPermissions[] = packageinfo.requestedPermissions;

        // 설치된 APP의 명시된 권한 수집
        if (null != requestedPermissions && 0 != requestedPermissions.length) {
            for (String requestedPermission : requestedPermissions) {
                sb.append(requestedPermission);
                sb.append('\n');
            }
        }

        appendReceiverPermissions(pm, packageName, sb);
        appendServicePermissions(pm, packageName, sb);
    }

    /**
     * Returns 2 for no network or failed output, 1 when the downloaded pattern equals the
     * installed one, and 0 when a new pattern was installed. This runs a blocking native call on
     * the caller's thread.
     */
    private int runEngineUpdate(Context context) {
        int ret = 0;
        String pattern ="";

        //Check network connectivity
        if ( Util.isNetworkConnected(context) == true ) {
            String address = this.serverAddress;
            int serverPort = this.serverPort;
            String packageName = this.packageName;
            if ( address.startsWith(ServiceCallbackController.decodeString(""))) {
                // replaceFirst treats its first argument as a regular expression, so the decoded
                // prefix is matched as a pattern.
                address = address.replaceFirst(StringTable.decode(""), "");
            }
            DXLog.LOGI(ServiceCallbackController.decodeString(""), StringTable.decode("") + address + ServiceCallbackController.decodeString("") + serverPort);
            DXLog.LOGI(StringTable.decode(""), ServiceCallbackController.decodeString("") + packageName+ StringTable.decode("") + updateTimeout);

            String embeddedVersion = BEngineJNI.GetVersion(ServiceCallbackController.decodeString(""), 0);
            String [] ver;
            if(embeddedVersion.length() > 11) {
                ver = embeddedVersion.split(StringTable.decode(""));
                if ( ver.length > 1 ) {
                    embeddedVersion = ver[0];
                }
            }
            String customerLogValue = GlobalValues.getCustomerLogValue();
            if(customerLogValue == null) {
                String updateMode = StringTable.decode("");
                try {
                    // When no customer log value is configured, one is built from this app's
                    // versionName and versionCode. If that lookup fails, an empty value and a
                    // different update mode are used, and the finally block still runs the update.
                    customerLogValue = context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName + ServiceCallbackController.decodeString("") + context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    customerLogValue = "";
                    e.printStackTrace();
                    updateMode = ServiceCallbackController.decodeString("");
                } finally {
                    pattern = BEngineJNI.UpdateEngine(this, packageName, address, serverPort, updateMode, updateTimeout, customerLogValue );
                }
            } else {
                DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode("") + customerLogValue);
                pattern = BEngineJNI.UpdateEngine(this, packageName, address, serverPort, ServiceCallbackController.decodeString(""), updateTimeout, customerLogValue );
            }
            updateResultCode = measurePatternSize(context, pattern);
            if ( pattern == null || pattern.length() < 1 || pattern.charAt(0) == '*' ) {
                DXLog.LOGD(StringTable.decode(""), pattern);
                // Failed output that ends with either decoded suffix also records update result 8
                // in GlobalValues.
                if(pattern != null && (pattern.endsWith(ServiceCallbackController.decodeString("")) || pattern.endsWith(StringTable.decode("")))){
                    GlobalValues.setUpdateResult(8);
                }
                ret = 2;
            } else if ( embeddedVersion.equals(pattern) ) {
                ret = 1;
                DXLog.LOGD(ServiceCallbackController.decodeString(""), embeddedVersion + StringTable.decode("") + pattern + ServiceCallbackController.decodeString(""));
            } else {
                DXLog.LOGD(StringTable.decode(""), embeddedVersion + ServiceCallbackController.decodeString("") + pattern + StringTable.decode(""));
                embeddedVersion = pattern;
            }
            // On failure this keeps the pre-update pattern, and on success it takes the new one.
            // Either way the value is published to GlobalValues.
            localPatternVersion = embeddedVersion;
            GlobalValues.setInstalledPatternVersion(localPatternVersion);
        } else {
            DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decode(""));
            ret = 2;                        // 네트웍 접속 에러
        }
        return ret;
    }

    @Override
    public void scanOneFile(String targetPath) {
        synchronized (this) {
            if (DroidXState.getEngineState().equals(DroidXState.EngineState.ENGINE_STATE_SCAN))
                return;
            // Refusal reports type -100 with the path, or only logs when no observer is
            // registered.
            if (DroidXState.IsRunning()
                    || !engineCoordinator.isEnabled()
                    || engineCoordinator.getCount() == ACTION_STOP) {
                if ( observer != null ) {
                    ScanResult result = new ScanResult();
                    result.setTargetPath(targetPath);
                    result.setType(-100);
                    observer.onSingleScanComplete(result);
                } else {
                    DXLog.LOGE(ServiceCallbackController.decodeString(""), StringTable.decode(""));
                }
                return;
            }

            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);
            // Starts ACTION_SCAN_DIRECTORIES with the raw path. Unlike scanOneDirectory, this
            // method does not check that the path exists.
            startWorkerThread(ACTION_SCAN_DIRECTORIES, targetPath);

            return ;
        }
    }
    @Override
    public boolean checkRootingEx() {
        synchronized (this) {
            if (DroidXState.getEngineState().equals(DroidXState.EngineState.ENGINE_STATE_ROOT_SCAN)){
                return false;
            }
            // Only a running operation or a pending stop refuses this request; the coordinator's
            // enabled flag is not consulted.
            if (DroidXState.IsRunning()
                    || engineCoordinator.getCount() == ACTION_STOP) {
                ScanSession state = new ScanSession(this);
                ScanSession.setCount(state, -100);
                ScanSession.setProgress(state, ACTION_ROOT_SCAN_EX);
                this.notifyMainLooper(state);
                return false;
            }
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_ROOT_SCAN);
            // The worker gets a LibraryLogWriter and a CrashReporter as its uncaught-exception
            // handler.
            startWorkerThread(ACTION_ROOT_SCAN_EX, null);
            return true;
        }
    }

    public void checkRootingThread() {
        synchronized (this) {
            if (DroidXState.getEngineState().equals(DroidXState.EngineState.ENGINE_STATE_ROOT_CHECK)) {
                return ;
            }
            // The same refusal rules as checkRootingEx apply, reported with progress
            // ACTION_ROOT_CHECK.
            if (DroidXState.IsRunning()
                    || engineCoordinator.getCount() == ACTION_STOP) {
                ScanSession state = new ScanSession(this);
                ScanSession.setCount(state, -100);
                ScanSession.setProgress(state, ACTION_ROOT_CHECK);
                this.notifyMainLooper(state);
                return ;
            }
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_ROOT_CHECK);
            startWorkerThread(ACTION_ROOT_CHECK, null);
        }
    }

    @Override
    public boolean checkRooting() {
        // The return value is always false. The outcome arrives later through the
        // ACTION_ROOT_CHECK thread's completion session.
        boolean isRooting = false;
        checkRootingThread();
        return isRooting;
    }

    private boolean isInMarketFilter(String packageName) {
        // With filtering off, no package matches. A filter value of 0 matches any package that
        // maps to a known market. Any other value matches only packages that map to the market
        // chosen by that value, and an unknown value matches nothing.
        if (GlobalValues.getFilteringScanMode() == true) {
            if (GlobalValues.getFilteringScanValue() == 0) {
                if (GlobalValues.Market.findBy(packageName) != null) {
                    return true;
                }
            } else {
                GlobalValues.Market chosenMarket = GlobalValues.Market.findBy(GlobalValues.getFilteringScanValue());
                if (chosenMarket != null && chosenMarket == GlobalValues.Market.findBy(packageName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * 설치된 App들의 Receiver Permission 수집
     */
    private void appendReceiverPermissions(PackageManager pm, String packageName, StringBuilder sb) throws PackageManager.NameNotFoundException {
        // Only receivers that declare a non-empty permission contribute a line.
        final PackageInfo packageinfo = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        if ( null != packageinfo && null != packageinfo.receivers ) {
            final ActivityInfo[] receivesrInfo = packageinfo.receivers;
            for ( ActivityInfo info: receivesrInfo ) {
                if ( null != info.permission && info.permission.length() > 0 ) {
                    sb.append(info.permission);
                    sb.append('\n');
                } else {
                    continue;
                }
            }
        }
    }

    private void appendServicePermissions(PackageManager pm, String packageName, StringBuilder sb) throws PackageManager.NameNotFoundException {
        // Only services that declare a non-empty permission contribute a line.
        PackageInfo packageinfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
        if ( null != packageinfo && null != packageinfo.services) {
            final ServiceInfo[] serviceInfo = packageinfo.services;
            for ( ServiceInfo info: serviceInfo ) {
                if ( null != info.permission && info.permission.length() > 0 ) {
                    sb.append(info.permission);
                    sb.append('\n');
                } else {
                    continue;
                }
            }
        }
    }
    @Override
    public boolean scanInstalledPackages(boolean ignoreSystemApp) {
        synchronized (this) {

            // 검사중이면 중복검사를 막기위해서
            if (DroidXState.getEngineState().equals(DroidXState.EngineState.ENGINE_STATE_SCAN)) {
                return false;
            }

            if (DroidXState.IsRunning()
                    || !engineCoordinator.isEnabled()
                    || engineCoordinator.getCount() == ACTION_STOP) {
                ScanSession state = new ScanSession(this);
                ScanSession.setCount(state, -100);
                // The refusal progress is 0 or ACTION_FAST_SCAN, based on the mode from the
                // previous run.
                ScanSession.setProgress(state, fastScanMode == 0 ? 0 : ACTION_FAST_SCAN);
                this.notifyMainLooper(state);
                return false;
            }
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);

            // The mode is read only after the SCAN state is set. 0 picks the plain scan, and any
            // other value picks the fast scan.
            fastScanMode = GlobalValues.getFastscanMode();
            if(fastScanMode == 0)
                startWorkerThread(0, null);
            else
                startWorkerThread(ACTION_FAST_SCAN, null);

            return true;
        }
    }

    @Override
    public boolean updateEngine() {
        synchronized (this) {
            if (DroidXState.getEngineState() == DroidXState.EngineState.ENGINE_STATE_UPDATE) { // 업데이트가 이미 진행중일땐 복수 요청을 그냥 true로 노티한다
                return true;
            }

            if (DroidXState.IsRunning()
                    || !engineCoordinator.isEnabled()
                    || engineCoordinator.getCount() == ACTION_STOP) {
                // Refusal posts a -100 session with progress ACTION_UPDATE. When the update
                // finishes, notifyOfThreadComplete leaves the stop count as it is.
                ScanSession state = new ScanSession(this);
                ScanSession.setCount(state, -100);
                ScanSession.setProgress(state, ACTION_UPDATE);
                this.notifyMainLooper(state);
                return false;
            }
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_UPDATE);
            startWorkerThread(ACTION_UPDATE, null);
            return true;
        }
    }

    @Override
    public boolean scanOneDirectory(String targetPath) {
        synchronized (this) {
            // Only the running, enabled and stop test guards this entry; there is no
            // ENGINE_STATE_SCAN check before it.
            if (DroidXState.IsRunning()
                    || !engineCoordinator.isEnabled()
                    || engineCoordinator.getCount() == ACTION_STOP) {
                ScanSession state = new ScanSession(this);
                ScanSession.setCount(state, -100);
                ScanSession.setProgress(state, ACTION_SCAN_DIRECTORY);
                this.notifyMainLooper(state);
                return false;
            }
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);
            if (null != targetPath) {
                File folder = new File(targetPath);
                if (folder.exists()) {
                    if (folder.isDirectory()) {
                        startWorkerThread(ACTION_SCAN_DIRECTORY, targetPath);
                        return true;
                    }
                }
            }
            // A null, missing or non-directory path reverts to IDLE and returns false without
            // notifying anyone.
            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
            return false;
        }
    }
    /**
     * Chooses the ScanThread constructor by action and casts obj to the type that action expects,
     * so a mismatched payload throws ClassCastException. Only the two root actions get a log
     * writer and a custom uncaught-exception handler. Any other unlisted code, such as
     * ACTION_ROOT_SCAN, starts nothing and reports nothing.
     */
    private void startWorkerThread(int action, Object obj) {
        ScanThread currentThread = null;
        switch (action) {
            case ACTION_ROOT_CHECK:
                currentThread = new ScanThread(this, context, action, new NullLibraryLogWriter(this), null);
                currentThread.setUncaughtExceptionHandler(new LibraryCrashHandler(this));
                break;
            case ACTION_ROOT_SCAN_EX:
                currentThread = new ScanThread(this, context, action, new LibraryLogWriter(this), null);
                currentThread.setUncaughtExceptionHandler(new CrashReporter(this));
                break;
            case 0:
            case ACTION_FAST_SCAN:
            case ACTION_SCAN_ALL:
            case ACTION_UPDATE:
                currentThread = new ScanThread(this, this.context, action, null, null);
                break;
            case ACTION_SCAN_DIRECTORY:
                currentThread = new ScanThread(this, this.context, action, (String) obj, null);
                break;
            case ACTION_SCAN_PACKAGE:
                currentThread = new ScanThread(this, this.context, action, (ArrayList<String>)obj, null);
                break;
            case ACTION_SCAN_INSTALLED:
                currentThread = new ScanThread(this, this.context, action, (String[])obj, null);
                break;
            case ACTION_SCAN_DIRECTORIES:
                currentThread = new ScanThread( this, this.context, action, (String)obj, null );
                break;
            default:
                currentThread = null;
                break;
        }

        if (currentThread != null) {
            // The helper is registered as the listener before start, so the thread cannot finish
            // before notifyOfThreadComplete is attached.
            currentThread.addListener(this);
            currentThread.start();
        }
    }
    @Override
    public boolean scanDirectories(ArrayList<String> targetPath) {
        synchronized (this) {
            if (DroidXState.IsRunning()
                    || !engineCoordinator.isEnabled()
                    || engineCoordinator.getCount() == ACTION_STOP) {
                ScanSession state = new ScanSession(this);
                ScanSession.setCount(state, -100);
                ScanSession.setProgress(state, ACTION_SCAN_PACKAGE);

                this.notifyMainLooper(state);
                return false;
            }

            DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_SCAN);

            if (null != targetPath && targetPath.size() != 0) {
                ArrayList<String> availPath = new ArrayList<String>();
                for ( String path : targetPath ) {
                    // Removes exactly one trailing character when the path ends with the decoded
                    // suffix, then keeps only paths that exist.
                    if ( path.endsWith(ServiceCallbackController.decodeString("")) ) {
                        path = path.substring(0, path.length() - 1);
                    }
                    try {
                        File folder = new File(path);
                        if (folder.exists()) {
                            availPath.add(path);
                        } else {
                            DXLog.LOGD(StringTable.decode(""), ServiceCallbackController.decodeString("") + path);
                        }
                    } catch(NullPointerException e) {
                        // ignored
                    }
                }

                // When none of the paths exist, or the list is null or empty, the engine returns
                // to IDLE and false is returned with no notification.
                if (0 == availPath.size()) {
                    DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
                    return false;
                }

                startWorkerThread(ACTION_SCAN_PACKAGE, availPath);
            } else {
                DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
                return false;
            }
            return true;
        }
    }

    /**
     * Returns "" for a malformed address or a failed connection. A 10-digit value read the same
     * way as the embedded asset is formatted identically. One read call is made, so it may see
     * fewer bytes than the server sent.
     */
    private String fetchVersionFromUrl(String address) {
        URL url = null;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        InputStream in = null;
        String version = "";
        try {
            if (url != null) {
                URLConnection conn = null;
                conn = url.openConnection();
                // With the default 8 seconds, the connect timeout is 4000 ms and the read timeout
                // is 2000 ms.
                conn.setConnectTimeout(updateTimeout * 1000 / 2);
                conn.setReadTimeout(updateTimeout * 1000  / 2 / 2);
                in = conn.getInputStream();
                byte[]buffer = new byte[1024];
                int ret = (in != null) ? in.read(buffer) : 0;
                if(ret >= 4){
                    int segValue = ByteBuffer.wrap(buffer, 4, 8).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    version = String.valueOf(segValue);
                }
                version = version.substring(0, 8) + StringTable.decode("") + version.substring(8, 10) ;
            }
        } catch (IndexOutOfBoundsException e) {
            DXLog.LOGE(ServiceCallbackController.decodeString(""), e.getMessage());
        } catch (NullPointerException e) {
            DXLog.LOGE(ServiceCallbackController.decodeString(""), e.getMessage());
        } catch (IOException e) {
            DXLog.LOGE(ServiceCallbackController.decodeString(""), e.getMessage());
        } finally{
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return version;
    }

    @Override
    public String getCurrentLocalPatternVersion() {
        // Null until init or an update sets it; a decoded default is returned in that case.
        String result = localPatternVersion;
        if ( localPatternVersion == null ) {
            result = ServiceCallbackController.decodeString("");
        }
        return result;
    }

    @Override
    public boolean actionStop() {
        // Returns false when a stop is already pending.
        if ( engineCoordinator.getCount() == ACTION_STOP) {
            DXLog.LOGW(StringTable.decode(""), ServiceCallbackController.decodeString(""));
            return false;
        }
        DXLog.LOGI(StringTable.decode(""), ServiceCallbackController.decodeString(""));

        // Only an active file scan is flagged to stop. In any other state this returns true and
        // changes nothing.
        if(DroidXState.getEngineState().equals(DroidXState.EngineState.ENGINE_STATE_SCAN))
            setActionStop(ACTION_STOP, StringTable.decode(""));

        return true;
    }

    /**
     * Wraps the session in a handler bound to the main looper and sends message 0. Session results
     * therefore reach the UI thread no matter which thread calls this.
     */
    private void notifyMainLooper(ScanSession state) {
        LibraryMessageHandler msg = new LibraryMessageHandler(this, Looper.getMainLooper(), state);
        msg.sendEmptyMessage(0);
    }

    /**
     * Runs for each thread this helper registered with addListener. It replaces that thread's
     * uncaught-exception handler and posts the thread's session.
     */
    @Override
    public void notifyOfThreadComplete(ScanThread thread) {
        thread.setUncaughtExceptionHandler(new UncaughtScanHandler(this));
        notifyMainLooper(ScanThread.getState(thread));
        // After any completed operation except an update, with a non-null session, the count is
        // reset to 0. This lifts a stop requested during the run so that new requests are
        // accepted.
        if(ScanThread.getState(thread) != null && ScanSession.getProgress(ScanThread.getState(thread)) != ACTION_UPDATE){
            setActionStop(RESULT_OK, StringTable.decode(""));
        }
    }
}
