/*
 * Gives the service this module's custom behaviour. The context saved on creation is used on
 * destroy to cancel the service notification, and the info screen's close image gets an exit
 * listener. SD-card and package-install events are passed to the service as messages. Both URL
 * hooks return null and the version-info hook does nothing.
 */
package net.melvivio.droidx3.proxy;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.melvivio.droidx3.apk.DroidXApkService;
import net.melvivio.droidx3.apk.moduleinterface.ApkServiceCallback;

/**
 * The web part's hooks in the service: the info screen's close button ends the web session, the service's
 * notification goes with the service, receiver events go to the service; policy and update servers stay the default.
 */
public class WebServiceCallback implements ApkServiceCallback {
	private Context context;

	@Override
	public void onCustomServiceCreated(Context context) {
		// Kept so onCustomServiceDestroyed can reach the notification service; it stays null until
		// this is called.
		this.context = context;
	}

	@Override
	public void onCustomServiceDestroyed() {
		// If the service was destroyed without being created through this hook, there is no
		// context and nothing is cancelled.
		if (context != null) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				// Cancels the notification posted under this id. The id must equal the one the
				// service posts, or the notification stays after the service ends.
				manager.cancel(-60876);
			}
		}
	}

	@Override
	public void onActivityNotificationInfoGetInfoSubAction(Context context, String versionInfo, TextView notificationInfoTextView) {
	}

	@Override
	public void onActivityNotificationInfoOnCreateSubAction(Activity activity, TextView notificationInfoTextView, ImageView closeImageView, ImageButton updateImageButton) {
		if (closeImageView != null) {
			// Without a close image there is no way to exit from the screen; the update button
			// gets no listener here.
			closeImageView.setOnClickListener(new ExitClickListener(this, activity));
		}
	}

	@Override
	public void onSDCardMountedSubAction(Context context, Bundle intentExtras, DroidXApkService service) {
		if (service != null) {
			// The intent's extras go to the service unchanged, whether they come from a mount
			// event or, below, an install event.
			service.sendMessage(intentExtras);
		}
	}

	@Override
	public void onPackageInstallSubAction(Context context, Bundle intentExtras, DroidXApkService service) {
		if (service != null) {
			service.sendMessage(intentExtras);
		}
	}

	@Override
	public String onPolicyLoadGetUrlPrefixValueSubAction() {
		// Null here gives no URL prefix from this module.
		return null;
	}

	@Override
	public String[] onBEngineHelperInitializeSetUrlSubAction() {
		// Null gives no URL list from this module.
		return null;
	}
}
