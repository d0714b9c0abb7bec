package net.melvivio.droidx3;

/** Which kind of component a PendingIntent starts. */
public enum PENDING_DEST_TYPE {
    ACTIVITY,
    SERVICE,
    BROADCAST
}
