package jp.co.cyberagent.adtech;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver Expansion Class.
 */
public class BroadcastReceiverEX extends BroadcastReceiver {

    /**
     * receiving an external broadcast.<br>
     *
     * @param context
     *     context object.
     * @param intent
     *     intent object.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The system can start a receiver before anything else has run, so Resource is initialized
        // from the incoming context when it has none yet. Subclasses that use Resource depend on
        // this running before their own code.
        if (!Resource.hasContext()) {
            Resource.initialize(context);
        }
    }

    /**
     * activity start.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * startActivity(this, Main.class);
     * </pre>
     *
     * @param context
     *     context object.
     * @param target
     *     activity class.
     * @return
     *     A truth value of success.
     */
    public boolean startActivity(Context context, Class target) {
        return startActivity(context, target, new Intent(context, target));
    }

    /**
     * activity start.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * Intent intent = new Intent();
     * startActivity(this, Main.class, intent);
     * </pre>
     *
     * @param context
     *     context object.
     * @param target
     *     activity class.
     * @param intent
     *     receiving intent object.
     * @return
     *     A truth value of success.
     */
    public boolean startActivity(Context context, Class target, Intent intent) {
        // The target class overrides any component already set on the intent.
        intent.setClass(context, target);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
        // context, such as a receiver's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means launches of the same target share one
        // PendingIntent, and its extras are replaced by this intent's.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // Any failure to send, including PendingIntent.CanceledException, is logged and
            // reported as false.
            pending.send();
            return true;
        } catch (Exception e) {
            Logger.error(this, "startActivity", "failed to start activity.");
            return false;
        }
    }

    /**
     * activity start.<br>
     *
     * [**sample code**]<br>
     * <pre>
     * HashMapEX m = new HashMapEX();
     * startActivity(this, Main.class, m);
     * </pre>
     *
     * @param context
     *     context object.
     * @param target
     *     activity class.
     * @param params
     *     parameters.
     * @return
     *     A truth value of success.
     */
    public boolean startActivity(Context context, Class target, HashMapEX params) {
        // The parameters are attached by IntentUtil.Request.get before the shared launch path
        // runs.
        return startActivity(context, target, IntentUtil.Request.get(new Intent(context, target), params));
    }
}
