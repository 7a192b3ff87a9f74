/*
 * Posts a notification with a fresh id for each call, so none replaces another. The flags choose
 * the large icon, big picture, sound, vibration, badge number, click intent and whether the user
 * can clear it.
 */
package hadi.basemodule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.File;

public class NotificationHelper {
	/**
	 * Seeded from the clock truncated to int, then incremented per call, so ids stay distinct
	 * within the process.
	 */
	static int lastId = (int) System.currentTimeMillis();

	public static void ShowNotification(Context context, String ticker,
			String title, String text, int iconId, int number, int imageId,
			Intent onClickIntent, boolean autoCancel,
			boolean performSelfCancel, boolean vibrate, String soundPath,
			String iconPath, boolean playSound) {
		int id = ++lastId;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setTicker(ticker).setContentTitle(title).setContentText(text)
				.setSmallIcon(iconId).setAutoCancel(autoCancel)
				.setOngoing(!performSelfCancel);
		if (!TextUtils.isEmpty(iconPath)) {
			Bitmap icon = BitmapFactory.decodeFile(iconPath);
			if (icon != null)
				builder.setLargeIcon(icon);
		}
		if (imageId > 0)
			builder.setStyle(new NotificationCompat.BigPictureStyle()
					.bigPicture(BitmapFactory.decodeResource(context.getResources(), imageId)));
		int defaults = 0;
		// A custom sound file replaces the default sound; vibration is independent of it.
		if (playSound) {
			if (!TextUtils.isEmpty(soundPath))
				builder.setSound(Uri.fromFile(new File(soundPath)));
			else
				defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate)
			defaults |= Notification.DEFAULT_VIBRATE;
		builder.setDefaults(defaults);
		if (number > 0)
			builder.setNumber(number);
		if (onClickIntent != null) {
			onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The id also serves as the request code, so FLAG_UPDATE_CURRENT cannot overwrite the
			// extras of another notification's click intent.
			builder.setContentIntent(PendingIntent.getActivity(context, id, onClickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		Notification notification = builder.build();
		// A notification that does not cancel itself is both ongoing and not clearable by
		// clear-all.
		if (!performSelfCancel)
			notification.flags |= Notification.FLAG_NO_CLEAR;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(id, notification);
	}
}
