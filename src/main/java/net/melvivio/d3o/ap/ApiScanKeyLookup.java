package net.melvivio.d3o.ap;

import android.app.Notification;
import android.content.Context;

import net.melvivio.d3o.notification.NotificationBuildersKt;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class ApiScanKeyLookup {
	public static String lookup(Object text) {
		return (String) text;
	}

	/** A notification builder on the given channel (NotificationBuilders.createNotificationBuilder). */
	public static Notification.Builder createBuilder(Context context, String channelId) {
		return NotificationBuildersKt.createNotificationBuilder(context, channelId);
	}

	private ApiScanKeyLookup() { }
}
