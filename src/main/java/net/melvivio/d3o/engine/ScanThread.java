/*
 * Runs one engine task on its own thread through the native BEngine library and stores the outcome
 * in a ScanSession that callers read through getState. The task code comes from the regid
 * constructor argument, which is stored as the session's progress value. execute branches on that
 * code: 10 runs an update, 9 and 11 gather root-check results, 4 and 5 pass folder lists to the
 * engine, 1 scans running processes, 13 and 14 scan one package or archive path, and the other
 * accepted codes run a native object scan that is polled until it finishes. run calls execute once
 * and then notifies every registered ThreadCallback, even when execute throws.
 */
package net.melvivio.d3o.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineJNI;
import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;
import net.melvivio.droidx3.provide.Const;

public class ScanThread extends Thread {

    // Hidden constructor
    private ScanThread(
            final BEngineLibraryHelper engineHelper,
            final Context context,
            final int regid,
            final Object input
    ) {
        // Each thread gets its own ScanSession, so results from one task never mix with another's;
        // regid is stored as the session's progress value, and execute later reads that value as
        // the task code.
        super();
        this.engineHelper = engineHelper;
        this.context = context;
        this.input = input;
        this.state = new ScanSession(engineHelper);
        ScanSession.setProgress(this.state, regid);
    }

    public ScanThread(BEngineLibraryHelper engine, Context context, int regid, Object arg, StateChangeListener listener) {
        this(engine, context, regid, arg);
    }

    /*
     * Notifies every registered callback that this thread has finished.
     */
    private void notifyListeners() {
        // The set is copy-on-write, so this loop walks a snapshot: a callback that adds or removes
        // listeners while being notified does not disturb the iteration.
        for (ThreadCallback cb : listeners) {
            cb.notifyOfThreadComplete(this);
        }
    }

    /*
     * Runs the requested task and notifies the callbacks when done.
     */
    @Override
    public void run() {
        // Any Exception thrown by execute is caught and only its message is logged, so a failed
        // task ends the thread quietly instead of crashing it.
        try {
            execute();
        } catch (Exception e) {
            DXLog.LOGE(
                Const.decodeString(""), 
                e.getMessage()
            );
        } finally {
            // This runs in finally, so callbacks are told the thread is complete on both the
            // normal and the failing path, always on this worker thread.
            notifyListeners();
        }
    }

    /*
     * Monitor thread status.
     */
    public final void addListener(final ThreadCallback listener) {
        // Adding the same callback twice has no effect, because the backing collection is a set.
        listeners.add(listener);
    }

