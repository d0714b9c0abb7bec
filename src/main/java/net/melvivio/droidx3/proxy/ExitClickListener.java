/*
 * Exit button handler: it stops the DroidX web service, moves the whole task to the back, then
 * finishes the activity.
 */
package net.melvivio.droidx3.proxy;

import android.app.Activity;
import android.view.View;

import net.melvivio.droidx3.manager.DroidXWebManager;

public class ExitClickListener implements View.OnClickListener {
    public final Activity activity;
    public final WebServiceCallback webHost;
    public ExitClickListener(WebServiceCallback webHost, Activity activity) {
        this.webHost = webHost;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        DroidXWebManager
                .getInstance(activity.getApplicationContext())
                .stopService();

        // Passing true moves the task even when this activity is not the task's root.
        activity.moveTaskToBack(true);
        activity.finish();
    }
}
