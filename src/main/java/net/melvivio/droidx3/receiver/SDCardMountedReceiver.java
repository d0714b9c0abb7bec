/*
 * Handles a broadcast whose action matches a string from Const.decodeString. It reads the intent's
 * data URI as text and cuts a fixed-length prefix off it. The remaining path goes to the service
 * callback, together with a Bundle holding that path and the integer 65. If no callback is
 * registered, the event is dropped without a log entry.
 */
package net.melvivio.droidx3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.melvivio.d3o.co.StringTable;
import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.moduleinterface.ServiceCallbackController;
import net.melvivio.droidx3.provide.Const;

public class SDCardMountedReceiver extends BroadcastReceiver {
    private final String tag = SDCardMountedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Const.decodeString(""))) {
            String action = intent.getData().toString();
            // The prefix length is the length of a StringTable string. For example, an 8-character
            // prefix cut from 16 characters of URI text leaves the last 8 characters as the path.
            // Text shorter than the prefix makes substring throw StringIndexOutOfBoundsException.
            String path = action.substring(StringTable.decode("").length());
            DXLog.LOGD(tag, Const.decodeString("") + path);
            if (path != null) {
                DXLog.LOGD(tag, StringTable.decode("") + path);
                Bundle extra = new Bundle();
                extra.putInt(Const.decodeString(""), 65);
                extra.putString(StringTable.decode(""), path);
                extra.putString(Const.decodeString(""), StringTable.decode(""));
                if (ServiceCallbackController.getServiceCallback() != null) {
                    ServiceCallbackController.getServiceCallback().onSDCardMountedReceiverOnReceive(context, extra, path);
                }

            }
        }
    }
}
