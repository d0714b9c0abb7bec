/*
 * Posts two kinds of result notifications: one scan notification for this app and one realtime
 * notification per scanned package. Each show method looks up strings and an icon by resource
 * name. It then builds an activity Intent for ScanResultNotificationActivity and a dismissal
 * broadcast for NotificationDeleteReceiver, wraps both through getPendingIntent, and passes
 * everything to NotificationUtil.GetNotification before posting. Any Throwable in either path is
 * caught and logged, so a failed lookup means no notification instead of a crash.
 * buildNotification is a separate route that registers a channel and fills a caller-supplied
 * builder from a NotificationInfo.
 */
package net.melvivio.d3o.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import net.melvivio.droidx3.PENDING_DEST_TYPE
import net.melvivio.droidx3.activity.ScanResultNotificationActivity
import net.melvivio.droidx3.apk.receiver.DeleteNotificationType
import net.melvivio.droidx3.apk.receiver.NotificationDeleteReceiver
import net.melvivio.droidx3.common.Constants
import net.melvivio.droidx3.common.DXLog
import net.melvivio.droidx3.notification.NotificationUtil

/**
 * Holds no state; every value is computed from the Context and arguments on each call.
 */
object NotificationHelper {
    /**
     * viewerType picks the strings and the scan-type extra; any unlisted type still posts a
     * notification, with empty text and a bare Intent.
     */
    fun showScanNotification(context: Context, viewerType: Int, isRemovalMode: Boolean) {
        try {
            val pkgName = context.packageName
            val res = context.resources

            // The ID comes from this app's own package name, so each call replaces the previous
            // scan notification; the +1 keeps it apart from a realtime notification for this same
            // package, which uses the bare hash, and Int overflow simply wraps.
            val userRemovalNotificationId = pkgName.hashCode() + 1

            // getIdentifier returns 0 when the name is not found, and that 0 is passed on as the
            // small icon.
            val iconId = res.getIdentifier(
                Constants.DX_NOTIFICATION_ICON_W_RES_ID,
                NotificationInfo.decode(""),
                pkgName)

            // The large icon is this app's own icon, whereas the realtime path shows the scanned
            // package's icon.
            var largeIcon = NotificationUtil.GetLargeIcon(context.packageManager, pkgName)

            val pendingflag: Int

            // SDK_INT above R means Android 12 or later, where a PendingIntent must declare
            // mutability; FLAG_UPDATE_CURRENT makes a repost refresh the extras of the existing
            // PendingIntent, which reposts match because the request code and action stay the
            // same.
            pendingflag = when {
                Build.VERSION.SDK_INT > Build.VERSION_CODES.R -> {
                    PendingIntent.FLAG_UPDATE_CURRENT or
                            PendingIntent.FLAG_IMMUTABLE
                }
                else -> {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            }

            val (strings, activityIntent) = when (viewerType) {
                // In each branch the first and third strings come from the same resource name, so
                // title and ticker match, e.g. type 17 uses NOTIFICATION_TICKER_NAME for both.
                17 -> {
                    val strings = Triple(
                        getStringResource(res, pkgName,
                                    Constants.NOTIFICATION_TICKER_NAME),
                        getStringResource(res, pkgName,
                                    Constants.NOTIFICATION_CONTENT_APP_TEXT_NAME),
                        getStringResource(res, pkgName,
                                    Constants.NOTIFICATION_TICKER_NAME))

                    strings to buildActivityIntent(
                        context, pkgName,
                        ScanResultNotificationActivity::class.java,
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK,
                        isRemovalMode
                    ).apply {
                        // Type 17 is the only branch that sets this scan-type extra to true; 18
                        // and 19 set it false.
                        putExtra(Constants.DX_MALWARE_PACKAGESCAN_TYPE, true)
                    }
                }
                18 -> {
                    val strings = Triple(
                        getStringResource(res, pkgName,
                                    Constants.NOTIFICATION_TICKER_NAME2),
                        getStringResource(res, pkgName,
                                    Constants.REALTIME_NOTIFICATION_CONTENT_FILE_TEXT_NAME),
                        getStringResource(res, pkgName,
                                    Constants.NOTIFICATION_TICKER_NAME2))

                    strings to buildActivityIntent(
                        context, pkgName,
                        ScanResultNotificationActivity::class.java,
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK,
                        isRemovalMode
                    ).apply {
                        putExtra(Constants.DX_MALWARE_PACKAGESCAN_TYPE, false)
                    }
                }
                // Differs from type 18 only in its title and ticker resource; the explicit
                // nullable type matches what getStringResource declares.
                19 -> {
                    val strings: Triple<String?, String?, String?> = Triple(
                                    getStringResource(res, pkgName,
                                                Constants.REALTIME_NOTIFICATION_FILE_TICKER_NAME),
                                    getStringResource(res, pkgName,
                                                Constants.REALTIME_NOTIFICATION_CONTENT_FILE_TEXT_NAME),
                                    getStringResource(res, pkgName,
                                                Constants.REALTIME_NOTIFICATION_FILE_TICKER_NAME)
                        )
                    strings to buildActivityIntent(
                        context, pkgName,
                        ScanResultNotificationActivity::class.java,
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK,
                        isRemovalMode
                    ).apply {
                        putExtra(Constants.DX_MALWARE_PACKAGESCAN_TYPE, false)
                    }
                }
                else -> {
                    // The fallback Intent has no component or extras, yet a notification is still
                    // built and posted with empty strings.
                    Triple("", "", "") to Intent()
                }
            }

            // getStringResource already turns a missing resource into "", so the elvis only covers
            // its nullable return type.
            val contentTitle = strings.first ?: ""
            val contentText = strings.second ?: ""
            val tickerText = strings.third ?: ""

            // Request code 0 is shared with the dismissal PendingIntent below; the two do not
            // clash because they target different kinds (activity vs broadcast).
            val pendingActivityIntent = getPendingIntent(
                context,
                PENDING_DEST_TYPE.ACTIVITY,
                0,
                activityIntent,
                pendingflag
            )

            // Broadcast sent to NotificationDeleteReceiver when the notification is dismissed
            val dismissIntent = Intent(context, NotificationDeleteReceiver::class.java).apply {
                // The delete type travels as its ordinal, not as the enum, next to the viewer type
                // and removal mode; all keys come from NotificationInfo.decode.
                putExtra(NotificationInfo.decode(""), DeleteNotificationType.SCAN.ordinal)
                putExtra(NotificationInfo.decode(""), viewerType)
                putExtra(NotificationInfo.decode(""), isRemovalMode)
            }
            val pendingDeleteIntent = getPendingIntent(
                context,
                PENDING_DEST_TYPE.BROADCAST,
                0,
                dismissIntent,
                pendingflag
            )

            // If the returned service is not a NotificationManager the cast throws, and the catch
            // below absorbs it.
            val notificationManager = context.getSystemService(
                NotificationInfo.decode("")
            ) as NotificationManager

            // Uses the result channel and the scan group key; the trailing boolean is false here
            // and true in the realtime path.
            val notification = NotificationUtil.GetNotification(
                context,
                Constants.DX_NOTIFICATION_RESULT_CHANNEL_ID, largeIcon,
                tickerText, contentTitle, contentText,
                iconId, false,
                Constants.DX_SCAN_NOTIFICATION_GROUP_KEY,
                null, null,
                pendingActivityIntent, pendingDeleteIntent, false)

            // This assignment replaces whatever flags GetNotification set: below TIRAMISU the
            // notification carries FLAG_NO_CLEAR, and from TIRAMISU on it is marked
            // FLAG_ONGOING_EVENT instead.
            notification.flags = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                Notification.FLAG_NO_CLEAR else Notification.FLAG_ONGOING_EVENT

            notificationManager.notify(userRemovalNotificationId, notification)

        } catch (ex: Throwable) {
            // Catching Throwable also covers Errors; a null ex.message is appended as the text
            // "null".
            DXLog.LOGE(NotificationInfo.decode(""), NotificationInfo.decode("").plus(ex.message))
        }
    }

    /**
     * Shows one notification per scanned package: the notification ID and both request codes come
     * from packageName, and filePath only travels to the dismissal receiver.
     */
    fun showRealtimeNotification(context: Context, viewerType: Int,
                                 isRemovalMode: Boolean, packageName: String, filePath: String) {
        val res = context.resources
        try {
            // The same package always maps to the same ID, so a new detection replaces its earlier
            // notification; two packages with equal hashes would also replace each other.
            val realtimeNotificationId = packageName.hashCode()

            val iconId = res.getIdentifier(
                Constants.DX_NOTIFICATION_ICON_W_RES_ID,
                NotificationInfo.decode(""),
                context.packageName)

            // FLAG_ONE_SHOT lets each PendingIntent fire only once; without FLAG_UPDATE_CURRENT, a
            // repost for a package whose earlier PendingIntent is still unsent gets that existing
            // one with its original extras.
            val pendingFlag = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)  {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
            } else {
                PendingIntent.FLAG_ONE_SHOT
            }

            // Only type 64 fills in real content; the outer Triple is destructured into the
            // strings, the large icon and the activity Intent.
            val (strings, largeIcon, activityIntent) =
                if (viewerType == 64) {
                    // The ticker is the scanned app's label; if that package is not installed,
                    // getApplicationInfo throws and nothing is posted.
                    Triple(
                        Triple(
                            getStringResourceForContext(res,
                                            context, Constants.REALTIME_NOTIFICATION_APP_TICKER_NAME),
                            getStringResourceForContext(res,
                                        context, Constants.REALTIME_NOTIFICATION_CONTENT_APP_TEXT_NAME),
                            getAppLabel(context, packageName),
                        ),
                        NotificationUtil.GetLargeIcon(context.packageManager, packageName),
                        buildActivityIntent(context, packageName,
                            ScanResultNotificationActivity::class.java,
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
                            isRemovalMode
                        ).apply {
                            // Unlike the scan path, these flags leave out
                            // FLAG_ACTIVITY_CLEAR_TASK, and the Intent carries DX_INVOKE instead
                            // of the scan-type extra.
                            putExtra(Constants.DX_INVOKE, Constants.DX_INVOKE_ALL)
                        }
                    )
            } else {
                // The null large icon is passed straight on to GetNotification.
                Triple(Triple("", "", ""), null, Intent())
            }

            val contentTitle = strings.first ?: ""
            val contentText = strings.second ?: ""
            val tickerText = strings.third ?: ""

            // The package-hash request code, together with the package name set as the action,
            // gives each package its own PendingIntent.
            val pendingActivityIntent = getPendingIntent(
                context,
                PENDING_DEST_TYPE.ACTIVITY,
                realtimeNotificationId,
                activityIntent,
                pendingFlag
            )

            // Broadcast sent to NotificationDeleteReceiver when the notification is dismissed
            val dismissIntent = Intent(context, NotificationDeleteReceiver::class.java).apply {
                // On top of the scan-path keys, this dismissal also carries the package name and
                // the file path.
                putExtra(NotificationInfo.decode(""), DeleteNotificationType.REAL_TIME.ordinal)
                putExtra(NotificationInfo.decode(""), viewerType)
                putExtra(NotificationInfo.decode(""), isRemovalMode)
                putExtra(NotificationInfo.decode(""), packageName)
                putExtra(NotificationInfo.decode(""), filePath)
            }

            val pendingDeleteIntent = getPendingIntent(
                context,
                PENDING_DEST_TYPE.BROADCAST,
                realtimeNotificationId,
                dismissIntent,
                pendingFlag
            )

            val notificationManager = context.getSystemService(
                NotificationInfo.decode("")) as NotificationManager

            // The realtime channel and group keys are used here, and unlike the scan path no flags
            // are overwritten afterwards.
            val notification: Notification = NotificationUtil.GetNotification(
                context, Constants.DX_REALTIME_NOTIFICATION_CHANNEL_ID,
                largeIcon, tickerText,
                contentTitle, contentText, iconId, false,
                Constants.DX_REALTIME_NOTIFICATION_GROUP_KEY,
                null, null,
                pendingActivityIntent, pendingDeleteIntent, true)

            notificationManager.notify(realtimeNotificationId, notification)

        } catch (ex: Throwable) {
            DXLog.LOGE(NotificationInfo.decode(""), NotificationInfo.decode("").plus(ex.message))
        }
    }

