/*
 * Polls for notification permission on the IO dispatcher and reports the outcome once, on the main
 * thread, through the callback: 0 when granted, 1 when every check fails. The bundle's action and
 * invoke values are only logged. The caller must be in a coroutine, since the wait suspends.
 */
package net.melvivio.droidx3.apk

import android.content.Context
import android.os.Bundle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import net.melvivio.d3o.ap.PermissionUtils
import net.melvivio.d3o.ap.StringTable
import net.melvivio.droidx3.common.Constants
import net.melvivio.droidx3.common.DXLog

class PermissionChecker(private val context: Context) {

    private val tag: String = this.javaClass.simpleName

    suspend fun waitNotificationPermission(bundle: Bundle, onResult: (Int) -> Unit) {
        withContext(Dispatchers.IO) {
            val dxAction = bundle.getInt(Constants.DX_ACTION)
            val dxInvoke = bundle.getString(Constants.DX_INVOKE)

            // One initial check plus MAX_RETRY_COUNT retries
            for (i in 0..MAX_RETRY_COUNT) {
                DXLog.LOGT(
                    tag,
                    StringTable.decode("") + dxInvoke + StringTable.decode("") + i + StringTable.decode("") + dxAction
                )

                if (PermissionUtils.hasNotificationPermission(context)) {
                    withContext(Dispatchers.Main) { onResult(0) }
                    // Exits the whole withContext block, so the failure callback below never runs
                    // after success.
                    return@withContext
                }
                // No delay after the last check, so the longest wait is 20 × 500 ms = 10 s.
                if (i < MAX_RETRY_COUNT) {
                    delay(RETRY_DELAY_MS)
                }
            }

            withContext(Dispatchers.Main) { onResult(1) }
        }
    }

    companion object {
        private const val MAX_RETRY_COUNT = 20
        private const val RETRY_DELAY_MS = 500L
    }
}
