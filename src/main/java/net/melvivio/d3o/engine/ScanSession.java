/*
 * Holds the mutable state of one scan: phase, stage, progress, count, total, label, summary, and
 * lists of scan results, rooting results and names. Each setter stores its argument and returns
 * it. A fresh session reads -1 for phase and progress, 0 for stage, count and total, and null for
 * the label, summary and lists. The lists are kept by reference, so later changes to a list passed
 * in show through the getters.
 */
package net.melvivio.d3o.engine;

import java.util.ArrayList;

import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;

public class ScanSession
{
    /**
     * Set once by the constructor; no method in this class reads it.
     */
    public final BEngineLibraryHelper helper;

    private int                      phase;
    private int                      progress;
    private int                      count;
    private String                   label;
    private int                      stage;
    /**
     * Read and written through getScanResults and setScanResults, despite the field name.
     */
    private ArrayList<ScanResult> filepathsFromList;
    /**
     * Read and written through getRootingResults and setRootingResults.
     */
    private ArrayList<RootingResult> cmdsFromList;
    private String                   summary;
    private ArrayList<String>        appnames;
    private int                      total;

    public ScanSession(final BEngineLibraryHelper engineLibraryHelper) {
        helper = engineLibraryHelper;

        stage = 0;
        // Progress and phase start at -1, while stage, count and total start at 0.
        progress = -1;
        count = 0;
        label = null;
        phase = -1;
        filepathsFromList = null;
        cmdsFromList = null;
        total = 0;

        summary = null;
        appnames = null;
    }

    public int getPhase() {
        return phase;
    }

    /**
     * @return stage값을 반환
     */
    public int getStage() {
        return stage;
    }

    /**
     * Returning the stored value lets a caller set and use it in one expression; setPhase(3)
     * yields 3.
     */
    public int setPhase(final int _phase) {
        phase = _phase;

        return phase;
    }

    public int getProgress() {
        return progress;
    }

    public ArrayList<RootingResult> getRootingResults() {
        return cmdsFromList;
    }

    public ArrayList<ScanResult> setScanResults(final ArrayList<ScanResult> _filepathsFromList) {
        filepathsFromList = _filepathsFromList;
        return filepathsFromList;
    }

    public int getCount() {
        return count;
    }

    public int setTotal(final int _total) {
        total = _total;
        return total;
    }

    public int getTotal() {
        return total;
    }

    /**
     * CrashReporter dispatches an error-state session with count -1 and progress 11 when the
     * method it looks for is absent from the stack.
     */
    public int setCount(final int _count) {
        count = _count;
        return count;
    }

    public int setProgress(final int _progress) {
        progress = _progress;
        return progress;
    }

    public int setStage(final int _stage) {
        stage = _stage;
        return stage;
    }

    public String getLabel() {
        return label;
    }

    public String setLabel(final String _label) {
        label = _label;
        return label;
    }

    public ArrayList<ScanResult> getScanResults() {
        return filepathsFromList;
    }

    /**
     * Stored in appnames and read back by getNames.
     */
    public ArrayList<String> setNames(final ArrayList<String> _appnames) {
        appnames = _appnames;
        return appnames;
    }

    public ArrayList<RootingResult> setRootingResults(final ArrayList<RootingResult> _cmdsFromList) {
        cmdsFromList = _cmdsFromList;
        return cmdsFromList;
    }

    public String setSummary(final String _summary) {
        summary = _summary;

        return summary;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<String> getNames() {
        return appnames;
    }
}
