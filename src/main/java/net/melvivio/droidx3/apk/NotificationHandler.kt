package net.melvivio.droidx3.apk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import kotlinx.coroutines.runBlocking

/**
 * Runs on CheckPermissionActivity's background thread: waits (PermissionChecker) until notifications are
 * allowed or the retries run out, then hands 0 (allowed) or 1 (not allowed) to the activity.
 */
class NotificationHandler(
    looper: Looper,
    private val resultCallback: ResultCallback?,
    private val context: Context,
) : Handler(looper) {

    fun interface ResultCallback {
        fun onFinish(finishResult: Int)
    }

    override fun handleMessage(msg: Message) {
        if (msg.what == 0) {
            runBlocking {
                PermissionChecker(context).waitNotificationPermission(msg.data) { result ->
                    resultCallback?.onFinish(result)
                }
            }
        }
    }
}
