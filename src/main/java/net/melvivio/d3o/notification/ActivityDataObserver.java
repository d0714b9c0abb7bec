/*
 * Data-set observer bound to a ScanResultNotificationActivity. On a change it runs only the base
 * DataSetObserver behaviour and leaves the activity untouched.
 */
package net.melvivio.d3o.notification;

import android.database.DataSetObserver;

import net.melvivio.droidx3.activity.ScanResultNotificationActivity;

public class ActivityDataObserver extends DataSetObserver {
    public final ScanResultNotificationActivity activity;

    public ActivityDataObserver(ScanResultNotificationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        super.onChanged();
    }
}
