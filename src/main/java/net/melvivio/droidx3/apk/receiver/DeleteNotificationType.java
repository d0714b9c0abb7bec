package net.melvivio.droidx3.apk.receiver;

/** Which notification NotificationDeleteReceiver is told about: a scan result or a real-time detection. */
public enum DeleteNotificationType {
    SCAN,
    REAL_TIME
}
