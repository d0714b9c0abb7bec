package net.melvivio.droidx3.engine;

import java.util.List;

/** Receives the engine's results; the engine helper calls it on the main thread (init and actions on the caller's). */
public interface EngineResultObserver {
    String getPackageName();

    void startEngineAction(int action);

    void onInitializeComplete(int resultCode);

    void onProgressVirusScan(int count, int totalTargetNumber, String filePath);

    void onScanComplete(List<ScanResult> list);

    void onSingleScanComplete(ScanResult singleResult);

    void onRootingCheckComplete(List<RootingResult> result);

    void onRootingScanComplete(List<RootingResult> result);

    void onMeasureEngineUpdateFileSize(int max, int size);

    void onUpdateComplete(int result);

    void onReceiveExtraIntArrayValue(int callbackAction, String packageName, int[] loadValue);
}
