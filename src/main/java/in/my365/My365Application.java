package in.my365;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.facebook.android.Facebook;
import com.tracking.Tracker;

import in.my365.activity.MainActivity;
import in.my365.d.DiaryDbHelper;
import in.my365.util.AppConfig;
import in.my365.util.AppStorage;
import in.my365.util.SecurePrefs;

import java.util.Calendar;

import jp.co.cyberagent.AMoAdView;
import jp.mixi.android.sdk.MixiContainer;

/**
 * Application state shared by every screen: the preference store, the screen in front, the one
 * cache database and the daily reminder alarm.
 */
public class My365Application extends Application {

	/** Hour of the day at which the daily reminder fires. */
	private static final int REMINDER_HOUR = 20;

	public static SecurePrefs prefStore = null;

	/** Set once the application's own setup has ended; SplashActivity waits for it. */
	public static volatile boolean setupDone = false;

	/** Link and request code handed from SplashActivity to MainActivity. */
	public static Bundle pendingBundle = new Bundle();

	/** Screen and page tracking; off while null. */
	public static Tracker analytics = null;

	/** Tab tracking; off while null. */
	public static com.c.a_2 tracker = null;

	private static My365Application instance = null;

	private static Facebook facebook = null;

	private static MixiContainer mixi = null;

	private static Activity currentActivity = null;

	private static SQLiteDatabase database = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefStore = new SecurePrefs(this);
		initServices();
		new AppStorage(this);
		AppConfig.loadTimeZone();
		String domain = prefStore.getString("domain");
		if (domain != null && domain.length() > 0) {
			AppConfig.setApiHost(domain);
		}
		if (prefStore.getBoolean("scheduling", true)) {
			scheduleDailyAlarm(false, this);
		}
		setupDone = true;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	/** Forgets the front screen only if it is still the given one. */
	public static void clearActivity(Activity activity) {
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public static MainActivity getMainActivity() {
		return (currentActivity instanceof MainActivity) ? (MainActivity) currentActivity : null;
	}

	/** The one cache database that every DAO shares, opened on first use. */
	public static synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			database = new DiaryDbHelper(instance).getWritableDatabase();
		}
		return database;
	}

	/** Starts the sign-in services afresh, dropping any signed-in session. */
	public static void initServices() {
		facebook = new Facebook();
		mixi = new MixiContainer();
	}

	public static Facebook getFacebook() {
		return facebook;
	}

	public static MixiContainer getMixi() {
		return mixi;
	}

	/** A new banner view for a list row; the caller adds it to the container. */
	public static AMoAdView createAdView(RelativeLayout container, Context context) {
		return new AMoAdView(context);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Sets the daily reminder broadcast (action in.my365.scheduling) at REMINDER_HOUR, starting
	 * today unless the hour has passed or today is to be skipped.
	 */
	public static void scheduleDailyAlarm(boolean skipToday, Context context) {
		Calendar first = Calendar.getInstance();
		first.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		if (skipToday || first.getTimeInMillis() <= System.currentTimeMillis()) {
			first.add(Calendar.DAY_OF_MONTH, 1);
		}
		Intent intent = new Intent("in.my365.scheduling");
		intent.setPackage(context.getPackageName());
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, operation);
	}

	public void scheduleAlarm() {
		scheduleDailyAlarm(false, this);
	}

	/** Today's diary is already posted: the next reminder is tomorrow's. */
	public void scheduleAlarmFromTomorrow() {
		scheduleDailyAlarm(true, this);
	}
}
