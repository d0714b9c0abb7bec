package net.melvivio.d3o.engine;

import java.util.ArrayList;

import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;

public class ScanReport {

    public final BEngineHelper helper;

    private int code;
    private int level;
    private int retryCount;
    private int type;
    private int status;

    private ArrayList<ScanResult> scanResults;
    private ArrayList<RootingResult> rootingResults;
    private ArrayList<String> resultNames;

    private String message;
    private String details;

    public ScanReport(BEngineHelper helper) {
        this.helper = helper;
        this.code = 0;
        this.level = -1;
        this.retryCount = -1;
        this.scanResults = null;
        this.rootingResults = null;
        this.type = 0;
        this.status = 0;
        this.message = null;
        this.details = null;
        this.resultNames = null;
    }

    public static int getRetryCount(ScanReport scanReport) {
        return scanReport.retryCount;
    }

    public static int setType(ScanReport scanReport, int type) {
        scanReport.type = type;
        return scanReport.type;
    }

    public static ArrayList getResultNames(ScanReport scanReport) {
        return scanReport.resultNames;
    }

    public static ArrayList setResultNames(ScanReport scanReport, ArrayList names) {
        scanReport.resultNames = names;
        return scanReport.resultNames;
    }

    public static int getCode(ScanReport scanReport) {
        return scanReport.code;
    }

    public static int setLevel(ScanReport scanReport, int level) {
        scanReport.level = level;
        return scanReport.level;
    }

    public static int getStatus(ScanReport scanReport) {
        return scanReport.status;
    }

    public static int setRetryCount(ScanReport scanReport, int count) {
        scanReport.retryCount = count;
        return scanReport.retryCount;
    }

    public static int getLevel(ScanReport scanReport) {
        return scanReport.level;
    }

    public static ArrayList setRootingResults(ScanReport scanReport, ArrayList rootingResults) {
        scanReport.rootingResults = rootingResults;
        return scanReport.rootingResults;
    }

    public static String setMessage(ScanReport scanReport, String message) {
        scanReport.message = message;
        return scanReport.message;
    }

    public static int setCode(ScanReport scanReport, int code) {
        scanReport.code = code;
        return scanReport.code;
    }

    public static String getDetails(ScanReport scanReport) {
        return scanReport.details;
    }

    public static ArrayList getScanResults(ScanReport scanReport) {
        return scanReport.scanResults;
    }

    public static int getType(ScanReport scanReport) {
        return scanReport.type;
    }

    public static int setStatus(ScanReport scanReport, int status) {
        scanReport.status = status;
        return scanReport.status;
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

    public static String setDetails(ScanReport scanReport, String details) {
        scanReport.details = details;
        return scanReport.details;
    }

    // ScanThread2 calls the accessors on the report itself
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public void setStatus(int status) { this.status = status; }
    public void setRetryCount(int count) { this.retryCount = count; }
    public void setMessage(String message) { this.message = message; }
    public void setDetails(String details) { this.details = details; }
    public void setResultNames(ArrayList names) { this.resultNames = names; }
    public ArrayList getScanResults() { return scanResults; }
    public void setScanResults(ArrayList results) { this.scanResults = results; }
    public ArrayList getRootingResults() { return rootingResults; }
    public void setRootingResults(ArrayList results) { this.rootingResults = results; }
}