    private fun getAppLabel(context: Context, pkgName: String) : String {
        val pm = context.packageManager
        // Throws PackageManager.NameNotFoundException for a package that is not installed; the
        // caller's catch handles it.
        return pm.getApplicationLabel(pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA))
            .toString()
    }

    /**
     * An unknown name gives identifier 0, which takeIf turns into null, so the method returns ""
     * instead of letting getString throw Resources.NotFoundException.
     */
    private fun getStringResource(res: Resources, pkgName: String, id: String) : String? {
        val resourceId = res.getIdentifier(id, NotificationInfo.decode(""), pkgName)
            .takeIf { it != 0 }
        return if (resourceId != null) res.getString(resourceId) else ""
    }

    /**
     * Same lookup as getStringResource but takes the package from ctx; the realtime path needs
     * this because its packageName argument names the scanned app, not this one.
     */
    private fun getStringResourceForContext(resource: Resources, ctx: Context, id: String) : String?  {
        val resourceId = resource.getIdentifier(id, NotificationInfo.decode(""), ctx.packageName)
            .takeIf { it != 0 }
        return if (resourceId != null) resource.getString(resourceId) else ""
    }

    /**
     * Both callers pass a package name as the action; since Intent.filterEquals compares actions,
     * Intents for different packages stay distinct when PendingIntents are matched.
     */
    private fun buildActivityIntent(ctx: Context, action: String?, clsName: Class<*>, flag: Int,
                                       isRemovalMode: Boolean) : Intent {

        return Intent(ctx, clsName).also {
            if (action != null)
                it.action = action
            // A negative flag leaves the Intent's default flags; the callers here only pass
            // non-negative combinations.
            if (flag >= 0)
                it.flags = flag
            it.putExtra(Constants.DX_MALWARE_REMOVE_TYPE, isRemovalMode)
        }
    }

    /**
     * On O and later, this both registers the channel described by info and binds the builder to
     * it, then fills in content from info.
     */
    fun buildNotification(builder: Notification.Builder, mgr: NotificationManager?, info: NotificationInfo): Notification {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                info.channel.id,
                info.channel.name,
                info.channel.importance).apply {
                    setShowBadge(info.channel.isShowBadge)
                }
            builder.setChannelId(info.channel.id)
            // With a null manager the channel is not created, yet the builder still refers to its
            // ID.
            mgr?.createNotificationChannel(channel)
        }

        // The setters return the same builder; build() only creates the Notification and does not
        // post it.
        return builder
            .setContentTitle(info.title)
            .setContentText(info.text)
            .setTicker(info.ticker)
            .setSmallIcon(info.iconId)
            .setOngoing(info.isOngoing)
            .setContentIntent(info.intent)
            .build()
    }

    /**
     * Maps the destination kind to the matching PendingIntent factory; any other PENDING_DEST_TYPE
     * value returns null, which the show methods pass to GetNotification unchanged.
     */
    fun getPendingIntent(context: Context, type: PENDING_DEST_TYPE, requestCode: Int,
                         intent: Intent, pendingFlag: Int) : PendingIntent? {
        return when (type) {
            PENDING_DEST_TYPE.ACTIVITY -> {
                PendingIntent.getActivity(context, requestCode, intent, pendingFlag)
            }
            PENDING_DEST_TYPE.SERVICE -> {
                PendingIntent.getService(context, requestCode, intent, pendingFlag)
            }
            PENDING_DEST_TYPE.BROADCAST -> {
                PendingIntent.getBroadcast(context, requestCode, intent, pendingFlag)
            }
            else -> null
        }
    }
}
