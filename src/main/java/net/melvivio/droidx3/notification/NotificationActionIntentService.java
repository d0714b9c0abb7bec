/*
 * Handles the action sent when a notification entry is tapped, on IntentService's background
 * thread. For item actions it pulls a package name and a file path out of the action string and
 * records them with GlobalValues. Depending on the action's prefix it either opens a remove-file
 * or uninstall dialog, or tells the shared ServiceCallback directly. It then cancels that item's
 * notification and, when NotificationUtil reports it, the group notification.
 */
package net.melvivio.droidx3.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

import net.melvivio.d3o.engine.StringTable;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;
import net.melvivio.droidx3.engine.ScanResult;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.view.DialogRemoveFile;
import net.melvivio.droidx3.view.DialogUnInstall;

/**
 * Handles actions sent from malware notifications.
 */
public class NotificationActionIntentService extends IntentService {
	private static final String TAG = ServiceCallbackController.decodeString("");
	@Override
	public void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		// The result is cast to NotificationManager and is null-checked before every cancel below.
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(ServiceCallbackController.decodeString(""));

		String actionCode = intent.getAction();

		// Item actions must contain both markers. An action without them falls through to the
		// exact-match branch at the end.
		if (actionCode != null && actionCode.contains(StringTable.decodeString("")) && actionCode.contains(ServiceCallbackController.decodeString(""))) {
			int startIndex = actionCode.indexOf(StringTable.decodeString(""));
			// The package name starts three characters after the first marker's start and ends
			// just before the second marker. For example, a first marker at index 5 makes the name
			// start at index 8.
			String packageName = actionCode.substring(startIndex + 3, actionCode.indexOf(ServiceCallbackController.decodeString("")));
			// The file path runs from three characters past this marker's start to the end of the
			// action string.
			String filePath = actionCode.substring(actionCode.indexOf(StringTable.decodeString("")) + 3);

			ScanResult scanResult = new ScanResult();
			scanResult.setPackageName(packageName);
			scanResult.setTargetPath(filePath);

			DXLog.LOGD(ServiceCallbackController.decodeString(""), StringTable.decodeString("") + packageName + ServiceCallbackController.decodeString("") + filePath);
			// This prefix shows the dialog so the user confirms the removal. The else-if prefix
			// below skips the dialog and reports straight to the callback.
			if (actionCode.startsWith(StringTable.decodeString(""))) {
				// This package-name prefix marks a loose file rather than an installed app. Files
				// are stored with type 4 and apps with type 3.
				if (packageName.startsWith(ServiceCallbackController.decodeString(""))) {
					GlobalValues.setMalwareStore(scanResult, 4);
					// File remove
					try {
						Intent dialogIntent = new Intent(getApplicationContext(), DialogRemoveFile.class);
						// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
						// a service context rather than an activity.
						dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						dialogIntent.setAction(filePath);
						dialogIntent.putExtra(StringTable.decodeString(""), true);
						startActivity(dialogIntent);
					} catch (Exception e) {
						// If the dialog cannot start, the callback is still told to go on to the
						// next file, so the queue does not stall.
						DXLog.LOGE(ServiceCallbackController.decodeString(""), StringTable.decodeString(""));
						if (ServiceCallbackController.getServiceCallback() != null) {
							ServiceCallbackController.getServiceCallback().onDialogRemoveFileRemoveNextFile(true);
						}
					}
				} else {
					GlobalValues.setMalwareStore(scanResult, 3);
					// Installed App remove
					try {
						Intent dialogIntent = new Intent(getApplicationContext(), DialogUnInstall.class);
						dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						dialogIntent.setAction(packageName);
						dialogIntent.putExtra(ServiceCallbackController.decodeString(""), false);
						startActivity(dialogIntent);
					} catch (Exception e) {
						DXLog.LOGE(StringTable.decodeString(""), ServiceCallbackController.decodeString(""));

						if (ServiceCallbackController.getServiceCallback() != null) {
							ServiceCallbackController.getServiceCallback().onDialogUninstallRemoveNextAppFinished(false, null);
						}
					}
				}

				if (notificationManager != null) {
					// The item's notification id is the hash of its package name, so cancelling
					// with packageName.hashCode() removes that entry.
					notificationManager.cancel(packageName.hashCode());
				}
			} else if (actionCode.startsWith(StringTable.decodeString(""))) {
				if (packageName.startsWith(ServiceCallbackController.decodeString(""))) {
					GlobalValues.setMalwareStore(scanResult, 4);
					// File remove
					if (ServiceCallbackController.getServiceCallback() != null) {
						ServiceCallbackController.getServiceCallback().onDialogRemoveFileRemoveNextFile(true);
					}
				} else {
					GlobalValues.setMalwareStore(scanResult, 3);
					// Installed App remove
					if (ServiceCallbackController.getServiceCallback() != null) {
						ServiceCallbackController.getServiceCallback().onDialogUninstallRemoveNextAppFinished(false, null);
					}
				}

				if (notificationManager != null) {
					notificationManager.cancel(packageName.hashCode());
				}
			}

			// The group notification uses the fixed id -15584170. It is cancelled only when
			// NotificationUtil reports it for this context.
			if (NotificationUtil.IsLeftGroupNotification(getApplicationContext(), -15584170) && notificationManager != null) {
				notificationManager.cancel(-15584170);
			}
		} else if (actionCode != null && actionCode.equals(StringTable.decodeString(""))) {
			if (ServiceCallbackController.getServiceCallback() != null) {
				// An exact match of this action reports that the uninstall sequence finished,
				// passing true and this app's own package name.
				ServiceCallbackController.getServiceCallback().onDialogUninstallRemoveNextAppFinished(true, getPackageName());
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public NotificationActionIntentService() {
		// IntentService uses this name for its worker thread.
		super(StringTable.decodeString(""));
	}
}
