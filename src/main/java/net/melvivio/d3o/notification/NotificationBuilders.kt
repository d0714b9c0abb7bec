/*
 * Chooses a Notification.Builder constructor by Android version, and checks whether a package is
 * installed.
 */
package net.melvivio.d3o.notification

import android.app.Notification
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

fun createNotificationBuilder(
    context: Context,
    channelId: String,
): Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        /**
         * The channel-aware constructor exists only from API 26; on older versions channelId is
         * not used.
         */
        Notification.Builder(context, channelId)
    else
        Notification.Builder(context)

fun isPackageMissing(manager: PackageManager, packageName: String): Boolean {
    return try {
        // Throws NameNotFoundException when the package is absent, which makes the result true.
        manager.getPackageInfo(packageName, 0)
        false
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }
}
