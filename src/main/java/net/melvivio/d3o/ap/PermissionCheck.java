/*
 * Delegates to areNotificationsEnabled and returns its answer unchanged; the class keeps no state
 * of its own.
 */
package net.melvivio.d3o.ap;

import android.content.Context;

import net.melvivio.d3o.notification.NotificationPermissionsKt;

/** Whether the app may post notifications (NotificationPermissions.areNotificationsEnabled). */
public final class PermissionCheck {
	public static boolean isGranted(Context context) {
		return NotificationPermissionsKt.areNotificationsEnabled(context);
	}

	private PermissionCheck() { }
}
