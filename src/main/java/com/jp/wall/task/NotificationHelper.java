/*
 * Static helpers that build, post and cancel notifications through the system NotificationManager.
 * One id serves as both the pending intent request code and the notification id, so posting the
 * same id again replaces that notification.
 */
package com.jp.wall.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {
	/**
	 * 显示通知；intent 不为 null 时点击通知打开它。flags 加到通知的 flags 上
	 */
	public static void showIntentNotification(Context context, int id,
			int icon, String title, String text, String ticker, Intent intent,
			int flags) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setSmallIcon(icon).setContentTitle(title)
				.setContentText(text).setTicker(ticker);
		if (intent != null) {
			// FLAG_UPDATE_CURRENT with the id as request code makes a repeated id refresh the
			// extras of the existing pending intent instead of keeping the old ones.
			builder.setContentIntent(PendingIntent.getActivity(context, id,
					intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		Notification notification = builder.build();
		notification.flags |= flags;
		getManager(context).notify(id, notification);
	}

	public static void cancelNotification(Context context, int id) {
		// Cancelling an id that has no notification showing has no effect.
		getManager(context).cancel(id);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
