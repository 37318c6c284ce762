/*
 * A single static context shared by every subclass of this class.
 */
package jp.co.cyberagent.airtrack.logic.beacon;

import android.content.Context;

/**
 * ビーコン制御で共有するプロパティ
 */
public class BeaconManagerPropertySupport {

	protected static Context mContext;
}
