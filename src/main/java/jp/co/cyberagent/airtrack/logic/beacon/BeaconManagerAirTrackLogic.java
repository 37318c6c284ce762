/*
 * Gathers the extra data attached to a beacon report and reads the target UUID list from
 * configuration. getBeaconLocation registers a location listener and connects. On each location
 * update, an AndroidAdvertisingID task fetches the ad ID and opt-out flag, then disconnects
 * location and passes a BeconIncludeInfoEntity to the stored listener. All state lives in static
 * fields, so initialize supplies the context both steps use, and only the most recent listener
 * gets results.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

import jp.co.cyberagent.location.LocationHelper;
import jp.co.cyberagent.location.LocationListener;
import jp.co.cyberagent.adtech.HashMapEX;
import jp.co.cyberagent.adtech.net.Config;
import jp.co.cyberagent.airtrack.utility.LogUtility;
import jp.co.cyberagent.airtrack.utility.adid.AdIdEntity;
import jp.co.cyberagent.airtrack.utility.adid.AndroidAdvertisingID;

/**
 * AirTrackロジック
 *
 * 1.ターゲットのuuidを取得 2.uuidとスキャンして合致したものを対象とする。
 */
public class BeaconManagerAirTrackLogic {

	static Context mContext;

	static BeaconIncludedInfoListener mBiiListener;

	public interface BeaconIncludedInfoListener {
		public void onBeaconIncludeInfoSuccess(BeconIncludeInfoEntity entity);
	}

	/**
	 * 位置情報、AdID、オプトアウトを追加してIncludedInfoを生成するロジックの生成
	 *
	 * @param biiListener 生成結果を受け取るリスナー
	 */
	public static void getBeaconLocation(BeaconIncludedInfoListener biiListener) {

		try {
			LocationHelper.setListener(listener);
			LocationHelper.connect(mContext);
			// The listener is stored only after connect returns; if setListener or connect throws,
			// the previous listener stays in place and only an error is logged.
			mBiiListener = biiListener;
		} catch (Exception e) {
			LogUtility.error("GoogleGPS#Null ");
		}
	}

	/**
	 * 非同期処理のリスナー
	 */
	static LocationListener listener = new LocationListener() {

		@Override
		public void onConnected(Bundle connectionHint) {

		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {

		}

		@Override
		public void onConnectionSuspended(int cause) {

		}

		@Override
		public void onLocationChanged(final Location location) {

			AndroidAdvertisingID.AdIdCallback callback = new AndroidAdvertisingID.AdIdCallback() {

				@Override
				public void onSuccess(AdIdEntity adIdEntity) {
					LocationHelper.disconnect();

					BeconIncludeInfoEntity entity = new BeconIncludeInfoEntity(
							location.getLatitude(),
							location.getLongitude(),
							adIdEntity.getAdId(), adIdEntity.isOptOut());

					mBiiListener.onBeaconIncludeInfoSuccess(entity);
				}

			};

			AndroidAdvertisingID task = new AndroidAdvertisingID(mContext,
					callback);
			task.execute(new Uri[0]);

		}
	};

	/**
	 * コンテキストを設定する
	 *
	 * @param context コンテキスト
	 *
	 */
	public static void initialize(Context context) {

		mContext = context;
	}

	public static ArrayList getTargetUuid(Context context) {
		Config.initialize(context);
		ArrayList uuidList = null;
		HashMapEX uuidHash;
		try {
			HashMapEX mapEx = Config.getHashMapEX("AT_TargetBeacon");
			uuidHash = mapEx.getHashMapEX("uuid");
		} catch (Exception e) {
			// Returns null, not an empty list, when the AT_TargetBeacon entry or its uuid map
			// cannot be read.
			return uuidList;
		}

		uuidList = new ArrayList();
		String[] keysList = uuidHash.getKeys();
		// Only the values are kept and the keys are discarded, so list order follows getKeys.
		for (String key : keysList) {
			String uuid = uuidHash.getString(key);
			uuidList.add(uuid);
		}
		return uuidList;
	}

}
