/*
 * Routes the results the service reports into the web manager's listener. callbackAction picks a
 * listener method by the action kind, callbackActionMap passes a scan's result map with its size,
 * and callbackActionStr turns progress text into a number. Each call reads the listener from the
 * manager again, so a listener set or cleared later takes effect, and nothing is delivered while
 * it is null.
 */
package net.melvivio.droidx3.proxy;

import java.util.HashMap;

import net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.manager.DroidXWebManager;

/**
 * The web manager's end of the service's callbacks: each result the service sends is handed to the manager's
 * listener by the kind of action it answers.
 */
public class DroidXRemoteCallback extends IDroidX3RemoteCallbackV2.Stub {
	public final DroidXWebManager manager;

	public DroidXRemoteCallback(DroidXWebManager manager) {
		this.manager = manager;
	}

	@Override
	public String getPackageName() {
		return DroidXWebManager.getPackageName(manager);
	}

	@Override
	public void callbackAction(int kind, int result) {
		DroidXWebManager.DroidXCallbackListenerV2 listener = DroidXWebManager.getCallbackListener(manager);
		// The log line is written before the null check, so a result is still logged when no
		// listener is set to receive it.
		DXLog.LOGD(DroidXWebManager.getEmptyString(), "callbackAction " + kind + " " + result + " after " + DroidXWebManager.getLastActionCode(manager));
		if (listener == null) {
			return;
		}
		// Kinds with no case here, such as 34, 38, 39 or 41, are dropped without a call.
		switch (kind) {
			case 32:
				listener.callbackInit(result);
				break;
			case 33:
				listener.callbackUpdate(result);
				break;
			case 35:
				listener.callbackMalware(result);
				break;
			case 36:
				listener.callbackDetailMalware(result);
				break;
			case 37:
				listener.callbackRealTimeMalware(result);
				break;
			// Kinds 40 and 42 both reach callbackRoot, yet in callbackActionStr kind 40 carries
			// engine text instead.
			case 40:
			case 42:
				listener.callbackRoot(result);
				break;
			case 43:
				listener.callbackNotificationPermissoinStatus(result);
				break;
			default:
				break;
		}
	}

	@Override
	public void callbackActionMap(int kind, int result, HashMap<String, ScanResult> resultMap) {
		DroidXWebManager.DroidXCallbackListenerV2 listener = DroidXWebManager.getCallbackListener(manager);
		// A null map is dropped, not passed as an empty one. The listener gets the map's size as
		// its count, so an empty map gives a count of 0.
		if (listener != null && resultMap != null) {
			listener.callbackMalwareResult(result, resultMap.size(), resultMap);
		}
	}

	@Override
	public void callbackActionStr(int kind, String value) {
		DroidXWebManager.DroidXCallbackListenerV2 listener = DroidXWebManager.getCallbackListener(manager);
		if (listener == null) {
			return;
		}
		if (kind == 38) {
			// "<progress><separator><file>": the progress is the leading number
			int end = 0;
			// The loop counts the leading digits only. For "75|x" it stops at '|' with end 2, and
			// for null or "abc" end stays 0.
			while (value != null && end < value.length() && Character.isDigit(value.charAt(end))) {
				end++;
			}
			// With no leading digits the progress is 0. The full, unparsed text is passed along
			// either way, so a null value reaches updateProgress as null.
			listener.updateProgress(end > 0 ? Integer.parseInt(value.substring(0, end)) : 0, value);
		} else if (kind == 40) {
			listener.measureUpdateEngine(value);
		}
	}
}
