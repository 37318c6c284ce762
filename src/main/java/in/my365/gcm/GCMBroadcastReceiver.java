/*
 * Handles push-messaging broadcasts in two branches, and both reach the UI through the
 * application's current activity cast to MainScreen. For REGISTRATION intents, the new
 * registration id goes into that screen's SecurePrefs, a different older id is unregistered, and
 * the new id is sent to the server. For RECEIVE intents of message type "gcm", the receiver does
 * one of two things: with no current screen it posts a system notification with optional sound and
 * vibration, and otherwise it hands the message to the current screen. A static map of per-type
 * counters adds a running count to repeated notification titles.
 */
package in.my365.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.MainActivity;
import in.my365.activity.MyActivity;
import in.my365.activity.SplashActivity;
import in.my365.c.MainScreen;
import in.my365.d.NewsCache;
import in.my365.d.DiaryDao;
import in.my365.d.UserDao;
import in.my365.network.ApiCallback;
import in.my365.util.AppConfig;
import in.my365.util.FilterManager;
import in.my365.util.SecurePrefs;

import java.util.HashMap;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	// Number of notifications already shown, per notification type
	private static HashMap notificationCounts = new HashMap();

	@Override
	public final void onReceive(Context context, Intent intent) {

		// This branch always returns, so a REGISTRATION intent never reaches the message handling
		// below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
				&& intent.getAction().equals(
						"com.google.android.c2dm.intent.REGISTRATION")) {
			Bundle extras = intent.getExtras();
			final String registrationId = extras.getString("registration_id");
			Log.e("registration", "registartionId: " + registrationId);

			if (registrationId != null) {
				MainScreen currentActivity = (MainScreen) My365Application
						.getCurrentActivity();
				// Without a current screen there is nowhere to store the id, so the broadcast is
				// dropped, including the unregistration check below.
				if (currentActivity == null)
					return;
				SecurePrefs sp = currentActivity.getPreferences();
				if (sp == null)
					return;
				String lastRegistrationId = sp
						.getString("registrationId");
				// Only a stored id that differs from the new one is unregistered; a first
				// registration or a repeated id skips this.
				if (lastRegistrationId != null
						&& (lastRegistrationId.compareTo(registrationId) != 0)) {
					GcmUnregistration.unregister(lastRegistrationId);
				}
				sp.putString("registrationId", registrationId);

				// The same current activity is fetched again and kept final so the callback below
				// can use it.
				final Activity activity = My365Application.getCurrentActivity();
				if (activity != null) {
					final SecurePrefs preferences = ((MainScreen) activity)
							.getPreferences();
					if (preferences != null) {
						if (preferences.getBoolean("Notification", true))
							preferences.putBoolean("Notification", true);
						((MainScreen) activity).getApiClient()
								.registerToken(registrationId,
										AppConfig.language, new ApiCallback() {
											@Override
											public final void onResponse(
													HashMap param) {
												preferences.putBoolean(
														"networkError", false);
											}

											// A failed upload switches Notification off, so while
											// a screen is current, later RECEIVE broadcasts return
											// early until the preference is true again.
											@Override
											public final void onError(Throwable ex) {
												Toast.makeText(
														activity,
														context.getString(R.string.strNetworkError),
														Toast.LENGTH_LONG).show();
												preferences.putBoolean(
														"Notification", false);
												preferences.putBoolean(
														"networkError", true);
											}
										});
					}
				}
			}
			// Checked even when registrationId is null, so an unregistration response passes the
			// stored id to GcmUnregistration.
			if (intent.getExtras().containsKey("unregistration")) {
				MainScreen mainScreen = (MainScreen) My365Application
						.getCurrentActivity();
				if (mainScreen != null) {
					String deviceRegistrationId = mainScreen.getPreferences()
							.getString("registrationId");
					GcmUnregistration.unregister(deviceRegistrationId);
				}
			}
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (intent.getAction().equals(
					"com.google.android.c2dm.intent.RECEIVE")) {
				Bundle bundle = intent.getExtras();
				if (bundle == null)
					return;

				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
				// Only regular "gcm" messages are handled; other message types such as send errors
				// or deleted messages return here.
				String messageType = gcm.getMessageType(intent);
				if (messageType == null
						|| !messageType.equals("gcm"))
					return;

				final Activity currentActivity = My365Application
						.getCurrentActivity();

				MainScreen mainScreen = (MainScreen) My365Application
						.getCurrentActivity();
				// No screen of the app is shown: post a system notification
				if (mainScreen == null) {
					if (bundle == null)
						return;
					if (context == null)
						return;

					// Boolean.valueOf(String) yields true only for "true" in any case and false
					// otherwise, including a missing key, so only a missing message stops here;
					// sound also picks the title for a "d" message below.
					Boolean sound = Boolean.valueOf(bundle.getString("sound"));
					String message = bundle.getString("message");
					if ((sound == null) || (message == null))
						return;

					MediaPlayer player = new MediaPlayer();
					player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					try {
						player.setDataSource(context,
								Settings.System.DEFAULT_NOTIFICATION_URI);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Vibrator vibrator = (Vibrator) context
							.getSystemService("vibrator");
					// Vibrate pattern: start at once, buzz 300 ms, pause 200 ms, buzz 300 ms; the
					// repeat index -1 used below plays it once.
					long[] pattern = { 0, 300, 200, 300 };

					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService("notification");
					Notification notification = new Notification(
							R.drawable.icon_green, message,
							System.currentTimeMillis());
					// Auto-cancel removes the notification when the user taps it.
					notification.flags = Notification.FLAG_AUTO_CANCEL;

					// The type is both the notification id and the counter key: 0 for a plain
					// notice, 1 or 2 after a "d" message (2 when sound is true), 3 after a "u"
					// message.
					int notificationType = 0;

					Uri uri = null;

					String title = context.getString(R.string.strNotice);
					// With both v and i present, v "d" deletes the diary entry with id i and v "u"
					// the user with id i; any other v keeps type 0 but still clears NewsCache.
					if (bundle.getString("v") != null
							&& bundle.getString("i") != null) {
						if (bundle.getString("v")
								.equalsIgnoreCase("d")) {
							// A non-numeric i throws NumberFormatException out of onReceive before
							// anything is shown.
							Long diaryId = Long.valueOf(bundle
									.getString("i"));
							DiaryDao.getInstance().deleteById(diaryId.longValue());
							// The URL becomes the data of a VIEW intent for SplashActivity; an i
							// of 42 gives baseUrl followed by "hogehoge/p/42".
							uri = Uri.parse(AppConfig.baseUrl
									+ "hogehoge/p/" + diaryId);
							if (sound) {
								title = context.getString(R.string.strDeleteComment);
								notificationType = 2;
							} else {
								title = context.getString(R.string.strDeletePost);
								notificationType = 1;
							}
						} else if (bundle.getString("v")
								.equalsIgnoreCase("u")) {
							int userId = Integer.valueOf(bundle.getString("i"));
							UserDao.getInstance().deleteById(userId);
							uri = Uri.parse(AppConfig.baseUrl
									+ "hogehoge/u/" + userId);
							title = context.getString(R.string.strDeleteUser);
							notificationType = 3;
						}
						NewsCache.getInstance().clear();
					}
					Intent openIntent = null;
					if (uri != null) {
						openIntent = new Intent("android.intent.action.VIEW", uri,
								context, SplashActivity.class);
					} else {
						openIntent = new Intent(context, SplashActivity.class);
					}
					// NEW_TASK lets the activity start from a receiver context; CLEAR_TOP drops
					// activities above an existing SplashActivity.
					openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// With request code 0 and no flags, an intent equal in action, data and
					// component to an earlier one yields that existing PendingIntent.
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, openIntent, 0);

					int count = 0;

					// The count is how many notifications of this type were shown before: the
					// first gets the bare title, the second "(1)", the third "(2)".
					if (notificationCounts
							.containsKey(Integer.valueOf(notificationType))) {
						count = ((Integer) notificationCounts
								.get(Integer.valueOf(notificationType)))
								.intValue();
					} else {
						count = 0;
					}
					if (count == 0) {
						notification.setLatestEventInfo(context, "My365: "
								+ title, message, contentIntent);
					} else {
						notification.setLatestEventInfo(context, "My365: "
								+ title + " (" + count + ")", message,
								contentIntent);
					}
					// Posting under the type as id replaces the earlier notification of that type;
					// the counter is raised only after posting.
					notificationManager.notify(notificationType,
							notification);
					notificationCounts.put(Integer.valueOf(notificationType),
							count + 1);
					try {
						// A failure in prepare or start is swallowed, so the notification stays
						// but plays without sound or vibration.
						if (sound) {
							player.prepare();
							// The player is released once the sound has played.
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer player) {
									player.release();
								}
							});
							player.start();
							vibrator.vibrate(pattern, -1);
						} else {
							player.release();
						}
					} catch (Exception e) {
					}
					return;
				}

				// With a screen showing, the Notification preference (default true) decides
				// whether the push is handled at all.
				if (!(mainScreen.getPreferences().getBoolean(
						"Notification", true)))
					return;
				if (bundle == null)
					return;
				if (context == null)
					return;
				if (currentActivity != null) {
					final Activity activity = currentActivity;
					// main is compared by reference below, so loading and badge updates run only
					// when the current screen is the main activity.
					final MainActivity main = My365Application
							.getMainActivity();

					try {
						((MainScreen) activity).showMessage(bundle
								.getString("message"));

						// Any v key, whatever its value, clears NewsCache on the UI thread; unlike
						// the notification path, no record is deleted here.
						if (bundle.get("v") != null) {
							activity.runOnUiThread(new Runnable() {
								public final void run() {
									NewsCache.getInstance().clear();
									if (activity == main) {
										main.hideLoading();
										main.updateBadge(true);
									}
								}
							});
						}
						// A t value of "f" makes a new FilterManager fetch filters for the current
						// activity.
						if ("f".equals(bundle.get("t"))) {
							activity.runOnUiThread(new Runnable() {
								public final void run() {
									FilterManager fm = new FilterManager(
											activity);
									fm.fetchFilters();
								}
							});
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						// After any exception the trace is printed, and a MyActivity also has its
						// loading indicator hidden.
						if (activity instanceof MyActivity) {
							MyActivity myActivity = (MyActivity) activity;
							myActivity.hideLoading();
						}
					}
				}
			}
		}
	}
}
