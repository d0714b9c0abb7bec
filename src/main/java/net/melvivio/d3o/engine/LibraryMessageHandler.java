/*
 * Delivers the outcome of an engine operation to the single observer of a BEngineLibraryHelper on
 * the looper thread. The outcome is held in a shared ScanSession: its progress code picks the
 * branch, and its count carries a negative error code that is turned into a one-entry result list.
 * A result whose first entry has type -2 is rerun after assets are copied again, using the
 * GlobalValues recovery flag, which is cleared before the rerun and set back to true when a scan
 * or rooting result is delivered. With no observer, nothing is reported or rerun, and only the
 * engine state may be set idle.
 */
package net.melvivio.d3o.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.DroidXState;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.RootingResult;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.engine.bengine.BEngineLibraryHelper;
import net.melvivio.droidx3.provide.Const;

public class LibraryMessageHandler extends Handler {

	/**
	 * Supplies the observer, context, id-name map and the scan methods used for reruns.
	 */
	public final BEngineLibraryHelper libraryHelper;
	/**
	 * Read in place of msg: progress selects the branch, count holds the type or error code, and
	 * total, stage and label feed progress reports and single-item reruns.
	 */
	public final ScanSession session;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Without an observer the message is dropped, but the engine state still goes idle under
		// the same rule as at the end of this method.
		if (BEngineLibraryHelper.getObserver(libraryHelper) == null) {
			if (!((ScanSession.getCount(session) == -100) || (ScanSession.getProgress(session) == 12))
					&& GlobalValues.isNeedToRecovery()) {
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
			}
			return;
		}

