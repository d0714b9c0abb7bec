package net.melvivio.d3o.notification

import android.app.PendingIntent

/**
 * 알림 데이터
 */
data class NotificationInfo(
    val title: String,
    val text: String,
    val ticker: String,
    val iconId: Int,
    val isOngoing: Boolean,
    val intent: PendingIntent,
    val channel: ChannelInfo,
) {
    companion object {
        /** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
        @JvmStatic
        fun decode(text: Any): String = text as String
    }
}
