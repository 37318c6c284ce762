package jp.co.cyberagent.adtech;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * AlarmManager Expansion Class.
 */
public class AlarmManagerEX {

    /**
     * context array.
     */
    protected static Hashtable receivers = new Hashtable();

    /**
     * pending-intent array.
     */
    protected static Hashtable intents = new Hashtable();

    /**
     * cancel of the scheduled activity.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * AlarmManagerEX.cancel(myapp, this);
     * </pre>
     *
     * @param context
     *     context object.
     * @param br
     *     broadcast receiver.
     * @return
     *     A truth value of success.
     */
    public static boolean cancel(Context context, BroadcastReceiver br) {
        // A null context or receiver returns false before either table is touched.
        if (null == context) {
            Logger.error(AlarmManagerEX.class, "cancel", "context is null.");
            return false;
        }
        if (null == br) {
            Logger.error(AlarmManagerEX.class, "cancel", "broadcastReceiver is null.");
            return false;
        }

        // An unknown receiver is only logged: it has no alarm to cancel, and the method still
        // returns true.
        if (!AlarmManagerEX.has(br)) {
            Logger.warn(AlarmManagerEX.class, "cancel", "receiver '%s' is not exist.", br.toString());
        } else {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel((PendingIntent) AlarmManagerEX.intents.get(br));
        }

        // receivers is keyed by context and intents by receiver, so each table is cleared with its
        // own key.
        AlarmManagerEX.receivers.remove(context);
        AlarmManagerEX.intents.remove(br);
        Logger.trace(AlarmManagerEX.class, "cancel", "reciever '%s' is cancelled.", br.toString());
        return true;
    }

    /**
     * dump status of scheduled activity.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * AlarmManagerEX.dump();
     * </pre>
     */
    public static void dump() {
        // Both tables are reported so a mismatch between their sizes shows up in the trace.
        Logger.trace(AlarmManagerEX.class, "dump", "receiver count is '%d'.", AlarmManagerEX.intents.size());
        Logger.trace(AlarmManagerEX.class, "dump", "intent count is '%d'.", AlarmManagerEX.receivers.size());
    }

    /**
     * execution of activity.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * Calendar c = Calendar.getInstance();
     * c.set(Calendar.SECOND, c.get(Calendar.SECOND) + 10);
     * AlarmManagerEX.execute(myapp, this, c);
     * </pre>
     *
     * [**private method**]<br>
     * onReceive method is written this code.<br>
     *
     * @param context
     *     context object.
     * @param br
     *     broadcast receiver.
     * @param scheduledAt
     *     execution schedule.
     * @return
     *     A truth value of success.
     */
    public static boolean execute(Context context, BroadcastReceiver br, long scheduledAt) {
        // Schedules with an empty parameter map.
        return AlarmManagerEX.execute(context, br, scheduledAt, new HashMapEX());
    }

    /**
     * execution of activity.<br>
     *
     * [**private method**]<br>
     * onReceive method is written this code.<br>
     *
     * @param context
     *     context object.
     * @param br
     *     broadcast receiver.
     * @param scheduledAt
     *     execution schedule.
     * @param params
     *     the parameter to send.
     * @return
     *     A truth value of success.
     */
    public static boolean execute(Context context, BroadcastReceiver br, long scheduledAt, HashMapEX params) {
        // Times already past are rejected. The value is compared with the current time in
        // milliseconds, so scheduledAt must be epoch milliseconds.
        if (scheduledAt < DateUtil.unixtimeMillis()) {
            Logger.error(AlarmManagerEX.class, "execute", "triggerAtTime is old.");
            return false;
        }

        Intent intent = IntentUtil.Request.get(new Intent(context, br.getClass()), params);

        // Request code 0 with FLAG_UPDATE_CURRENT means a second schedule for the same receiver
        // class matches the existing PendingIntent. Its extras are replaced, and setting it again
        // replaces the earlier alarm.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // アラームのセット
        alarm.set(android.app.AlarmManager.RTC_WAKEUP, scheduledAt, pendingIntent);

        Logger.trace(AlarmManagerEX.class, "execute", "scheduled date is '%s'.", DateUtil.getDateMillis(scheduledAt));

        // Each context maps to its latest receiver only, so scheduling twice from one context
        // overwrites the earlier entry.
        AlarmManagerEX.receivers.put(context, br);
        AlarmManagerEX.intents.put(br, pendingIntent);

        return true;
    }

    /**
     * execution of activity.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * Calendar c = Calendar.getInstance();
     * c.set(Calendar.SECOND, c.get(Calendar.SECOND) + 10);
     * AlarmManagerEX.execute(myapp, this, c);
     * </pre>
     *
     * [**private method**]<br>
     * onReceive method is written this code.<br>
     *
     * @param context
     *     context object.
     * @param br
     *     broadcast receiver.
     * @param c
     *     calendar object.
     * @return
     *     A truth value of success.
     */
    public static boolean execute(Context context, BroadcastReceiver br, Calendar c) {
        // The Calendar is converted to epoch milliseconds before the time check.
        return AlarmManagerEX.execute(context, br, c.getTimeInMillis(), new HashMapEX());
    }

    /**
     * execution of activity.<br>
     *
     * [**private method**]<br>
     * onReceive method is written this code.<br>
     *
     * @param context
     *     context object.
     * @param br
     *     broadcast receiver.
     * @param c
     *     calendar object.
     * @param params
     *     the parameter to send.
     * @return
     *     A truth value of success.
     */
    public static boolean execute(Context context, BroadcastReceiver br, Calendar c, HashMapEX params) {
        return AlarmManagerEX.execute(context, br, c.getTimeInMillis(), params);
    }

    /**
     * has of the scheduled activity.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * if (AlarmManagerEX.has(this)) {
     *     AlarmManagerEX.cancel(myapp, this);
     * }
     * </pre>
     *
     * @param br
     *     broadcast receiver.
     * @return
     *     A truth value of scheduled.
     */
    public static boolean has(BroadcastReceiver br) {
        // True from execute until cancel for this receiver. An alarm that has fired stays in the
        // table until cancel is called.
        return AlarmManagerEX.intents.containsKey(br);
    }

    /**
     * has of the scheduled activity.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * if (AlarmManagerEX.has(myapp)) {
     *     AlarmManagerEX.cancel(myapp, receiver);
     * }
     * </pre>
     *
     * @param context
     *     context object.
     * @return
     *     A truth value of scheduled.
     */
    public static boolean has(Context context) {
        // Looks up by context, the key used when execute stored the receiver.
        return AlarmManagerEX.receivers.containsKey(context);
    }
}