		if (ScanSession.getProgress(session) == 10) {
			// A count of -100 is stored as the phase and as the global update result, and only
			// onUpdateComplete is called. Any other count also reports the true code as both size
			// arguments and sets the state idle.
			if (ScanSession.getCount(session) == -100) {
				ScanSession.setPhase(session, ScanSession.getCount(session));
				GlobalValues.setUpdateResult(-100);

				BEngineLibraryHelper.getObserver(libraryHelper).onUpdateComplete(ScanSession.getPhase(session));
			} else {
				BEngineLibraryHelper.getObserver(libraryHelper).onMeasureEngineUpdateFileSize(
						BEngineLibraryHelper.getTrueCode(libraryHelper),
						BEngineLibraryHelper.getTrueCode(libraryHelper)
				);

				BEngineLibraryHelper.getObserver(libraryHelper).onUpdateComplete(ScanSession.getPhase(session));

				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
			}
		} else if (ScanSession.getProgress(session) == 9) {
			// A negative count becomes a single RootingResult of that type so hasStopResult can
			// see it; for example, -2 leads to a rerun while -3 is reported directly.
			if (ScanSession.getCount(session) < 0) {
				RootingResult r = new RootingResult();
				r.setType(ScanSession.getCount(session));
				ScanSession.setRootingResults(session, new ArrayList<RootingResult>());
				ScanSession.getRootingResults(session).add(r);
			}

			// Clearing the flag first means a second -2 from the rerun, if it reports back here,
			// is delivered rather than retried.
			if (GlobalValues.isNeedToRecovery() && hasStopResult(9)) {
				GlobalValues.setNeedToRecovery(false);
				BEngineLibraryHelper.copyAssetsFor(libraryHelper, BEngineLibraryHelper.getContext(libraryHelper));
				libraryHelper.checkRootingThread();
			} else {
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				BEngineLibraryHelper.getObserver(libraryHelper).onRootingCheckComplete(ScanSession.getRootingResults(session));

				GlobalValues.setNeedToRecovery(true);
			}
		} else if (ScanSession.getProgress(session) == 11) {
			if (ScanSession.getCount(session) < 0) {
				RootingResult r = new RootingResult();
				r.setType(ScanSession.getCount(session));
				ScanSession.setRootingResults(session, new ArrayList<RootingResult>());
				ScanSession.getRootingResults(session).add(r);
			}

			if (GlobalValues.isNeedToRecovery() && hasStopResult(11)) {
				GlobalValues.setNeedToRecovery(false);
				BEngineLibraryHelper.copyAssetsFor(libraryHelper, BEngineLibraryHelper.getContext(libraryHelper));
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
				// Empties the id-name map before the rooting scan is rerun.
				BEngineLibraryHelper.getIdNameMap(libraryHelper).clear();
				libraryHelper.checkRootingEx();
			} else {
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				BEngineLibraryHelper.getObserver(libraryHelper).onRootingScanComplete(ScanSession.getRootingResults(session));

				GlobalValues.setNeedToRecovery(true);
			}
		} else if (ScanSession.getProgress(session) == 12) {
			// Progress ticks pass total, stage and label, and change no state or flag.
			BEngineLibraryHelper.getObserver(libraryHelper).onProgressVirusScan(
					ScanSession.getTotal(session),
					ScanSession.getStage(session),
					ScanSession.getLabel(session)
			);
		} else if (ScanSession.getProgress(session) == 13) {
			if (ScanSession.getCount(session) < 0) {
				ScanResult r = new ScanResult();
				r.setType(ScanSession.getCount(session));
				ScanSession.setScanResults(session, new ArrayList<ScanResult>());
				ScanSession.getScanResults(session).add(r);
			}

			ScanResult r = null;

			if (GlobalValues.isNeedToRecovery() && hasStopResult(13)) {
				GlobalValues.setNeedToRecovery(false);
				BEngineLibraryHelper.copyAssetsFor(libraryHelper, BEngineLibraryHelper.getContext(libraryHelper));
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
				// The session label is passed back to scanOnePackage to rerun the same scan.
				libraryHelper.scanOnePackage(ScanSession.getLabel(session), true);
			} else {
				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				// The observer gets null when there are no scan results, otherwise the first one.
				if (ScanSession.getScanResults(session) != null && ScanSession.getScanResults(session).size() != 0) {
					r = (ScanResult) ScanSession.getScanResults(session).get(0);
				}

				GlobalValues.setNeedToRecovery(true);


				DXLog.LOGD(RootingResult.decryptString(""), Const.decodeString(""));

				BEngineLibraryHelper.getObserver(libraryHelper).onSingleScanComplete(r);
			}
		} else if (ScanSession.getProgress(session) == 14) {
			if (ScanSession.getCount(session) < 0) {
				ScanResult r = new ScanResult();
				r.setType(ScanSession.getCount(session));
				ScanSession.setScanResults(session, new ArrayList<ScanResult>());
				ScanSession.getScanResults(session).add(r);
			}

			ScanResult r = null;

			if (GlobalValues.isNeedToRecovery() && hasStopResult(14)) {
				GlobalValues.setNeedToRecovery(false);

				BEngineLibraryHelper.copyAssetsFor(libraryHelper, BEngineLibraryHelper.getContext(libraryHelper));

				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				libraryHelper.scanOneFile(ScanSession.getLabel(session));
			} else {

				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);

				GlobalValues.setNeedToRecovery(true);

				if (ScanSession.getScanResults(session) != null && ScanSession.getScanResults(session).size() != 0) {
					r = (ScanResult) ScanSession.getScanResults(session).get(0);
				}

				BEngineLibraryHelper.getObserver(libraryHelper).onSingleScanComplete(r);

				DXLog.LOGD(RootingResult.decryptString(""), Const.decodeString(""));
			}
		} else {
			// Remaining progress codes are whole scans; the switch below decides which of them are
			// restarted.
			if (ScanSession.getCount(session) < 0) {
				ScanResult r = new ScanResult();
				r.setType(ScanSession.getCount(session));
				ScanSession.setScanResults(session, new ArrayList<ScanResult>());
				ScanSession.getScanResults(session).add(r);
			}

			if (GlobalValues.isNeedToRecovery() && hasStopResult(ScanSession.getProgress(session))) {
				GlobalValues.setNeedToRecovery(false);
				BEngineLibraryHelper.copyAssetsFor(libraryHelper, BEngineLibraryHelper.getContext(libraryHelper));

				DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
				// Restart the scan that failed
				switch (ScanSession.getProgress(session)) {
					// Code -2 reruns the stored name list if present, else the single summary
					// path. Codes 0 and 8 rescan installed packages, 7 rescans all files, and any
					// other code restarts nothing.
					case -2:
						if (ScanSession.getNames(session) != null) {
							libraryHelper.scanDirectories(ScanSession.getNames(session));
						} else {
							if (ScanSession.getSummary(session) != null) {
								libraryHelper.scanOneDirectory(ScanSession.getSummary(session));
							}
						}
						break;
					case 0:
						libraryHelper.scanInstalledPackages(true);
						break;
					case 7:
						libraryHelper.scanAllFiles();
						break;
					case 8:
						libraryHelper.scanInstalledPackages(true);
						break;
				}
			} else {
				BEngineLibraryHelper.getObserver(libraryHelper).onScanComplete(ScanSession.getScanResults(session));

				DXLog.LOGD(RootingResult.decryptString(""), Const.decodeString(""));
				GlobalValues.setNeedToRecovery(true);
			}
		}

		// Sets idle unless the count is -100, this is a progress tick, or a rerun has just cleared
		// the recovery flag.
		if (!((ScanSession.getCount(session) == -100) || (ScanSession.getProgress(session) == 12))
				&& GlobalValues.isNeedToRecovery()) {
			DroidXState.SetEngineState(DroidXState.EngineState.ENGINE_STATE_IDLE);
		}
	}

	// True when the first result has type -2
	private boolean hasStopResult(int type) {
		// Codes 9 and 11 test the rooting results and all other codes test the scan results; a
		// null or empty list gives false.
		if (type == 11 || type == 9) {
			return (ScanSession.getRootingResults(session) != null
					&& ScanSession.getRootingResults(session).size() > 0
					&& ((RootingResult) ScanSession.getRootingResults(session).get(0)).getType() == -2);
		} else {
			return (ScanSession.getScanResults(session) != null
					&& ScanSession.getScanResults(session).size() > 0
					&& ((ScanResult) ScanSession.getScanResults(session).get(0)).getType() == -2);
		}
	}


	/**
	 * Callbacks run on the given looper's thread.
	 */
	public LibraryMessageHandler(BEngineLibraryHelper libraryHelper, Looper looper, ScanSession session) {
		super(looper);
		this.libraryHelper = libraryHelper;
		this.session = session;
	}
}
