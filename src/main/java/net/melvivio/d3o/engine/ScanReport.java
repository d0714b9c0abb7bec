/*
 * Mutable record of one scan's outcome, created around a BEngineHelper and filled in field by
 * field. It holds total and scanned counts, a level, an update result, a type code, a message, one
 * folder path, and lists of scan results, rooting results and folder paths. Each field can be
 * reached through a static accessor that takes the report as its first argument, or through a
 * matching instance method. The static setters return the value just stored.
 */
package net.melvivio.d3o.engine;

import java.util.ArrayList;

import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;

public class ScanReport {

    public final BEngineHelper helper;

    /**
     * totalCount and scannedCount are set independently; nothing keeps scannedCount at or below
     * totalCount.
     */
    private int totalCount;
    private int level;
    private int updateResult;
    private int type;
    private int scannedCount;

    /**
     * Lists stay null until a setter supplies one. The setters store the caller's list itself, so
     * later changes by the caller show through the report.
     */
    private ArrayList<ScanResult> scanResults;
    private ArrayList<RootingResult> rootingResults;
    private ArrayList<String> folderPaths;

    private String message;
    /**
     * folderPath is a single path kept apart from folderPaths; setting one leaves the other
     * unchanged.
     */
    private String folderPath;

    /**
     * Counters start at 0, level and updateResult at -1, and all lists and strings at null.
     * Readers must treat null as not set and -1 as no level or result yet.
     */
    public ScanReport(BEngineHelper helper) {
        this.helper = helper;
        this.totalCount = 0;
        this.level = -1;
        this.updateResult = -1;
        this.scanResults = null;
        this.rootingResults = null;
        this.type = 0;
        this.scannedCount = 0;
        this.message = null;
        this.folderPath = null;
        this.folderPaths = null;
    }

    /**
     * The static accessors dereference the report argument, so a null report throws
     * NullPointerException.
     */
    public static int getUpdateResult(ScanReport scanReport) {
        return scanReport.updateResult;
    }

    public static int setType(ScanReport scanReport, int type) {
        scanReport.type = type;
        return scanReport.type;
    }

    /**
     * Raw ArrayList return type: the caller gets no element type, though the field holds Strings.
     */
    public static ArrayList getFolderPaths(ScanReport scanReport) {
        return scanReport.folderPaths;
    }

    public static ArrayList setFolderPaths(ScanReport scanReport, ArrayList paths) {
        scanReport.folderPaths = paths;
        return scanReport.folderPaths;
    }

    public static int getTotalCount(ScanReport scanReport) {
        return scanReport.totalCount;
    }

    /**
     * The crash handlers store 9 or 11 here; any int is accepted.
     */
    public static int setLevel(ScanReport scanReport, int level) {
        scanReport.level = level;
        return scanReport.level;
    }

    public static int getScannedCount(ScanReport scanReport) {
        return scanReport.scannedCount;
    }

    public static int setUpdateResult(ScanReport scanReport, int result) {
        scanReport.updateResult = result;
        return scanReport.updateResult;
    }

    public static int getLevel(ScanReport scanReport) {
        return scanReport.level;
    }

    /**
     * Storing a raw ArrayList in the typed field is unchecked, so a list with the wrong element
     * type fails only when an element is read as RootingResult.
     */
    public static ArrayList setRootingResults(ScanReport scanReport, ArrayList rootingResults) {
        scanReport.rootingResults = rootingResults;
        return scanReport.rootingResults;
    }

    public static String setMessage(ScanReport scanReport, String message) {
        scanReport.message = message;
        return scanReport.message;
    }

    public static int setTotalCount(ScanReport scanReport, int count) {
        scanReport.totalCount = count;
        return scanReport.totalCount;
    }

    public static String getFolderPath(ScanReport scanReport) {
        return scanReport.folderPath;
    }

    public static ArrayList getScanResults(ScanReport scanReport) {
        return scanReport.scanResults;
    }

    public static int getType(ScanReport scanReport) {
        return scanReport.type;
    }

    public static int setScannedCount(ScanReport scanReport, int count) {
        scanReport.scannedCount = count;
        return scanReport.scannedCount;
    }

    public static String getMessage(ScanReport scanReport) {
        return scanReport.message;
    }

    public static ArrayList getRootingResults(ScanReport scanReport) {
        return scanReport.rootingResults;
    }

    public static ArrayList setScanResults(ScanReport scanReport, ArrayList results) {
        scanReport.scanResults = results;
        return scanReport.scanResults;
    }

    public static String setFolderPath(ScanReport scanReport, String path) {
        scanReport.folderPath = path;
        return scanReport.folderPath;
    }

    // ScanThread2 calls the accessors on the report itself
    public int getLevel() { return level; }
    /**
     * The instance setters return void, unlike the static ones, but write the same fields, so both
     * styles can be mixed on one report.
     */
    public void setLevel(int level) { this.level = level; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int count) { this.totalCount = count; }
    public void setScannedCount(int count) { this.scannedCount = count; }
    public void setUpdateResult(int result) { this.updateResult = result; }
    public void setMessage(String message) { this.message = message; }
    public void setFolderPath(String path) { this.folderPath = path; }
    public void setFolderPaths(ArrayList paths) { this.folderPaths = paths; }
    public ArrayList getScanResults() { return scanResults; }
    public void setScanResults(ArrayList results) { this.scanResults = results; }
    public ArrayList getRootingResults() { return rootingResults; }
    public void setRootingResults(ArrayList results) { this.rootingResults = results; }
}