    public final void removeListener(final ThreadCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Static accessor for the thread's session; the session carries both the task code and
     * whatever results the task stored.
     */
    public static ScanSession getState(final ScanThread thread) {
        return thread.state;
    }

    private void execute() {
        // Nothing runs unless the engine helper is initialized; a null context with task code -1
        // is also refused. In both cases a warning is logged and no session field is changed.
        if (!BEngineLibraryHelper.isInitialized(engineHelper) || (context == null && ScanSession.getProgress(state) == -1)) {
            DXLog.LOGW(
                Const.decodeString(""),
                RootingResult.decryptString("")
            );
            return;
        }

        // Results are reset to null before dispatch, so a task that returns without building a
        // list, such as the update task, leaves null results rather than stale ones.
        ScanSession.setScanResults(state, null);

        // Task types handled by this thread
        if (ScanSession.getProgress(state) == 7
            || ScanSession.getProgress(state) == 0
            || ScanSession.getProgress(state) == 1
            || ScanSession.getProgress(state) == 2
            || ScanSession.getProgress(state) == 10
            || ScanSession.getProgress(state) == 4
            || ScanSession.getProgress(state) == 5
            || ScanSession.getProgress(state) == 8
            || ScanSession.getProgress(state) == 9
            || ScanSession.getProgress(state) == 11
            || ScanSession.getProgress(state) == 13
            || ScanSession.getProgress(state) == 14
        ) {
            // The update task stores only the value returned by performUpdate as the session phase
            // and skips every other step.
            if (ScanSession.getProgress(state) == 10) {
                ScanSession.setPhase(state, BEngineLibraryHelper.performUpdate(engineHelper, context));
                return;
            }

            if (ScanSession.getProgress(state) == 9) {
                // The root-check result list is created before the output is checked, so callers
                // get an empty list, not null, when the engine returns nothing.
                String output = BEngineJNI.RootingCheck(context, 0);
                ScanSession.setRootingResults(state, new ArrayList<RootingResult>());

                if (output == null || output.length() <= 0) {
                    return;
                }

                // Output that begins with this marker is treated as an error: it produces a single
                // result whose type is -2 or -1 instead of the usual records.
                if (output.startsWith(Const.decodeString(""))) {
                    DXLog.LOGE(
                        RootingResult.decryptString(""),
                        Const.decodeString("")
                            + output
                    );
                    // The first two characters are dropped before splitting, and only the first
                    // field decides between type -2 and type -1.
                    String[] parts = output.substring(2).split(RootingResult.decryptString(""));
                    RootingResult result = new RootingResult();

                    if (Const.decodeString("").equals(parts[0])) {
                        result.setType(-2);
                    } else {
                        result.setType(-1);
                    }

                    ScanSession.getRootingResults(state).add(result);
                    return;
                }

                // The output is split into records, and only records that begin with the decoded
                // marker are parsed; other records are skipped.
                for (String record : output.split(RootingResult.decryptString(""))) {
                    if (record.startsWith(Const.decodeString(""))) {
                        String[] fields = record.split(RootingResult.decryptString(""));

                        // A record with fewer than four fields ends the whole parse, keeping the
                        // results added so far and dropping any records after it.
                        if (fields.length < 4) {
                            return;
                        }

                        RootingResult result = new RootingResult();

                        try {
                            // A non-numeric type field does not abort the record; the result is
                            // stored with type 0.
                            result.setType(Integer.parseInt(fields[0]));
                        } catch (Exception e) {
                            result.setType(0);
                        }

                        result.setPath(fields[1]);
                        result.setDescription(fields[2]);
                        result.setDetailDescription(fields[3]);
                        ScanSession.getRootingResults(this.state).add(result);
                    }
                }

                return;
            }

            if (ScanSession.getProgress(state) == 11) {
                // input must be a LogWriter in this task, or the cast throws and the exception is
                // caught in run. The extended check fills the helper's id-to-name map that is read
                // below.
                BEngineJNI.setListener((LogWriter) this.input);
                BEngineJNI.RootingCheckEx(0);

                ScanSession.setRootingResults(state, new ArrayList<RootingResult>());
                // When the extended check produced entries, those entries are used and the
                // string-based RootingCheck below is not called.
                if (!BEngineLibraryHelper.getIdNameMap(engineHelper).isEmpty()) {
                    for (Long id : (Set<Long>) BEngineLibraryHelper.getIdNameMap(engineHelper).keySet()) {
                        // A negative id marks an error. It discards everything gathered so far and
                        // leaves a single result: type -2 for id -20, type -1 for any other
                        // negative id.
                        if (id < 0L) {
                            RootingResult result = new RootingResult();

                            if (id.longValue() == -20L) {
                                result.setType(-2);
                            } else {
                                result.setType(-1);
                            }

                            ScanSession.getRootingResults(state).clear();
                            ScanSession.getRootingResults(state).add(result);
                            return;
                        }

                        // Each name value is split on the decoded separator; the first part
                        // becomes the description and the second becomes the path.
                        String[] parts = ((String) BEngineLibraryHelper.getIdNameMap(engineHelper).get(id))
                            .split(Const.decodeString(""));

                        // An entry with fewer than two parts ends the loop, keeping the results
                        // already added.
                        if (parts.length < 2) {
                            return;
                        }

                        RootingResult result = new RootingResult();
                        // The type is the id's absolute value modulo 1024 with bit 0x400 set, so
                        // it always lies between 1024 and 2047. For id 3000: 3000 % 1024 = 952,
                        // and 952 | 1024 = 1976.
                        result.setType((int) (Math.abs(id.longValue()) % 1024L) | 0x400);
                        result.setPath(parts[1]);
                        result.setDescription(parts[0]);
                        ScanSession.getRootingResults(state).add(result);
                    }

                    return;
                }

                // Without extended entries, the branch falls back to the string-based check.
                // Unlike task 9, it reduces all records to one best result.
                String output = BEngineJNI.RootingCheck(context, 0);

                if (output == null || output.length() <= 0) {
                    return;
                }

                // The error-marker handling here matches task 9: the first two characters are
                // dropped, and the first field chooses type -2 or -1.
                if (output.startsWith(RootingResult.decryptString(""))) {
                    DXLog.LOGE(
                        Const.decodeString(""),
                        RootingResult.decryptString("")
                            + output
                    );
                    String[] parts = output.substring(2).split(Const.decodeString(""));
                    RootingResult result = new RootingResult();

                    if (RootingResult.decryptString("").equals(parts[0])) {
                        result.setType(-2);
                    } else {
                        result.setType(-1);
                    }
                    ScanSession.getRootingResults(this.state).add(result);
                    return;
                }

                String[] records = output.split(Const.decodeString(""));
                // One result object is reused for every record and is always added at the end. If
                // no record matches, a default RootingResult is stored.
                RootingResult result = new RootingResult();
                // Lower values take precedence; only a better match replaces the result
                int priority = 14336;

                for (String record : records) {
                    if (!record.startsWith(RootingResult.decryptString(""))) {
                        continue;
                    }

                    String[] fields = record.split(Const.decodeString(""));

                    // Unlike task 9, a short record only stops the loop; the best result found so
                    // far is still added.
                    if (fields.length < 4) {
                        break;
                    }

                    int code = 0;

                    try {
                        code = Integer.parseInt(fields[0]);
                    } catch (Exception e) {
                    }

                    // A negative code sets the result type and moves on, so a later record that
                    // wins on priority overwrites that type.
                    if (code < 0) {
                        result.setType(code);
                        continue;
                    }

                    String name = fields[2];
                    int kind = -1;

                    // The hashCode cases narrow the match before the equals check against each
                    // decoded name. A name that matches none keeps kind -1, and the checks below
                    // ignore it.
                    switch (name.hashCode()) {
                        case 2189724:
                            if (name.equals(RootingResult.decryptString(""))) {
                                kind = 2;
                            }

                            break;

                        case 1041382989:
                            if (name.equals(Const.decodeString(""))) {
                                kind = 3;
                            }

                            break;

                        case 1355134543:
                            if (name.equals(Const.decodeString(""))) {
                                kind = 1;
                            }

                            break;

                        case 1355265636:
                            if (name.equals(RootingResult.decryptString(""))) {
                                kind = 0;
                            }

                            break;

                        default:
                            break;
                    }

                    // The priority ranks are 8192 for kind 0 with a matching path suffix, 10240
                    // for kind 1, and 12288 for kind 0 with any other path and for kinds 2 and 3.
                    // For example, a kind 2 record followed by a kind 1 record ends at 10240; in
                    // the reverse order the kind 2 record is skipped.
                    if (kind != 0) {
                        if (kind == 1) {
                            // A record replaces the current result only if it ranks strictly
                            // better, so among equal ranks the first record wins.
                            if (priority > 10240) {
                                priority = 10240;
                                result.setType(10240);
                                result.setPath(fields[1]);
                                result.setDescription(fields[2]);
                                result.setDetailDescription(fields[3]);
                            }

                            continue;
                        }

                        // Kind -1 leaves through this check. Kinds 2 and 3 take the result only
                        // while nothing at 12288 or better has been chosen.
                        if ((kind != 2 && kind != 3) || priority <= 12288) {
                            continue;
                        }

                        result.setType(12288);
                        result.setPath(fields[1]);
                        result.setDescription(fields[2]);
                        result.setDetailDescription(fields[3]);
                    } else {
                        // A kind 0 record whose path ends with the decoded suffix gets the best
                        // rank of all, 8192.
                        if (fields[1].endsWith(RootingResult.decryptString(""))) {
                            if (priority > 8192) {
                                priority = 8192;
                                result.setType(8192);
                                result.setPath(fields[1]);
                                result.setDescription(fields[2]);
                                result.setDetailDescription(fields[3]);
                            }

                            continue;
                        }

                        if (priority <= 12288) {
                            continue;
                        }

                        result.setType(12288);
                        result.setPath(fields[1]);
                        result.setDescription(fields[2]);
                        result.setDetailDescription(fields[3]);
                    }

                    // Only the 12288 assignments reach this line; the other ranks update priority
                    // themselves and continue.
                    priority = 12288;
                }

                ScanSession.getRootingResults(this.state).add(result);
                return;
            }

            engineHelper.setActionStop(0, Const.decodeString(""));

            if (ScanSession.getProgress(state) == 4) {
                // Task 4 expects a String folder list. After handing it to the engine, the task
                // code changes to -2, so the object scan path below runs with -2 as its object
                // type.
                BEngineJNI.SetFolderList((String) this.input);
                ScanSession.setProgress(state, -2);
                ScanSession.setSummary(state, (String) this.input);
            }

            if (ScanSession.getProgress(this.state) == 5) {
                Object folders = this.input;

                // If input is not an ArrayList, nothing is sent and the task code stays 5.
                if (folders instanceof ArrayList) {
                    ArrayList names = (ArrayList) folders;
                    StringBuilder builder = new StringBuilder();

                    // Folder names are joined with a trailing newline after each one; for example,
                    // two folders a and b become "a\nb\n". The list itself is then kept as the
                    // session's names.
                    for (String folder : (ArrayList<String>) names) {
                        builder.append(folder);
                        builder.append('\n');
                    }

                    DXLog.LOGD(
                        RootingResult.decryptString(""),
                        Const.decodeString("")
                            + builder
                    );
                    BEngineJNI.SetFolderList(builder.toString());
                    ScanSession.setProgress(state, -2);
                    ScanSession.setNames(state, names);
                }
            }

            if (ScanSession.getProgress(this.state) == 1) {
                // input must be a List of RunningAppProcessInfo. The stage records how many
                // processes will be examined.
                List processes = (List) this.input;
                ScanSession.setScanResults(state, new ArrayList<ScanResult>());
                DXLog.LOGD(
                    RootingResult.decryptString(""),
                    Const.decodeString("")
                        + processes.size()
                );
                ScanSession.setStage(state, processes.size());
                int found = 0;

                for (ActivityManager.RunningAppProcessInfo info
                        : (List<ActivityManager.RunningAppProcessInfo>) processes) {
                    // A coordinator status of 1 stops the loop at once, leaving only the
                    // detections gathered so far in the results.
                    if (BEngineLibraryHelper.getCoordinator().getStatus() == 1) {
                        return;
                    }

                    ScanResult result = new ScanResult();
                    result.setPackageName(info.processName);
                    result.setType(0);

                    // Processes are also skipped when there is no context, when their name is not
                    // an installed package, or when their source directory starts with the decoded
                    // prefix.
                    Context appContext = this.context;
                    if (appContext == null) {
                        continue;
                    }

                    PackageManager packageManager = appContext.getPackageManager();
                    PackageInfo packageInfo;

                    try {
                        packageInfo = packageManager.getPackageInfo(info.processName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        DXLog.LOGD(
                            RootingResult.decryptString(""),
                            Const.decodeString("")
                        );
                        continue;
                    }

                    String sourceDir = packageInfo.applicationInfo.sourceDir;
                    if (sourceDir != null && sourceDir.startsWith(RootingResult.decryptString(""))) {
                        continue;
                    }

                    result.setTargetPath(sourceDir);

                    String output = BEngineJNI.ScanPackage(sourceDir,
                        BEngineLibraryHelper.getPendingScanMode(engineHelper));
                    DXLog.LOGD(
                        Const.decodeString(""),
                        info.processName
                            + RootingResult.decryptString("")
                            + sourceDir
                            + Const.decodeString("")
                            + output
                    );

                    ScanResult scanned;
                    // A blank or null engine reply means the process was clean, so parseScanResult
                    // is only called for non-empty output.
                    if (output != null && !output.trim().equals("")) {
                        scanned = BEngineLibraryHelper.parseScanResult(engineHelper, output, result);
                    } else {
                        scanned = null;
                    }

                    if (scanned != null) {
                        found++;
                        ScanSession.getScanResults(state).add(scanned);

                        // Report progress for this detection
                        ScanSession progressSession = new ScanSession(engineHelper);
                        // Each detection dispatches a fresh session with code 12. It carries the
                        // stage, the running count of detections as total, and the flagged path as
                        // label, so the thread's own state is left untouched.
                        ScanSession.setProgress(progressSession, 12);
                        ScanSession.setStage(progressSession, ScanSession.getStage(this.state));
                        ScanSession.setTotal(progressSession, found);
                        ScanSession.setLabel(progressSession, scanned.getTargetPath());
                        BEngineLibraryHelper.dispatchTask(engineHelper, progressSession);
                    }
                }

                return;
            }

            if (ScanSession.getProgress(this.state) == 13) {
                ScanSession.setScanResults(state, new ArrayList<ScanResult>());
                // Task 13 expects a two-element String array of package name and path. A clean
                // scan leaves the result list empty.
                String[] args = (String[]) this.input;
                String packageName = args[0];
                String path = args[1];
                ScanResult result = new ScanResult();
                result.setPackageName(packageName);
                result.setType(0);
                result.setTargetPath(path);

                String output = BEngineJNI.ScanPackage(path,
                    BEngineLibraryHelper.getPendingScanMode(engineHelper));
                DXLog.LOGD(
                    RootingResult.decryptString(""),
                    packageName
                        + Const.decodeString("")
                        + path
                        + RootingResult.decryptString("")
                        + output
                );

                ScanResult scanned;
                if (output != null
                    && !output.trim().equals("")
                ) {
                    scanned = BEngineLibraryHelper.parseScanResult(engineHelper, output, result);
                } else {
                    scanned = null;
                }

                if (scanned != null) {
                    ScanSession.setProgress(state, 13);
                    ScanSession.setLabel(state, packageName);
                    ScanSession.getScanResults(state).add(scanned);
                    return;
                }
            } else {
                if (ScanSession.getProgress(state) != 14) {
                    // Task 2 is switched to code -1 before counting. Every code other than 5 first
                    // sends the installed-package list to the engine; if that fails, the task ends
                    // with an empty result list and a null label.
                    if (ScanSession.getProgress(state) == 2) {
                        ScanSession.setProgress(state, -1);
                    } else if (ScanSession.getProgress(state) != 5 && listInstalledPackages(0) != 0) {
                        ScanSession.setLabel(this.state, null);
                        ScanSession.setScanResults(state, new ArrayList<ScanResult>());
                        return;
                    }

                    RootingResult.decryptString("");
                    String count;

                    // Task 7 counts objects of type 4; every other code counts objects using its
                    // own task code.
                    if (ScanSession.getProgress(state) == 7) {
                        count = BEngineJNI.CountObjects(4);
                    } else {
                        count = BEngineJNI.CountObjects(ScanSession.getProgress(state));
                    }

                    float total;
                    try {
                        // A count the parser cannot read is logged and treated as 1, so the stage
                        // is never left unset. A reply of "250" gives a stage of 250.
                        total = Integer.parseInt(count);
                    } catch (Exception e) {
                        DXLog.LOGE(
                            Const.decodeString(""),
                            RootingResult.decryptString("")
                                + e.getMessage()
                        );
                        total = 1.0F;
                    }

                    ScanSession.setStage(state, (int) total);
                    // The native scan runs on its own and is polled below. Both the count and the
                    // scan use the current task code, which may have been rewritten to -1 or -2
                    // above.
                    BEngineJNI.ScanObjectsThread(ScanSession.getProgress(state), 2);

                    String status = Const.decodeString("");
                    int attempts = 0;

                    // Poll the engine until it reports a final status
                    while (true) {
                        // The loop keeps polling only while the status starts with a comma. Any
                        // other status skips to storing the results below.
                        if (status.length() > 0 && status.charAt(0) == ',') {
                            // While the coordinator reports status 1, the first four passes read
                            // the status at a fixed 300 ms interval.
                            if (BEngineLibraryHelper.getCoordinator().getStatus() == 1 && attempts <= 3) {
                                try {
                                    status = BEngineJNI.GetEngineStatus(BEngineLibraryHelper.getCoordinator().getStatus());
                                    Thread.sleep(300L);
                                } catch (InterruptedException e) {
                                    DXLog.LOGE(
                                        RootingResult.decryptString(""),
                                        Const.decodeString("")
                                            + e.getMessage()
                                    );
                                    Thread.currentThread().interrupt();
                                }
                            } else {
                                // Otherwise each pass waits 400 ms when the status has not changed
                                // and 100 ms when it has. An interrupt is logged and the flag is
                                // restored, but polling continues.
                                String next = BEngineJNI.GetEngineStatus(BEngineLibraryHelper.getCoordinator().getStatus());

                                try {
                                    if (status.equals(next)) {
                                        Thread.sleep(400L);
                                    } else {
                                        Thread.sleep(100L);
                                    }
                                } catch (InterruptedException e) {
                                    DXLog.LOGE(
                                        RootingResult.decryptString(""),
                                        Const.decodeString("")
                                            + e.getMessage()
                                    );
                                    Thread.currentThread().interrupt();
                                }

                                status = next;
                            }

                            // A status without the decoded marker is a progress update. During the
                            // first three passes it is discarded and the status is reset, so early
                            // readings are not reported.
                            if (!status.startsWith(RootingResult.decryptString(""))) {
                                if (attempts >= 3 && BEngineLibraryHelper.getCoordinator().getStatus() != 1) {
                                    DXLog.LOGI(
                                        RootingResult.decryptString(""),
                                        Const.decodeString("")
                                            + status
                                    );
                                } else if (attempts < 3) {
                                    attempts++;
                                    status = Const.decodeString("");
                                    continue;
                                }

                                // A progress status is split into at most three fields: the second
                                // is the running count and the third, which may contain
                                // separators, is the label.
                                String[] parts = status.split(RootingResult.decryptString(""), 3);

                                try {
                                    if (BEngineLibraryHelper.getCoordinator().getStatus() == 0) {
                                        ScanSession progressSession = new ScanSession(this.engineHelper);
                                        ScanSession.setProgress(progressSession, 12);
                                        ScanSession.setStage(progressSession, ScanSession.getStage(this.state));
                                        // Progress is dispatched only while the coordinator status
                                        // is 0. A malformed count is caught here so it does not
                                        // end the poll.
                                        ScanSession.setTotal(progressSession, Integer.parseInt(parts[1]));
                                        ScanSession.setLabel(progressSession, parts[2]);
                                        BEngineLibraryHelper.dispatchTask(this.engineHelper, progressSession);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                attempts++;
                                continue;
                            }

                            DXLog.LOGE(
                                Const.decodeString(""),
                                RootingResult.decryptString("")
                                    + status
                            );
                            // A status with the marker is final: its first field after the first
                            // two characters chooses one of two decoded replacement statuses, and
                            // control leaves the if block to store the results.
                            String[] parts = status.substring(2).split(Const.decodeString(""));

                            if (RootingResult.decryptString("").equals(parts[0])) {
                                status = Const.decodeString("");
                            } else {
                                status = RootingResult.decryptString("");
                            }
                        }

                        // Results are parsed from the final status only when the coordinator
                        // status is 0; otherwise the task ends with an empty list.
                        if (BEngineLibraryHelper.getCoordinator().getStatus() == 0) {
                            ScanSession.setScanResults(state, parseScanResults(status));
                            return;
                        }

                        ScanSession.setScanResults(state, new ArrayList<ScanResult>());
                        return;
                    }
                }

                ScanSession.setScanResults(state, new ArrayList<ScanResult>());
                ScanResult result = new ScanResult();
                String path = (String) this.input;

                // Task 14 expects a path to an archive. Files shorter than 1000 bytes are skipped;
                // a missing file also reports length 0, so it is skipped with a null label and no
                // results.
                if (new File(path).length() < 1000L) {
                    ScanSession.setLabel(state, null);
                    ScanSession.getScanResults(state).clear();
                    return;
                }

                Context appContext = this.context;
                if (appContext == null) {
                    ScanSession.setLabel(state, null);
                    ScanSession.getScanResults(state).clear();
                    return;
                }

                PackageInfo archiveInfo;

                try {
                    // Reading the archive only names the package. An exception ends the task, but
                    // a null PackageInfo still lets the scan run with no package name.
                    archiveInfo = appContext.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                } catch (Exception e) {
                    ScanSession.setLabel(state, null);
                    ScanSession.getScanResults(state).clear();
                    return;
                }

                // The label is set to the path only when the scan reports a detection, so a null
                // label means nothing was found.
                if (archiveInfo != null) {
                    result.setPackageName(archiveInfo.applicationInfo.packageName);
                }

                result.setTargetPath(path);

                String output = BEngineJNI.ScanPackage(path,
                    BEngineLibraryHelper.getPendingScanMode(engineHelper));
                DXLog.LOGD(
                    Const.decodeString(""),
                    result.getPackageName()
                        + RootingResult.decryptString("")
                        + path
                        + Const.decodeString("")
                        + output
                );

                ScanResult scanned;
                if (output == null || output.trim().equals("")) {
                    scanned = null;
                } else {
                    scanned = BEngineLibraryHelper.parseScanResult(engineHelper, output, result);
                }

                if (scanned != null) {
                    ScanSession.setLabel(this.state, path);
                    ScanSession.getScanResults(state).add(scanned);
                }
            }
        }
    }

    /**
     * Returns an empty string when the archive cannot be read or yields no PackageInfo; exceptions
     * are printed and do not propagate.
     */
    private String resolvePackageName(final String path) {
        String packageName = "";

        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);

            if (info != null) {
                packageName = info.applicationInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    /**
     * Turns the final engine status into scan results that contain only the flagged entries.
     */
    private ArrayList<ScanResult> parseScanResults(String results) {
        ArrayList<ScanResult> outcome = new ArrayList<>();

        // Handle errors
        if (results.startsWith(RootingResult.decryptString(""))) {
            DXLog.LOGE(
                Const.decodeString(""),
                RootingResult.decryptString("")
                + results
            );

                // The first four characters are dropped, and the remainder chooses a single error
                // result of type -2 or -1.
                String res = results.substring(4);
                ScanResult result = new ScanResult();

                // change result type if status error
                if (Const.decodeString("").equals(res)) {
                    result.setType(-2);
                } else {
                    result.setType(-1);
                }

                // return result with error type
                outcome.add(result);
                return outcome;
        }

        // The last split record is never parsed, and count is the number of records parsed; four
        // pieces give three records and count "3".
        String[] records = results.split(RootingResult.decryptString(""));
        String count = Integer.toString(records.length - 1);
        int found = 0;

        // Records with fewer than four components are skipped. The package name is read from the
        // archive at each record's path.
        for (int i = 0; i < records.length - 1; i++) {
            String[] components = records[i].split(Const.decodeString(""));
            if (components.length < 4) {
                continue;
            }

            final ScanResult result = new ScanResult();
            final String packageName = resolvePackageName(components[1]);

            result.setPackageName(packageName);
            result.setTargetPath(components[1]);

            if (components[1].startsWith(RootingResult.decryptString(""))
                    || components[1].startsWith(Const.decodeString(""))) {
                result.setType(0);
            } else {
                result.setType(1);
            }

            // The fourth component sets the severity: 0 gives code 0, any value below 10 gives
            // code 1, and 10 or more gives code 2. For example, "7" gives 1 and "15" gives 2.
            // Non-numeric text throws out of execute into run's catch.
            if (Integer.parseInt(components[3]) == 0) {
                result.setResultCode(0);
            } else if (Integer.parseInt(components[3]) < 10) {
                result.setResultCode(1);
            } else {
                result.setResultCode(2);
            }

            result.setDescription(components[2]);
            result.setDescription2("");

            // Only records with a non-zero result code are kept and counted; clean entries are
            // dropped.
            if (result.getResultCode() != 0) {
                String note = Const.decodeString("")
                    + (i + 1)
                    + RootingResult.decryptString("")
                    + count
                    + Const.decodeString("")
                    + components[2]
                    + RootingResult.decryptString("")
                    + components[1]
                    + Const.decodeString("")
                    + packageName;
                outcome.add(result);
                DXLog.LOGD(
                        RootingResult.decryptString(""),
                        note
                );
                found += 1;
            }
        }

        DXLog.LOGD(
            RootingResult.decryptString(""),
            Const.decodeString("")
                + found
        );

        if (found == 0) {
            DXLog.LOGD(
                RootingResult.decryptString(""),
                Const.decodeString("")
            );
        }

        return outcome;
    }

    /**
     * Streams the installed-application list to the engine through PackageBuild. It returns -1 if
     * there is no PackageManager, -3 if the query throws, -2 if the list is null, and 0 after the
     * list is sent.
     */
    private int listInstalledPackages(final int regid) {
        PackageManager manager;
        List<ApplicationInfo> list;

        try {
            manager = context.getPackageManager();

            if (manager == null) {
                return -1;
            }

            list = context.getPackageManager().getInstalledApplications(0);
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }

        if (list == null) {
            return -2;
        }

        // The engine receives an opening call, then one call per package kept, then a closing
        // call, all under the same regid.
        BEngineJNI.PackageBuild(regid, Const.decodeString(""));

        for (int idx = 0; idx < list.size(); idx++) {
            String name = list.get(idx).packageName;

            boolean isSystem;

            // System applications are left out while includeSystemApps is 0. The decoded marker
            // appended after the path records whether the package is a system one.
            if ((list.get(idx).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                isSystem = false;
            } else {
                if (this.includeSystemApps == 0) {
                    continue;
                }

                isSystem = true;
            }

            StringBuilder builder = new StringBuilder(RootingResult.decryptString(""));
            builder.append(name);
            builder.append(',');
            builder.append(list.get(idx).sourceDir);
            builder.append(',');
            if (isSystem) {
                builder.append(Const.decodeString(""));
            } else {
                builder.append(RootingResult.decryptString(""));
            }

            try {
                String installer;
                // Below API level 30 the installer is read with getInstallerPackageName; from 30
                // on it is the initiating package from getInstallSourceInfo.
                if (Build.VERSION.SDK_INT < 30) {
                    installer = manager.getInstallerPackageName(name);
                } else {
                    installer = manager.getInstallSourceInfo(name).getInitiatingPackageName();
                }

                // Packages from filtered installers are left out
                if (installer != null && BEngineLibraryHelper.isFilteredPackage(engineHelper, installer)) {
                    continue;
                }

                // A null installer is appended as the text "null". If the lookup throws, no
                // installer is written, but the package is still sent.
                builder.append(installer);
            } catch (Exception e) {
                e.printStackTrace();
            }

            builder.append(Const.decodeString(""));
            // Requested permissions are added only when regid is 1, and a failure there is logged
            // without dropping the package.
            if (regid == 1) {
                try {
                    BEngineLibraryHelper.appendRequestedPermissionsFor(engineHelper, manager, name, builder);
                } catch (Exception e) {
                    DXLog.LOGE(
                        RootingResult.decryptString(""),
                        e.getMessage()
                    );
                }
            }

            // A package skipped by the system or installer filters above never reaches this call.
            BEngineJNI.PackageBuild(regid, builder.append(Const.decodeString("")).toString());
        }

        BEngineJNI.PackageBuild(regid, RootingResult.decryptString(""));
        return 0;
    }

    public final BEngineLibraryHelper engineHelper;
    private int includeSystemApps = 0;
    /**
     * The copy-on-write set lets callbacks be added or removed from other threads while run is
     * notifying them.
     */
    private final Set<ThreadCallback> listeners = new CopyOnWriteArraySet<ThreadCallback>();

    /**
     * The context may be null; the branches that need a PackageManager check for this first.
     */
    private Context context;
    private ScanSession state;
    /**
     * The type of input depends on the task code: a LogWriter, a String, a List, or a String
     * array.
     */
    private Object input;

}
