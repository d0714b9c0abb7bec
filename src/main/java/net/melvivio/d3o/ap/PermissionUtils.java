/*
 * Gives the same answer as PermissionCheck.isGranted, since both call areNotificationsEnabled with
 * the given context, and neither adds checks of its own.
 */
package net.melvivio.d3o.ap;

import android.content.Context;

import net.melvivio.d3o.notification.NotificationPermissionsKt;

/** Whether the app may post notifications (NotificationPermissions.areNotificationsEnabled). */
public final class PermissionUtils {
	public static boolean hasNotificationPermission(Context context) {
		return NotificationPermissionsKt.areNotificationsEnabled(context);
	}

	private PermissionUtils() { }
}
