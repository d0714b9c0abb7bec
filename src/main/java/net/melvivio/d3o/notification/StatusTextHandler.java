/*
 * Handler that rewrites the activity's status text on the given looper. It takes message.arg1 as a
 * count and appends it, between a fixed prefix and suffix, to a string resource looked up by name,
 * then renders the result as HTML. The context is held weakly, so a queued message does not keep
 * it alive.
 */
package net.melvivio.d3o.notification;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import java.lang.ref.WeakReference;

import net.melvivio.droidx3.activity.ScanResultNotificationActivity;
import net.melvivio.droidx3.apk.SiteObject;

public class StatusTextHandler extends Handler {
    private final WeakReference<Context> contextRef;
    public final ScanResultNotificationActivity activity;

    public StatusTextHandler(ScanResultNotificationActivity activity, Context context, Looper looper) {
        super(looper);
        this.activity = activity;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message message) {
        Context context = this.contextRef.get();
        String string;
        Resources resources;
        // Any count below 1, including negatives, is shown as 0. For example, arg1 = -3 displays
        // 0, while arg1 = 5 displays 5.
        if (message.arg1 < 1) {
            // Skips the update while the activity has no status text view.
            if (ScanResultNotificationActivity.getStatusTextView(this.activity) != null) {
                resources = context.getResources();
                // getIdentifier resolves the resource by name and type in this app's package, so a
                // renamed resource is not caught at build time.
                string = resources.getString(resources.getIdentifier(StringDecoder.decodeString(""), SiteObject.decodeString(""), context.getPackageName()));
                ScanResultNotificationActivity.getStatusTextView(this.activity).setText(Html.fromHtml(string + StringDecoder.decodeString("") + 0 + SiteObject.decodeString("")));
            }
        } else if (ScanResultNotificationActivity.getStatusTextView(this.activity) != null) {
            resources = context.getResources();
            string = resources.getString(resources.getIdentifier(StringDecoder.decodeString(""), SiteObject.decodeString(""), context.getPackageName()));
            ScanResultNotificationActivity.getStatusTextView(this.activity).setText(Html.fromHtml(string + StringDecoder.decodeString("") + message.arg1 + SiteObject.decodeString("")));
        }

        super.handleMessage(message);
    }
}
