/*
 * Turns the outcome of a finished engine operation into observer callbacks on the looper thread.
 * The outcome is held in a shared ScanReport, and the report's level code chooses the callback. A
 * failed rooting check, rooting scan, package, file or whole scan can first be rerun: the
 * GlobalValues recovery flag is cleared, assets are copied again through BEngineHelper, the engine
 * state is set idle and the same operation is started again. When a result is delivered, the
 * helper's action state is reset, and for scan and rooting results the recovery flag is set back
 * to true. The engine state is set idle at the end unless the type is -100, the level is 12 or a
 * retry was just started.
 */
package net.melvivio.d3o.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.DroidXState;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.EngineResultObserver;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineHelper;
import net.melvivio.droidx3.provide.Const;

public class EngineMessageHandler extends Handler {

	/**
	 * Helper whose assets, cached values and action state this handler resets, and whose scan
	 * methods it calls to rerun a failed operation.
	 */
	public final BEngineHelper engineHelper;
	/**
	 * Read on every message in place of msg itself. Its level selects the branch, its type carries
	 * an error code and its result lists hold what is reported, so it must be filled before the
	 * message is sent.
	 */
	public final ScanReport engineData;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Level 10 reports an update. A type of -100 is copied into the report's update result and
		// the global update result before observers are told.
		if (ScanReport.getLevel(engineData) == 10) {
			if (ScanReport.getType(engineData) == -100) {
				ScanReport.setUpdateResult(engineData, ScanReport.getType(engineData));
				GlobalValues.setUpdateResult(-100);
			}

			// Each observer gets the last update result as both size arguments, then the report's
			// update result.
			for (EngineResultObserver observer : (ArrayList<EngineResultObserver>) BEngineHelper.getObservers()) {
				observer.onMeasureEngineUpdateFileSize(
						BEngineHelper.getLastUpdateResult(),
						BEngineHelper.getLastUpdateResult()
				);
				observer.onUpdateComplete(ScanReport.getUpdateResult(engineData));
			}
			BEngineHelper.resetActionStateOf(engineHelper);
		} else if (ScanReport.getLevel(engineData) == 9) {
			// A negative type replaces the rooting results with one entry holding that code, so
			// hasRecoverableError and observers see the failure. For example, type -3 gives one
			// RootingResult of type -3, which counts as recoverable, while -1 does not.
			if (ScanReport.getType(engineData) < 0) {
				RootingResult result = new RootingResult();
				result.setType(ScanReport.getType(engineData));
				ScanReport.setRootingResults(engineData, new ArrayList<RootingResult>());
				ScanReport.getRootingResults(engineData).add(result);
			}

			// A retry happens only while the flag is still set. Because it is cleared first, a
			// rerun that reports back here with the same error takes the else branch and is
			// delivered.
			if (GlobalValues.isNeedToRecovery() && hasRecoverableError(9)) {
				GlobalValues.setNeedToRecovery(false);
				BEngineHelper.copyAssetsFor(engineHelper, BEngineHelper.getContextOf(engineHelper));
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
				engineHelper.checkRootingThread();
			} else {
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				BEngineHelper.resetActionStateOf(engineHelper);

				for (EngineResultObserver observer : (ArrayList<EngineResultObserver>) BEngineHelper.getObservers()) {
					observer.onRootingCheckComplete(ScanReport.getRootingResults(engineData));
				}

				// Re-arms the retry for the next operation.
				GlobalValues.setNeedToRecovery(true);
			}
		} else if (ScanReport.getLevel(engineData) == 11) {
			if (ScanReport.getType(engineData) < 0) {
				RootingResult result = new RootingResult();
				result.setType(ScanReport.getType(engineData));
				ScanReport.setRootingResults(engineData, new ArrayList<RootingResult>());
				ScanReport.getRootingResults(engineData).add(result);
			}

			if (GlobalValues.isNeedToRecovery() && hasRecoverableError(11)) {
				GlobalValues.setNeedToRecovery(false);
				BEngineHelper.copyAssetsFor(engineHelper, BEngineHelper.getContextOf(engineHelper));
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
				BEngineHelper.getCachedValues(engineHelper).clear();
				engineHelper.checkRootingEx();
			} else {
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				BEngineHelper.resetActionStateOf(engineHelper);

				for (EngineResultObserver observer : (ArrayList<EngineResultObserver>) BEngineHelper.getObservers()) {
					observer.onRootingScanComplete(ScanReport.getRootingResults(engineData));
				}

				GlobalValues.setNeedToRecovery(true);
			}
		} else if (ScanReport.getLevel(engineData) == 12) {
			// Level 12 is a progress tick: observers get the scanned count, total and message, and
			// no state, result or flag changes.
			for (EngineResultObserver observer : (ArrayList<EngineResultObserver>) BEngineHelper.getObservers()) {
				observer.onProgressVirusScan(
						ScanReport.getScannedCount(engineData),
						ScanReport.getTotalCount(engineData),
						ScanReport.getMessage(engineData)
				);
			}
		} else if (ScanReport.getLevel(engineData) == 13) {
			if (ScanReport.getType(engineData) < 0) {
				ScanResult result = new ScanResult();
				result.setType(ScanReport.getType(engineData));
				ScanReport.setScanResults(engineData, new ArrayList<ScanResult>());
				ScanReport.getScanResults(engineData).add(result);
			}

			ScanResult result = null;

			if (GlobalValues.isNeedToRecovery() && hasRecoverableError(13)) {
				GlobalValues.setNeedToRecovery(false);
				BEngineHelper.copyAssetsFor(engineHelper, BEngineHelper.getContextOf(engineHelper));
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
				// The report's message is passed back to scanOnePackage to rerun the same scan.
				engineHelper.scanOnePackage(ScanReport.getMessage(engineData), true);
			} else {
				// Observers receive null when there are no scan results; otherwise they receive
				// only the first entry.
				if (ScanReport.getScanResults(engineData) != null && ScanReport.getScanResults(engineData).size() != 0) {
					result = (ScanResult) ScanReport.getScanResults(engineData).get(0);
				}

				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				BEngineHelper.resetActionStateOf(engineHelper);

				GlobalValues.setNeedToRecovery(true);

				DXLog.LOGD(RootingResult.decryptString(""), Const.decodeString(""));

				for (EngineResultObserver observer : (ArrayList<EngineResultObserver>) BEngineHelper.getObservers()) {
					observer.onSingleScanComplete(result);
				}
			}
		} else if (ScanReport.getLevel(engineData) == 14) {
			if (ScanReport.getType(engineData) < 0) {
				ScanResult result = new ScanResult();
				result.setType(ScanReport.getType(engineData));
				ScanReport.setScanResults(engineData, new ArrayList<ScanResult>());
				ScanReport.getScanResults(engineData).add(result);
			}

			ScanResult result = null;

			if (GlobalValues.isNeedToRecovery() && hasRecoverableError(14)) {
				GlobalValues.setNeedToRecovery(false);
				BEngineHelper.copyAssetsFor(engineHelper, BEngineHelper.getContextOf(engineHelper));
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
				engineHelper.scanOneFile(ScanReport.getMessage(engineData));
			} else {
				BEngineHelper.resetActionStateOf(engineHelper);

				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				GlobalValues.setNeedToRecovery(true);

				if (ScanReport.getScanResults(engineData) != null && ScanReport.getScanResults(engineData).size() != 0) {
					result = (ScanResult) ScanReport.getScanResults(engineData).get(0);
				}

				for (EngineResultObserver observer : (ArrayList<EngineResultObserver>) BEngineHelper.getObservers()) {
					observer.onSingleScanComplete(result);
				}

				DXLog.LOGD(RootingResult.decryptString(""), Const.decodeString(""));
			}
		} else {
			// Levels not matched above are whole scans. As in the other branches, a negative type
			// becomes a single ScanResult error entry.
			if (ScanReport.getType(engineData) < 0) {
				ScanResult result = new ScanResult();
				result.setType(ScanReport.getType(engineData));
				ScanReport.setScanResults(engineData, new ArrayList<ScanResult>());
				ScanReport.getScanResults(engineData).add(result);
			}

			if (GlobalValues.isNeedToRecovery() && hasRecoverableError(ScanReport.getLevel(engineData))) {
				GlobalValues.setNeedToRecovery(false);
				BEngineHelper.copyAssetsFor(engineHelper, BEngineHelper.getContextOf(engineHelper));

				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				// Restart the scan that failed
				switch (ScanReport.getLevel(engineData)) {
					// Level -2 reruns the stored directory list if there is one, else the single
					// directory. With neither, or for levels other than -2, 0, 7 and 8, nothing is
					// restarted.
					case -2:
						if (ScanReport.getFolderPaths(engineData) != null) {
							engineHelper.scanDirectories(ScanReport.getFolderPaths(engineData));
						} else {
							if (ScanReport.getFolderPath(engineData) != null) {
								engineHelper.scanOneDirectory(ScanReport.getFolderPath(engineData));
							}
						}

						break;
					case 0:
						engineHelper.scanInstalledPackages(true);
						break;
					case 7:
						engineHelper.scanAllFiles();
						break;
					case 8:
						engineHelper.scanInstalledPackages(true);
						break;
				}
			} else {
				for (EngineResultObserver observer : (ArrayList<EngineResultObserver>) BEngineHelper.getObservers()) {
					observer.onScanComplete(ScanReport.getScanResults(engineData));
				}
				BEngineHelper.resetActionStateOf(engineHelper);
				DXLog.LOGD(RootingResult.decryptString(""), Const.decodeString(""));
				GlobalValues.setNeedToRecovery(true);
			}
		}

