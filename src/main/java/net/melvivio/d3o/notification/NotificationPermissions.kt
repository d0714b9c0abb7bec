package net.melvivio.d3o.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** 알림 설정 여부를 검사합니다. */
fun areNotificationsEnabled(context: Context): Boolean =
    NotificationManagerCompat.from(context).areNotificationsEnabled()
