/*
 * Forwards a broadcast to the registered service callback when its action matches a string from
 * ServiceCallbackController.decodeString. The intent's data string goes along in a Bundle tagged
 * with the integer 64. A null or empty data string stops the event before any Bundle is built.
 * When no callback is registered, the event is only logged.
 */
package net.melvivio.droidx3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.common.Util;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;

public class PackageInstallReceiver extends BroadcastReceiver {
    private final String tag = PackageInstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        DXLog.LOGD(tag, Util.decode("") + intent.getAction());

        if (intent.getAction().equals(ServiceCallbackController.decodeString(""))) {
            String pkg = intent.getDataString();

            DXLog.LOGD(tag, Util.decode("") + pkg);
            // An intent without a data URI gives null here, so the early return keeps an empty
            // entry from reaching the callback.
            if (pkg == null || pkg.isEmpty())
                return;

            Bundle extra = new Bundle();
            // The integer 64 marks this event, while SDCardMountedReceiver builds a Bundle of the
            // same shape holding 65.
            extra.putInt(ServiceCallbackController.decodeString(""), 64);
            extra.putString(Util.decode(""), intent.getDataString());
            extra.putString(ServiceCallbackController.decodeString(""), Util.decode(""));

            if (ServiceCallbackController.getServiceCallback() != null) {
                ServiceCallbackController.getServiceCallback().onPackageInstallReceiverOnReceive(context, extra);
            } else {
                DXLog.LOGD(tag, ServiceCallbackController.decodeString(""));
            }
        }
    }
}
