package net.melvivio.droidx3.apk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.melvivio.d3o.notification.NotificationBuildersKt;
import net.melvivio.d3o.notification.NotificationHelper;
import net.melvivio.d3o.notification.NotificationInfo;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.GlobalValues;

/**
 * Told by NotificationHelper's delete intents when the user dismisses a scan-result or real-time notification:
 * the notification is posted again while the detections it reports are still there.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationDeleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra(NotificationInfo.decode(""), -1);
        int viewerType = intent.getIntExtra(NotificationInfo.decode(""), 0);
        boolean isRemovalMode = intent.getBooleanExtra(NotificationInfo.decode(""), false);
        DXLog.LOGD(TAG, NotificationInfo.decode("") + type + NotificationInfo.decode("") + viewerType);

        if (type == DeleteNotificationType.SCAN.ordinal()) {
            // the service keeps package-scan results in store 1, sdcard-scan results in 2, other file scans in 4
            int store = viewerType == 17 ? 1 : (viewerType == 18 ? 2 : 4);
            if (!GlobalValues.getMalwareStore(store).isEmpty())
                NotificationHelper.INSTANCE.showScanNotification(context, viewerType, isRemovalMode);
        } else if (type == DeleteNotificationType.REAL_TIME.ordinal()) {
            String packageName = intent.getStringExtra(NotificationInfo.decode(""));
            String filePath = intent.getStringExtra(NotificationInfo.decode(""));
            if (packageName != null && !NotificationBuildersKt.isPackageMissing(context.getPackageManager(), packageName))
                NotificationHelper.INSTANCE.showRealtimeNotification(context, viewerType, isRemovalMode, packageName,
                        filePath == null ? "" : filePath);
        }
    }
}
