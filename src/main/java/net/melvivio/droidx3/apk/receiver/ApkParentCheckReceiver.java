/*
 * Handles a broadcast that carries a parent name extra. The notification with id -60876 and the
 * alarm aimed at this receiver are both cancelled unless the name is non-blank and is either in
 * ClientList or equal to one fixed string. onReceive stores its context in a field that
 * parentCheck and stopAlarm both read, so onReceive must set it before they run.
 */
package net.melvivio.droidx3.apk.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.melvivio.d3o.notification.StringDecoder;
import net.melvivio.droidx3.apk.ClientList;
import net.melvivio.droidx3.common.Constants;
import net.melvivio.droidx3.common.DXLog;

public class ApkParentCheckReceiver extends BroadcastReceiver {

    private static final String DROIDX_3_B2B_APP_PACKAGENAME = StringDecoder.decode("");
    private final String TAG = "";
    private Context mContext = null;

    private void parentCheck(Intent intent) {
        String parentName = intent.getStringExtra(Constants.DX_NOTIFICATION_PARENT_NAME);
        DXLog.LOGD(TAG, StringDecoder.decode("") + parentName);
        if (parentName != null && parentName.trim().length() != 0) {
            // A matching name takes the empty branch and leaves the notification and the alarm
            // untouched.
            if (ClientList.contain(parentName) || parentName.equals(StringDecoder.decode(""))) {

            } else {
                DXLog.LOGD(TAG, StringDecoder.decode("") + parentName);
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(StringDecoder.decode(""));
                // cancel removes the posted notification only if this id matches the id it was
                // posted with.
                notificationManager.cancel(-60876);
                stopAlarm();
            }
        } else {
            // A missing or blank name is treated the same as an unknown one.
            DXLog.LOGD(TAG, StringDecoder.decode(""));
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(StringDecoder.decode(""));
            notificationManager.cancel(-60876);
            stopAlarm();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        DXLog.LOGD(TAG, StringDecoder.decode(""));
        parentCheck(intent);
    }

    private void stopAlarm() {
        DXLog.LOGD(TAG, StringDecoder.decode(""));
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(StringDecoder.decode(""));
        Intent i = new Intent(mContext, ApkParentCheckReceiver.class);
        // AlarmManager.cancel removes alarms whose intent filter-equals this one, here an explicit
        // intent for this receiver. Extras do not count toward the match.
        alarmManager.cancel(PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_IMMUTABLE));
    }
}
