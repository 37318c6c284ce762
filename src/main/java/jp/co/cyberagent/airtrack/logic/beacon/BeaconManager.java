/*
 * Public entry point: initialize stores the context in the inherited static field that the scan
 * and AirTrack steps read.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * BLEを制御するクラス
 */
public class BeaconManager extends BeaconManagerAirTrackSupport {

	/**
	 * ビーコンの利用を初期化する
	 *
	 * @param context コンテキスト
	 *
	 */
	@SuppressLint("NewApi")
	public static void initialize(Context context) {

		mContext = context;
	}

}
