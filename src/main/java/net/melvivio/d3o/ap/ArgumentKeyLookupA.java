/*
 * Each notification method passes its arguments unchanged to NotificationHelper.INSTANCE and
 * returns whatever the helper returns, keeping no state. DetailArgsCompanion uses lookup for the
 * key of the detail screen's Bundle argument.
 */
package net.melvivio.d3o.ap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.melvivio.d3o.notification.NotificationHelper;
import net.melvivio.d3o.notification.NotificationInfo;
import net.melvivio.droidx3.PENDING_DEST_TYPE;
import net.melvivio.droidx3.engine.ScanResult;

/**
 * Stands where the code hid its strings: hands the given text back as it is and decodes nothing.
 * Also the service's entry to d3o.notification.NotificationHelper, which builds and posts the notifications.
 */
public final class ArgumentKeyLookupA {
	public static String lookup(Object text) {
		return (String) text;
	}

	public static void showScanNotification(Context context, int viewerType, boolean isRemovalMode) {
		NotificationHelper.INSTANCE.showScanNotification(context, viewerType, isRemovalMode);
	}

	public static void showSingleScanNotification(Context context, int viewerType, boolean isRemovalMode, ScanResult scanResult) {
		// Takes the result apart into package name and target path. The package name can be null
		// for a file result, since AppInfoUtils checks for that, and it is passed on as it is. A
		// null scanResult throws here.
		NotificationHelper.INSTANCE.showRealtimeNotification(context, viewerType, isRemovalMode,
				scanResult.getPackageName(), scanResult.getTargetPath());
	}

	/**
	 * type picks which kind of component the PendingIntent starts (activity, service or
	 * broadcast), and requestCode and flag reach the helper as given.
	 */
	public static PendingIntent createPendingIntent(Context context, PENDING_DEST_TYPE type, int requestCode, Intent intent, int flag) {
		return NotificationHelper.INSTANCE.getPendingIntent(context, type, requestCode, intent, flag);
	}

	public static Notification buildNotification(Notification.Builder builder, NotificationManager manager, NotificationInfo info) {
		return NotificationHelper.INSTANCE.buildNotification(builder, manager, info);
	}

	private ArgumentKeyLookupA() { }
}
