package net.melvivio.droidx3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened by the scan-result and real-time notifications (d3o.notification.NotificationHelper): hands the
 * notification's extras (DX_MALWARE_REMOVE_TYPE, ...) on to the scan-result screen and closes itself.
 */
public class ScanResultNotificationActivity extends Activity {
    private TextView statusTextView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, NewScanResultNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
    }

    public static TextView getStatusTextView(ScanResultNotificationActivity activity) {
        return activity.statusTextView;
    }
}
