/*
 * Immutable description of one notification channel, carried inside NotificationInfo.
 */
package net.melvivio.d3o.notification

data class ChannelInfo(
    val id: String,
    val name: String,
    val importance: Int,
    val isShowBadge: Boolean,
)
