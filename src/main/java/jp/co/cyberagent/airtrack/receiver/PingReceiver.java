/*
 * Runs on each alarm broadcast: it schedules the next alarm, then looks up the advertising ID
 * asynchronously and sends a ping with that ID and the opt-out state.
 */
package jp.co.cyberagent.airtrack.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.cyberagent.adtech.AlarmManagerEX;
import jp.co.cyberagent.adtech.DateUtil;
import jp.co.cyberagent.adtech.Resource;
import jp.co.cyberagent.airtrack.connect.async.SendPingAsync;
import jp.co.cyberagent.airtrack.connect.entity.PingEntity;
import jp.co.cyberagent.airtrack.utility.ApplicationUtility;
import jp.co.cyberagent.airtrack.utility.adid.AdIdEntity;
import jp.co.cyberagent.airtrack.utility.adid.AndroidAdvertisingID;
import jp.co.cyberagent.airtrack.utility.adid.AndroidAdvertisingID.AdIdCallback;

public class PingReceiver extends BroadcastReceiver {

    /**
     * Delay in seconds before the next alarm; it is multiplied by 1000 in int arithmetic, so it
     * must not exceed 2,147,483 or the product overflows.
     */
    protected static int INTERVAL = 1;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The alarm is rearmed before the ID lookup, so the next run is scheduled even if this one
        // never reaches onSuccess.
        new PingReceiver().setAlarm(context);

        AdIdCallback callback = new AdIdCallback() {

            @Override
            public void onSuccess(AdIdEntity adEntity) {

                PingEntity entity = new PingEntity(context);
                entity.setDeviceId(adEntity.getAdId());
                // ApplicationUtility converts the boolean opt-out flag into the value PingEntity
                // stores.
                entity.setOptOut(ApplicationUtility.convertOptout(adEntity.isOptOut()));
                SendPingAsync async = new SendPingAsync(entity);

                async.execute();
            }
        };

        AndroidAdvertisingID loader = new AndroidAdvertisingID(context, callback);
        loader.execute(new Uri[0]);

    }

    public void setAlarm(Context context) {

        Resource.initialize(context);

        AlarmManagerEX.execute(Resource.getContext(), this, DateUtil.unixtimeMillis() + INTERVAL * 1000);
    }

}
