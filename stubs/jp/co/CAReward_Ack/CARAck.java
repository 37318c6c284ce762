// Stand-in for an ad-reward SDK's conversion service: it reports nothing and stops at once.
package jp.co.CAReward_Ack;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CARAck extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
