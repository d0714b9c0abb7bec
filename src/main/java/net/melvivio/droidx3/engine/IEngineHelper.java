/*
 * Declares the engine's operations as the service drives them: observers are registered and
 * removed, then scans, updates and rooting checks are started, and results come back through
 * EngineResultObserver. Most operations come in two overloads, one also taking a package name.
 * Several starters return a boolean, while single-file and single-package scans return nothing.
 */
package net.melvivio.droidx3.engine;

import android.content.Context;

import java.util.ArrayList;

/** The scan engine as the service drives it. */
public interface IEngineHelper {
    /**
     * Takes a Context with the observer, so registering needs one.
     */
    void registerObserver(Context context, EngineResultObserver observer);

    void removeObserver(EngineResultObserver observer);

    /**
     * Lets a caller drop an observer by name without holding the observer object.
     */
    void removeObserver(String observerName);

    /**
     * Its three parameters match EngineResultObserver.onReceiveExtraIntArrayValue one to one.
     */
    void passExtraIntArrayValueToObserver(int callbackAction, String packageName, int[] arrayValue);

    boolean updateEngine();

    boolean updateEngine(String packageName);

    void scanOneFile(String filePath);

    void scanOneFile(String packageName, String filePath);

    boolean scanAllFiles();

    boolean scanAllFiles(String packageName);

    /**
     * The allowSystem flag is passed with every single-package request.
     */
    void scanOnePackage(String packageName, boolean allowSystem);

    void scanOnePackage(String packageName, String filePath, boolean allowSystem);

    boolean scanInstalledPackages(boolean scanSystemPackages);

    boolean scanInstalledPackages(String packageName, boolean scanSystemPackages);

    boolean scanDirectories(ArrayList<String> directories);

    boolean scanDirectories(String packageName, ArrayList<String> pathList);

    boolean scanOneDirectory(String directory);

    boolean scanOneDirectory(String packageName, String scanDirectory);

    boolean checkRooting();

    boolean checkRooting(String packageName);

    boolean checkRootingEx();

    boolean checkRootingEx(String packageName);

    String getCurrentLocalPatternVersion();

    String getCurrentServerPatternVersion();

    boolean actionStop();

    int getStateCurrentRunningAction();
}
