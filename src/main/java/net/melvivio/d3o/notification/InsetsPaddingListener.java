/*
 * Window-insets listener that pads a view so its content clears the system bars on the left, top
 * and right. The bottom padding is kept as it was, so content may extend under a bottom bar.
 */
package net.melvivio.d3o.notification;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import net.melvivio.droidx3.activity.ScanResultNotificationActivity;

public class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final ScanResultNotificationActivity activity;

    public InsetsPaddingListener(ScanResultNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Get insets for system bars
        Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Apply insets to the View's padding
        v.setPadding(
                statusBarInsets.left,
                statusBarInsets.top,
                statusBarInsets.right,
                v.getPaddingBottom()
        );

        // Returning the insets unconsumed lets child views still receive them.
        return insets;
    }
}
