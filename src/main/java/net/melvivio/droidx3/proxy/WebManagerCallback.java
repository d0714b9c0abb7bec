/*
 * Receives result codes from DroidXWebManager's init, update, malware, root and
 * notification-permission steps, writes them into the shared StatusValues fields, and reports them
 * to EventLogger. It also chains steps: an init code from 0 to 99 starts runUpdate, other init
 * codes end the process, and every permission result starts a malware scan. Positive init and
 * update codes and negative malware and root codes are logged individually.
 */
package net.melvivio.droidx3.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;

import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.apk.SiteObject;
import net.melvivio.droidx3.apk.StatusValues;
import net.melvivio.droidx3.apk_service.R;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.d3o.notification.StringDecoder;
import net.melvivio.droidx3.manager.DroidXWebManager;

/**
 * Keeps the class name handed to runUpdate and a context used only for the reinstall toast; a null
 * context just skips the toast.
 */
public class WebManagerCallback implements DroidXWebManager.DroidXCallbackListenerV2 {
	public WebManagerCallback(String launchClassName, Context context) {
		this.updateClassName = launchClassName;
		this.context = context;
	}

	private final String logTag = "";
	private final String updateClassName;
	private final Context context;

	/**
	 * Stores the count in PreviousMalwareResult and sets NowMalwareCheck to false before any
	 * logging, so both happen whatever the count is.
	 */
	@Override
	public void callbackMalware(int malwareFoundCount) {
		DXLog.LOGD(logTag, StringDecoder.decodeString("") + malwareFoundCount);

		StatusValues.PreviousMalwareResult = malwareFoundCount;
		StatusValues.NowMalwareCheck = false;

		// Only negative counts get here: -1 and -2 are logged with a decoded suffix, and other
		// negatives as the bare int; one sendEvent follows whichever branch ran.
		if (malwareFoundCount < 0) {
			switch (malwareFoundCount) {
				case -1:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), malwareFoundCount + StringDecoder.decodeString(""));
					break;
				case -2:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), malwareFoundCount + StringDecoder.decodeString(""));
					break;
				default:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), malwareFoundCount);
					break;
			}

			EventLogger.getInstance().sendEvent(StringDecoder.decodeString(""), DroidXController.decodeText(""));
		}

		// Runs for every count, zero and positive included, logging it as a string inside a
		// Bundle.
		Bundle bundle = new Bundle();
		bundle.putString(StringDecoder.decodeString(""), String.valueOf(malwareFoundCount));
		EventLogger.getInstance().logEvent(DroidXController.decodeText(""), bundle);
	}

	/**
	 * Empty body, so detail codes change no state and log nothing.
	 */
	@Override
	public void callbackDetailMalware(int code) {
	}

	/**
	 * Uses the same negative-code logging as callbackMalware but updates no StatusValues and logs
	 * no Bundle.
	 */
	@Override
	public void callbackRealTimeMalware(int code) {
		DXLog.LOGD(logTag, StringDecoder.decodeString("") + code);

		if (code < 0) {
			switch (code) {
				case -1:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case -2:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				default:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code);
					break;
			}

			EventLogger.getInstance().sendEvent(StringDecoder.decodeString(""), DroidXController.decodeText(""));
		}
	}

	/**
	 * Returns false only when LaunchSiteExpired is set, the client list holds exactly one site,
	 * and that site's domain equals LaunchSite; otherwise true. Example: expired with one site
	 * matching LaunchSite gives false, and an empty list gives true.
	 */
	private boolean shouldSkipLaunchSite() {
		if (StatusValues.LaunchSiteExpired && ClientList.sizeOfMap() == 1) {
			Iterator it = ClientList.getAll().iterator();
			SiteObject o = (SiteObject) it.next();

			return !StatusValues.LaunchSite.equals(o.getDomain());
		}

		return true;
	}

	/**
	 * Positive codes 1, 100, 101 and 102 get a suffix, other positives the bare int, then one
	 * sendEvent; zero and negatives are not logged here.
	 */
	@Override
	public void callbackInit(int code) {
		DXLog.LOGD(logTag, StringDecoder.decodeString("") + code);
		if (code > 0) {
			switch (code) {
				case 1:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 100:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 101:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 102:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				default:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code);
					break;
			}

			EventLogger.getInstance().sendEvent(StringDecoder.decodeString(""), DroidXController.decodeText(""));
		}
		// Codes 0 to 99 start the update with the stored class name; 100 and above and every
		// negative take the else branch. Example: 1 is logged and sent, then still runs the
		// update, while 101 is logged, sent, then ends the process.
		if (0 <= code && code < 100) {
			DroidXWebManager.getInstance()
					.runUpdate(updateClassName);
		} else {
			// The process is killed after this whether or not a context exists.
			if (context != null) {
				Toast.makeText(
						context, context.getString(R.string.dx_guide_app_reinstall),
						Toast.LENGTH_SHORT)
						.show();
			}

			// process killed
			Process.killProcess(Process.myPid());
		}
	}

	/**
	 * Clears NowInitialize for every code, then logs positive codes; unlike the other handlers it
	 * never calls sendEvent.
	 */
	@Override
	public void callbackUpdate(int code) {
		DXLog.LOGD(logTag, StringDecoder.decodeString("") + code);

		StatusValues.NowInitialize = false;

		if (code > 0) {
			switch (code) {
				case 1:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 2:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 3:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 4:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 5:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 6:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 7:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case 8:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				default:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code);
					break;
			}
		}
		// Each update result overwrites the flag that shouldSkipLaunchSite reads: 4 sets it true,
		// while 0, 1, 7 or a negative code set it false.
		if (2 <= code && code <= 6) {
			StatusValues.LaunchSiteExpired = true;
		} else {
			StatusValues.LaunchSiteExpired = false;
		}
	}

	/**
	 * Stores map.size(), not malwareFoundCount, as PreviousMalwareResult; a null map throws in the
	 * log line before any state changes.
	 */
	@Override
	public void callbackMalwareResult(
			int malwareFoundCount, int nNegativeFoundCount, Map map) {
		DXLog.LOGD(logTag, StringDecoder.decodeString("") + malwareFoundCount + DroidXController.decodeText("") + nNegativeFoundCount + StringDecoder.decodeString("") + map.size());

		StatusValues.PreviousMalwareResult = map.size();
		StatusValues.NowMalwareCheck = false;
	}

	/**
	 * Follows the callbackMalware pattern for root checks, recording the code and setting
	 * NowRootingCheck to false.
	 */
	@Override
	public void callbackRoot(int code) {
		DXLog.LOGD(logTag, StringDecoder.decodeString("") + code);

		StatusValues.PreviousRootingCheckResult = code;
		StatusValues.NowRootingCheck = false;

		if (code < 0) {
			switch (code) {
				case -1:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				case -2:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code + StringDecoder.decodeString(""));
					break;
				default:
					EventLogger.getInstance().logEvent(DroidXController.decodeText(""), code);
					break;
			}

			EventLogger.getInstance().sendEvent(StringDecoder.decodeString(""), DroidXController.decodeText(""));
		}

		Bundle bundle = new Bundle();
		bundle.putString(StringDecoder.decodeString(""), String.valueOf(code));
		EventLogger.getInstance().logEvent(DroidXController.decodeText(""), bundle);
	}

	/**
	 * Starts a malware scan after logging, whatever the permission code.
	 */
	@Override
	public void callbackNotificationPermissoinStatus(int code) {
		DXLog.LOGD(logTag, DroidXController.decodeText("") + code);
		EventLogger.getInstance().logEvent(StringDecoder.decodeString(""), code + DroidXController.decodeText(""));
		DroidXWebManager.getInstance().runMalwareScan();
	}

	/**
	 * These engine hooks have empty bodies, so their file names and statuses are dropped.
	 */
	@Override
	public void measureUpdateEngine(String fileName) {

	}

	@Override
	public void updateProgress(int status, String fileName) {

	}
}
