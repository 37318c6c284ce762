/*
 * Fetches the Google advertising ID off the main thread and hands the result to a callback.
 * doInBackground queries AdvertisingIdClient and fills an AdIdEntity. onPostExecute then passes
 * that entity to AdIdCallback.onSuccess on the UI thread.
 */
package jp.co.cyberagent.airtrack.utility.adid;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Android Advertising IDの取得を非同期で行う
 *
 */
public class AndroidAdvertisingID extends AsyncTask<Uri, Integer, AdIdEntity> {
    private final String TAG = "AndroidAdvertisingID";
    private AdIdCallback mCallBack;
    private Context mContext;
    AdvertisingIdClient.Info adInfo = null;

    /**
     * コンストラクタ
     *
     * @param context
     * @param callback
     */
    public AndroidAdvertisingID(final Context context, final AdIdCallback callback) {
        this.mContext = context;
        this.mCallBack = callback;
    }

    @Override
    protected AdIdEntity doInBackground(Uri... params) {
        AdIdEntity adIdEntity = new AdIdEntity();
        try {
            // This call blocks, which is why it runs in doInBackground; the result is also kept in
            // the adInfo field.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            // Advertising IDの取得
            adIdEntity.setAdId(adInfo.getId());
            // 広告トラッキングの許可設定取得
            adIdEntity.setOptOut(adInfo.isLimitAdTrackingEnabled());
        } catch (IOException e) {
            // On each caught failure the ID becomes empty and opt-out becomes true, so downstream
            // code treats the user as opted out. The one exception is a repairable Play Services
            // error, which leaves opt-out false.
            Log.e(TAG, e.getMessage());
            adIdEntity.setAdId("");
            adIdEntity.setOptOut(true);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(TAG, e.getMessage());
            adIdEntity.setAdId("");
            adIdEntity.setOptOut(true);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getMessage());
            adIdEntity.setAdId("");
            adIdEntity.setOptOut(true);
        } catch (GooglePlayServicesRepairableException e) {
            Log.e(TAG, e.getMessage());
            adIdEntity.setAdId("");
            adIdEntity.setOptOut(false);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            adIdEntity.setAdId("");
            adIdEntity.setOptOut(true);
        }
        return adIdEntity;
    }

    @Override
    protected void onPostExecute(AdIdEntity entity) {
        // Because every exception is caught in doInBackground, onSuccess receives a non-null
        // entity even when the lookup failed.
        mCallBack.onSuccess(entity);
    }

    /**
     * コールバック
     *
     */
    public interface AdIdCallback {
        public void onSuccess(AdIdEntity adIdEntity);
    }
}
