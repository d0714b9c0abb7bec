/*
 * Runs application startup: on process creation it writes a debug log line, sets up FirebaseHelper
 * with the application context, and then sends a crash-log entry through that helper.
 */
package net.melvivio.droidx3;

import android.app.Application;

import net.melvivio.droidx3.common.DXLog;
import net.melvivio.droidx3.firebase.FirebaseHelper;
import net.melvivio.droidx3.o.DeepLinkHandler;
import net.melvivio.droidx3.o.ObjectStrings;

public class Droidx3Application extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		DXLog.LOGD(ObjectStrings.text((Object) ""), DeepLinkHandler.text(""));

		// The context-taking getInstance runs before the no-argument getInstance() used on the
		// next line.
		FirebaseHelper.getInstance(getApplicationContext());

		FirebaseHelper.getInstance().crashLog(this, ObjectStrings.text((Object) ""));

	}
}