		// Skipped while a retry is pending, since the flag is then false. For example, level 13
		// with type -3 and the flag set retries, and this line does not run.
		if (ScanReport.getType(engineData) != -100 && ScanReport.getLevel(engineData) != 12
				&& GlobalValues.isNeedToRecovery()) {
			DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
		}
	}

	// True when the first result has an error type below -1 other than -100
	private boolean hasRecoverableError(int level) {
		// Levels 9 and 11 test the rooting results; every other level tests the scan results. A
		// first entry of type -5 gives true, while -1, -100, an empty list or null give false.
		if (level == 11 || level == 9) {
			return (ScanReport.getRootingResults(engineData) != null &&
					ScanReport.getRootingResults(engineData).size() > 0 &&
					((RootingResult) ScanReport.getRootingResults(engineData).get(0)).getType() < -1 &&
					((RootingResult) ScanReport.getRootingResults(engineData).get(0)).getType() != -100);
		} else {
			return (ScanReport.getScanResults(engineData) != null &&
					ScanReport.getScanResults(engineData).size() > 0 &&
					((ScanResult) ScanReport.getScanResults(engineData).get(0)).getType() < -1 &&
					((ScanResult) ScanReport.getScanResults(engineData).get(0)).getType() != -100);
		}
	}

	/**
	 * Messages are handled on this looper's thread, so every observer callback runs there.
	 */
	public EngineMessageHandler(BEngineHelper engineHelper, Looper looper, ScanReport data) {
		super(looper);
		this.engineHelper = engineHelper;
		this.engineData = data;
	}
}
