/*
 * Keeps a daily alarm scheduled and turns its firing into a reminder notification. Boot, package
 * replacement, time, timezone or date changes and power connection only reschedule the alarm. The
 * "in.my365.scheduling" action works only while the scheduling preference is on (default true). It
 * reschedules the alarm and, when AppStorage.findTodayPhotos returns non-null, posts a
 * notification that opens SplashActivity. Any other action does nothing.
 */
package in.my365.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.SplashActivity;
import in.my365.util.AppStorage;

public class SchedulerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}
		if (!(action.equals("android.intent.action.BOOT_COMPLETED"))
				&& !(action.equals("android.intent.action.PACKAGE_REPLACED"))
				&& !(action.equals("android.intent.action.TIME_SET"))
				&& !(action.equals("android.intent.action.TIMEZONE_CHANGED"))
				&& !(action.equals("android.intent.action.DATE_CHANGED"))
				&& !(action.equals("android.intent.action.ACTION_POWER_CONNECTED"))) {
			if (action.equals("in.my365.scheduling")) {
				if (My365Application.prefStore.getBoolean("scheduling", true)) {
					// Rescheduling comes before the photo check, so it happens even when no
					// notification is posted.
					My365Application.scheduleDailyAlarm(false, context);
					if (AppStorage.findTodayPhotos(context) != null) {
						Intent openIntent = new Intent(context, SplashActivity.class);
						openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// requestCode 140 reaches SplashActivity as an extra; the fixed id 10
						// below makes each reminder replace the previous one.
						openIntent.putExtra("requestCode", 140);
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openIntent, 0);
						NotificationManager notificationManager = (NotificationManager) context.getSystemService( "notification");
						Notification notification = new Notification(R.drawable.icon_green, 
								context.getString(R.string.hint_past_photo), System.currentTimeMillis());
						notification.setLatestEventInfo(context, "My365", 
								context.getString(R.string.hint_past_photo), contentIntent);
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(10, notification);
					}
				}
			}
		} else {
			// System state changed: set the alarm again
			My365Application.scheduleDailyAlarm(false, context);
		}

	}
}
