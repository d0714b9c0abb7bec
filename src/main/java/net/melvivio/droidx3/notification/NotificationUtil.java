/*
 * Static helpers for the service's notifications: CreateNotificationChannel registers a
 * high-importance channel on Android 8 and later, GetLargeIcon turns an installed app's icon into
 * a bitmap, GetNotification assembles a notification on the builder from
 * NotificationBuildersKt.createNotificationBuilder, and IsLeftGroupNotification tells whether a
 * group has only its summary left. A channel has to exist before a notification is posted to it,
 * so channel creation comes first. Nothing here keeps state.
 */
package net.melvivio.droidx3.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import net.melvivio.d3o.notification.NotificationBuildersKt;

/**
 * Channels, icons and notifications for the scan-result and real-time notifications.
 */
public class NotificationUtil {

	public static void CreateNotificationChannel(Context context, String channelName, String channelId, String description) {
		// Channels exist only from Android 8, so earlier versions return at once and callers need
		// no version check of their own.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// Every channel is created at high importance; creating an id that already exists does not
		// reset the importance the user chose.
		NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
		if (description != null)
			channel.setDescription(description);
		manager.createNotificationChannel(channel);
	}

	/** True when the group summary with the given id is posted and no other notification of its group is left. */
	public static boolean IsLeftGroupNotification(Context context, int summaryId) {
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// Holds only this app's posted notifications, so other apps' groups never count.
		StatusBarNotification[] active = manager.getActiveNotifications();
		String group = null;
		// When several active notifications share summaryId, the group of the last one read wins.
		for (StatusBarNotification sbn : active) {
			if (sbn.getId() == summaryId)
				group = sbn.getNotification().getGroup();
		}
		// No posted summary, or a summary with no group, gives false.
		if (group == null)
			return false;
		// Example: summary 100 in group "dx_scan_group" plus child 101 in that group gives false;
		// summary 100 alone gives true.
		for (StatusBarNotification sbn : active) {
			if (sbn.getId() != summaryId && group.equals(sbn.getNotification().getGroup()))
				return false;
		}
		return true;
	}

	/** The icon of the given app as a bitmap, or null when the app is not installed. */
	public static Bitmap GetLargeIcon(PackageManager packageManager, String packageName) {
		Drawable icon;
		try {
			icon = packageManager.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		// A bitmap-backed icon is returned as its own bitmap, without drawing.
		if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null)
			return ((BitmapDrawable) icon).getBitmap();
		// Icons can report an intrinsic size of -1, and createBitmap throws on zero or negative
		// sizes, so each side is clamped to at least 1; -1 becomes a 1x1 bitmap.
		int w = Math.max(icon.getIntrinsicWidth(), 1);
		int h = Math.max(icon.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable draws only inside its bounds, so they are set to the full bitmap first.
		icon.setBounds(0, 0, w, h);
		icon.draw(canvas);
		return bitmap;
	}

	public static Notification GetNotification(Context context, String channelId, Bitmap largeIcon, String ticker,
			String title, String text, int smallIcon, boolean ongoing, String groupKey,
			Notification.Action firstAction, Notification.Action secondAction,
			PendingIntent contentIntent, PendingIntent deleteIntent, boolean autoCancel) {
		Notification.Builder builder = NotificationBuildersKt.createNotificationBuilder(context, channelId)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(smallIcon)
				.setOngoing(ongoing)
				.setGroup(groupKey)
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent)
				.setAutoCancel(autoCancel);
		// A null large icon, as GetLargeIcon returns for an app that is not installed, is left
		// off.
		if (largeIcon != null)
			builder.setLargeIcon(largeIcon);
		// Actions are added in the order first then second, and a null one is skipped.
		if (firstAction != null)
			builder.addAction(firstAction);
		if (secondAction != null)
			builder.addAction(secondAction);
		return builder.build();
	}
}
